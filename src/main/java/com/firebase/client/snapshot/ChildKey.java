/*
 * Wraps a child name and derives the key's sort order, equality and hash from that name string.
 */
package com.firebase.client.snapshot;

/**
 * The name of one child of a node.
 */
public final class ChildKey implements Comparable<ChildKey> {

    public final String name;

    private ChildKey(String name) {
        this.name = name;
    }

    public static ChildKey fromString(String name) {
        return new ChildKey(name);
    }

    /** Names that are whole numbers sort before others, by value; the rest sort as strings. */
    @Override
    public int compareTo(ChildKey other) {
        // For example, "2" against "10" gives -1 here, although "10" sorts first as a string; "9"
        // against "a" gives -1 because only one side is numeric.
        Long mine = asInteger(name);
        Long theirs = asInteger(other.name);
        if (mine != null && theirs != null) {
            return mine.compareTo(theirs);
        } else if (mine != null) {
            return -1;
        } else if (theirs != null) {
            return 1;
        }
        return name.compareTo(other.name);
    }

    private static Long asInteger(String name) {
        try {
            // A name with more digits than a long can hold, such as twenty nines, throws here and
            // so sorts as a string.
            return Long.parseLong(name);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChildKey && ((ChildKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
