/*
 * Turns a query's bounds into a map of short keys, which toString and hashCode both use, while
 * equals compares the fields directly.
 */
package com.firebase.client.event;

import com.firebase.client.snapshot.Index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The filters of a query: an optional start and end, each a value with an optional name, and an optional limit.
 */
public final class QueryParams {

    /**
     * Converts each params object to its map, in the set's iteration order.
     */
    public static List<Object> toObjectList(Set<QueryParams> paramsSet) {
        Iterator<QueryParams> itr = paramsSet.iterator();
        List<Object> list = new ArrayList<Object>(paramsSet.size());
        while (itr.hasNext()) {
            list.add(itr.next().toMap());
        }
        return list;
    }

    /**
     * Has no start, end or limit, so equals matches it to every params object that has none of
     * them.
     */
    public static final QueryParams DEFAULT = new QueryParams();

    /**
     * Meaningful only when hasLimit is set.
     */
    int limit;

    /**
     * When hasStart is set, startValue must be set too, because toMap and equals read it without a
     * null check; the same holds for hasEnd and endValue.
     */
    public boolean hasStart = false;
    String startName;
    Index startValue;

    public boolean hasEnd = false;
    String endName;
    Index endValue;

    public boolean hasLimit = false;

    private Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<String, Object>();

        if (hasStart) {
            params.put("sp", startValue.getValue());
            if (startName != null) {
                params.put("sn", startName);
            }
            // The extra flag is written only for an unnamed start whose value is a leaf.
            if (startName == null && startValue.isLeafNode()) {
                params.put("vf", "l");
            }
        }

        if (hasEnd) {
            params.put("ep", endValue.getValue());
            if (endName != null) {
                params.put("en", endName);
            }
        }

        if (hasLimit) {
            params.put("l", limit);
        }

        return params;
    }

    @Override
    public final String toString() {
        return this.toMap().toString();
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal;
        if (o instanceof QueryParams) {
            QueryParams other = (QueryParams) o;
            // Start bounds match when both are absent, or when both are present with values
            // comparing equal and names both null or equal; end bounds and limits follow the same
            // pattern.
            equal = !(hasStart || other.hasStart) || (hasStart && other.hasStart && startValue.compareTo(other.startValue) == 0 && (startName == null && other.startName == null || (startName != null && startName.equals(other.startName))));
            equal = equal && (!(hasEnd || other.hasEnd) || (hasEnd && other.hasEnd && endValue.compareTo(other.endValue) == 0 && (endName == null && other.endName == null || (endName != null && endName.equals(other.endName)))));
            equal = equal && (!(hasLimit || other.hasLimit) || (hasLimit && other.hasLimit && limit == other.limit));
        }
        else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return this.toMap().toString().hashCode();
    }
}
