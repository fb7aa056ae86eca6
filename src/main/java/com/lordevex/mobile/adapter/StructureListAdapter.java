/*
 * Lists NestStructure entries as item_nest_structure rows, each with a name and a check mark. The
 * mark shows only on the row whose id equals the id stored in Hawk under NEST_STRUCTURE_ID, so
 * changing that stored value and refreshing the list moves the mark. Each row's name view carries
 * the structure id as its tag.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevex.mobile.R;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.component.NestStructure;

import java.util.List;
import com.orhanobut.hawk.Hawk;

/**
 * The adapter for nest structure list.
 */
public final class StructureListAdapter extends ReplaceableArrayAdapter<NestStructure> {
    List<NestStructure> structures;
    PrefsHelper settings = new PrefsHelper();

    public StructureListAdapter(Context context, List<NestStructure> structures) {
        super(context, R.id.structure_list, structures);
        this.structures = structures;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_nest_structure, null);
        } else {
            view = convertView;
        }
        // Rows are recycled, so both visibility branches below are needed to clear a mark left by
        // an earlier structure.
        NestStructure structure = structures.get(position);
        if (structure != null) {
            TextView structureName = (TextView) view.findViewById(R.id.structure_name);
            ImageView checkNode = (ImageView) view.findViewById(R.id.structure_check);

            structureName.setText(structure.getName());
            // The stored id is read again on every bind, so the mark follows the latest saved
            // value.
            String savedId = Hawk.get("NEST_STRUCTURE_ID");
            String currentId = structure.getId();
            // If Hawk holds no value, savedId is null and equals returns false, so no row is
            // checked.
            if (currentId.equals(savedId)) {
                checkNode.setVisibility(View.VISIBLE);
            } else {
                checkNode.setVisibility(View.GONE);
            }

            // The tag lets code that holds the name view recover which structure the row shows.
            structureName.setTag(currentId);
        }
        return view;
    }
}
