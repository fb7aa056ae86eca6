/*
 * Lists NestThermostat entries as item_nest_thermostat rows, each with a name and a check mark.
 * The mark shows only on the row whose id equals the id stored in Hawk under NEST_THERMOSTAT_ID,
 * so changing that stored value and refreshing the list moves the mark. Each row's name view
 * carries the thermostat id as its tag.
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
import com.lordevex.mobile.component.NestThermostat;

import java.util.List;
import com.orhanobut.hawk.Hawk;

/**
 * The adapter for nest thermostat list.
 */
public final class ThermostatListAdapter extends ReplaceableArrayAdapter<NestThermostat> {
    List<NestThermostat> thermostats;
    PrefsHelper settings = new PrefsHelper();


    public ThermostatListAdapter(Context context, List<NestThermostat> thermostats) {
        super(context, R.id.thermostat_list, thermostats);
        this.thermostats = thermostats;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_nest_thermostat, null);
        } else {
            view = convertView;
        }
        // Rows are recycled, so both visibility branches below are needed to clear a mark left by
        // an earlier thermostat.
        NestThermostat thermostat = thermostats.get(position);
        if (thermostat != null) {
            TextView thermostatName = (TextView) view.findViewById(R.id.thermostat_name);
            ImageView checkNode = (ImageView) view.findViewById(R.id.thermostat_check);

            thermostatName.setText(thermostat.getName());
            // The stored id is read again on every bind, so the mark follows the latest saved
            // value.
            String savedId = Hawk.get("NEST_THERMOSTAT_ID");
            String currentId = thermostat.getId();
            // If Hawk holds no value, savedId is null and equals returns false, so no row is
            // checked.
            if (currentId.equals(savedId)) {
                checkNode.setVisibility(View.VISIBLE);
            } else {
                checkNode.setVisibility(View.GONE);
            }

            // The tag lets code that holds the name view recover which thermostat the row shows.
            thermostatName.setTag(currentId);
        }
        return view;
    }
}
