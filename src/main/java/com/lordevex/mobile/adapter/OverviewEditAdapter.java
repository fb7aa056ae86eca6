/*
 * List adapter for the overview edit screen, showing valve and sensor rows by name. Each row's
 * view type comes from its wrapper class: ValveItem is type 0 and SensorItem is type 1. The type
 * chooses both the layout to inflate and the view to fill, and the item's value is cast to
 * WaxValve or WaxSensor to match.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordevex.mobile.R;
import com.lordevex.mobile.adapter.item.ListItem;
import com.lordevex.mobile.adapter.item.SensorItem;
import com.lordevex.mobile.adapter.item.ValveItem;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.component.WaxValve;

import java.util.List;

public final class OverviewEditAdapter extends ReplaceableArrayAdapter<ListItem> {

    private LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * This is the same list the adapter was built with, which ArrayAdapter keeps as its backing
     * store. So replaceAll and add change what getView reads from here.
     */
    private List<ListItem> items;

    public OverviewEditAdapter(Context context, List<ListItem> items) {
        // ArrayAdapter never inflates resource 0 here, because getView is overridden and inflates
        // a layout per view type.
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The list only offers a recycled view of the same view type, so a non-null convertView
        // already has the right layout.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_overview_edit_valve, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_overview_edit_sensor, parent, false);
                    break;
            }
        }

        ListItem item = items.get(position);
        // A null entry returns the view without setting any name.
        if (item != null) {
            switch (getItemViewType(position)) {
                case 0:
                    TextView valveName = (TextView) convertView.findViewById(R.id.valve_name);
                    WaxValve valve = (WaxValve) item.value;
                    valveName.setText(valve.getName());
                    break;
                case 1:
                    TextView sensorName = (TextView) convertView.findViewById(R.id.sensor_name);
                    WaxSensor sensor = (WaxSensor) item.value;
                    sensorName.setText(sensor.getName());
                    break;
            }
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // With two types, getItemViewType must return 0 or 1 for every row that is shown.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        ListItem item = items.get(position);
        return (item instanceof ValveItem) ? 0 :
                (item instanceof SensorItem) ? 1 : -1;
    }
}
