/*
 * Renders WaxEvent entries as item_event_log rows with a formatted time and a message. To name the
 * event's source, it resolves the event's id against the hub selected in AppSession, trying the
 * hub itself, then its valves, then its sensors, and prefixes the first name found. With no
 * selected hub, an empty id or no match, the row shows the raw message alone.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.lordevex.mobile.R;
import com.lordevex.mobile.component.WaxEvent;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.component.WaxValve;

import java.util.Date;
import java.util.List;

/**
 * The adapter for events list.
 * 
 */
public final class EventLogAdapter extends ReplaceableArrayAdapter<WaxEvent> {
    private List<WaxEvent> events;

    public EventLogAdapter(Context context, List<WaxEvent> events) {
        super(context, R.layout.item_event_log, events);
        this.events = events;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_event_log, null);
        } else {
            view = convertView;
        }
        WaxEvent event = events.get(position);
        if (event != null) {
            TextView timeText = (TextView) view.findViewById(R.id.event_time);
            // getWhen holds seconds, and multiplying by 1000L gives the milliseconds that Date
            // expects as a long. The pattern gives the full month name, the day and the year, then
            // 12-hour time with an upper-case AM or PM marker.
            timeText.setText(String.format("%1$tB %1$te, %1$tY at %1tl:%1$tM %1$Tp",
                    new Date(event.getWhen() * 1000L)));

            TextView contentText = (TextView) view.findViewById(R.id.event_content);
            String componentName = null;
            WaxHub hub = AppSession.getInstance().selectedHub;
            String componentId = event.getId();
            if (!TextUtils.isEmpty(componentId) && hub != null) {
                // The literal id "gateway", in any letter case, is also treated as the hub itself.
                if (TextUtils.equals(hub.getId(), componentId) ||
                        "gateway".equalsIgnoreCase(componentId)) {
                    componentName = hub.getName();
                } else {
                    // Valves are searched before sensors, so an id found in both lists is named
                    // after the valve.
                    WaxValve valve = hub.getValveById(componentId);
                    if (valve != null) {
                        componentName = valve.getName();
                    } else {
                        WaxSensor sensor = hub.getSensorById(componentId);
                        if (sensor != null) {
                            componentName = sensor.getName();
                        }
                    }
                }
            }
            // An event of a component the hub no longer lists shows its message alone.
            contentText.setText(componentName != null
                    ? String.format("%1s - %2s", componentName, event.getMsg()) : event.getMsg());
        }
        return view;
    }
}
