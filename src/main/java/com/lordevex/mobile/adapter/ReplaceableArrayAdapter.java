/*
 * ArrayAdapter that swaps all of its contents at once with a single change notification; a null
 * collection just empties it.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

public class ReplaceableArrayAdapter<T> extends ArrayAdapter<T> {
    public ReplaceableArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public final void replaceAll(Collection<T> collection) {
        // Suppresses the notification each clear and add would send. notifyDataSetChanged then
        // sends one notification and turns automatic notifying back on.
        setNotifyOnChange(false);

        clear();
        if (collection != null) {
            for (T object : collection) {
                add(object);
            }
        }

        notifyDataSetChanged();
    }

}
