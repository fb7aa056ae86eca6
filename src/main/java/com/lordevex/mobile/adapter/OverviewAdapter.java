/*
 * Builds the home overview list of valves, sensors and section headers for the hub selected in
 * AppSession, and sends valve open or close commands. Toggling a valve row stops polling on the
 * HomeFragment, disables the row and asks for confirmation. A yes queues an action in
 * pendingActions, marks the hub as tracing, starts TraceService and restarts a 35 second timer.
 * sendRequestsTask, posted one second after the latest confirmation, sends every queued action in
 * one write to the hub's device-requests data source. Polling resumes and the row is re-enabled
 * when the dialog is refused or cancelled, or when the timer finishes.
 */
package com.lordevex.mobile.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.R;
import com.lordevex.mobile.TraceService;
import com.lordevex.mobile.adapter.item.FooterItem;
import com.lordevex.mobile.adapter.item.GroupItem;
import com.lordevex.mobile.adapter.item.HeaderItem;
import com.lordevex.mobile.adapter.item.ListItem;
import com.lordevex.mobile.adapter.item.SensorItem;
import com.lordevex.mobile.adapter.item.SpacerItem;
import com.lordevex.mobile.adapter.item.ValveItem;
import com.lordevex.mobile.component.WaxDeviceRequest;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxListHeader;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.component.WaxValve;
import com.lordevex.mobile.devices.NeedDampClothActivity;
import com.lordevex.mobile.fragment.HomeFragment;
import com.lordevex.mobile.sensor.SensorDetails;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The adapter for overview list.
 * 
 */
public final class OverviewAdapter extends ReplaceableArrayAdapter<ListItem> {
    /**
     * Fetched once in the constructor and reused for every inflation.
     */
    private LayoutInflater inflater;
    private List<ListItem> items;
    /**
     * The fragment whose polling is stopped while a valve command is pending and restarted by the
     * cancel path or the timer.
     */
    HomeFragment progressFragment;
    /**
     * Reassigned from AppSession by sendRequestsTask and by the sensor click handler just before
     * they read it; getView uses its own local hub instead.
     */
    private WaxHub hub;
    /**
     * Actions that were confirmed but not yet sent; the dialog handlers append to it and
     * sendRequestsTask drains it.
     */
    volatile List<WaxDeviceRequest.Action> pendingActions;      // pending action list.
    /**
     * Bound to the looper of the thread that built the adapter. Only sendRequestsTask is posted to
     * it here, so removeCallbacksAndMessages(null) cancels a send that is still waiting.
     */
    Handler handler;

    public OverviewAdapter(Context context, List<ListItem> items, HomeFragment progressFragment) {
        super(context, 0, items);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressFragment = progressFragment;
        this.items = items;
        this.handler = new Handler();
        pendingActions = new ArrayList<WaxDeviceRequest.Action>();
    }

    /**
     * The row last disabled for a valve command, which the cancel path and the timer re-enable.
     * Each new command overwrites it, so only the latest row is tracked.
     */
    View pendingView;
    /**
     * The tasks for processing the requests in the queue.
     */
    Runnable sendRequestsTask = new Runnable() {
        @Override
        public void run() {
            // The snapshot is sent and the shared list is emptied, so the next confirmation starts
            // a new batch.
            List<WaxDeviceRequest.Action> actions = new ArrayList<WaxDeviceRequest.Action>(pendingActions);
            pendingActions.clear();
            hub = AppSession.getInstance().selectedHub;

            String deviceRequestsRid = hub.getDeviceRequestsRid();
            // With no data source id the snapshot is dropped, because the shared list has already
            // been cleared.
            if (!TextUtils.isEmpty(deviceRequestsRid)) {
                WaxDeviceRequest request = new WaxDeviceRequest();
                request.addAll(actions);
                // All actions go in one WaxDeviceRequest serialised with the library's Gson. Both
                // callbacks are empty, so the outcome is not reported and the UI waits for polling
                // or the timeout.
                ServiceGenerator.getRestService().writeDataSource(deviceRequestsRid, ServiceGenerator.getGson().toJson(request), new EvdeliaCallback<Response>() {
                    @Override
                    public void success(Response object, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }
    };

    /**
     * When the timeout expires, resume polling and re-enable the pending row.
     */
    int timeoutMillis = 35000; // 35 seconds.
    /**
     * The interval equals the duration, so onTick does nothing useful and only onFinish matters.
     * The confirm handlers cancel and then start the timer, so the 35 seconds count from the
     * latest confirmation.
     */
    CountDownTimer timeoutTimer = new CountDownTimer( timeoutMillis, timeoutMillis){

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            timeoutTimer.cancel();
            progressFragment.startPolling();
            if (pendingView != null) {
                pendingView.setEnabled(true);
            }
        }
    };


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // Rows are inflated by view type, and ListView hands back a convertView only of the
            // same type, so the bind switch below can rely on the layout. Types 2 to 5 are header
            // layouts.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    view = inflater.inflate(R.layout.item_overview_valve, parent, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_overview_sensor, parent, false);
                    // The listener is attached once per inflated sensor row, so it reads the row's
                    // current position from the tag set below instead of capturing position.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            WaxSensor sensor = (WaxSensor) items.get(pos).value;

                            // if the sensor hasn't been tested, go to NeedDampClothActivity.
                            Intent intent;
                            Bundle bundle = new Bundle();
                            String id = sensor.getId();
                            bundle.putString("sensor_id", id);
                            bundle.putString("sensor_name", sensor.getName());

                            hub = AppSession.getInstance().selectedHub;
                            // Only the first name mapping whose id matches decides the target, and
                            // a sensor with no mapping opens nothing. A tested value of -1 opens
                            // NeedDampClothActivity, kept out of the back stack by
                            // FLAG_ACTIVITY_NO_HISTORY. Any other value opens SensorDetails with
                            // the sensor's mode added.
                            List<WaxNameMapping> nameMappingInfo = hub.getCustomInfo().getNameMappings();
                            for (WaxNameMapping nameMapping : nameMappingInfo) {
                                if (nameMapping.getId().equals(id)) {
                                    if (nameMapping.getTested() == -1) {
                                        intent = new Intent(getContext(), NeedDampClothActivity.class);
                                        intent.putExtras(bundle);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    } else {
                                        intent = new Intent(getContext(), SensorDetails.class);
                                        bundle.putInt("sensor_mode", sensor.getMode());
                                        intent.putExtras(bundle);
                                    }
                                    getContext().startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    // sense only header
                    view = inflater.inflate(R.layout.item_overview_sense_only_header, parent, false);
                    // A header's text is set only here, when the row is inflated; the bind switch
                    // below handles only types 0 and 1.
                    ListItem item = items.get(position);
                    TextView senseOnlyHeader = (TextView) view.findViewById(R.id.sense_only_header);
                    senseOnlyHeader.setText(((WaxListHeader)item.value).getName());
                    break;
                case 3:
                    // protect header
                    view = inflater.inflate(R.layout.item_overview_protect_header, parent, false);
                    ListItem item1 = items.get(position);
                    TextView protectHeader = (TextView) view.findViewById(R.id.protect_header);
                    protectHeader.setText(((WaxListHeader)item1.value).getName());
                    break;
                case 4:
                    // un tested header
                    view = inflater.inflate(R.layout.item_overview_un_tested_header, parent, false);
                    ListItem item2 = items.get(position);
                    TextView untestedHeader = (TextView) view.findViewById(R.id.un_tested_header);
                    untestedHeader.setText(((WaxListHeader)item2.value).getName());
                    break;
                case 5:
                    // HVAC header.
                    view = inflater.inflate(R.layout.item_overview_hvac_header, parent, false);
                    ListItem item3 = items.get(position);
                    TextView hvacHeader = (TextView)view.findViewById(R.id.hvac_header);
                    hvacHeader.setText(((WaxListHeader)item3.value).getName());
                    break;
                default:
                    break;
            }
        } else {
            view = convertView;
        }

        // Every bind refreshes the tag to this position, which the click and checked-change
        // listeners read when they fire.
        view.setTag(position);

        // This local hub hides the field; the valve bind asks it whether a command is being
        // traced.
        WaxHub hub = AppSession.getInstance().selectedHub;
        ListItem item = items.get(position);
        if (item != null) {
            switch (getItemViewType(position)) {
                case 0:
                    //We show the valve item.
                    final WaxValve valve = (WaxValve) item.value;
                    TextView valve_name = (TextView) view.findViewById(R.id.valve_name);
                    ImageView valveBatteryImage = (ImageView) view.findViewById(R.id.valve_battery_image);
                    ImageView valveSignalStrength = (ImageView) view.findViewById(R.id.valve_signal_strength);
                    final SegmentedGroup segmented = (SegmentedGroup) view.findViewById(R.id.valve_switch_segment);
                    final int normalColor = Color.parseColor("#1a7ab6");
                    segmented.setTintColor(normalColor);
                    final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.valve_progress);

                    valve_name.setText(valve.getName());
                    // The battery value, cast to int, becomes the drawable level, which picks the
                    // battery icon's state.
                    valveBatteryImage.getDrawable().setLevel((int) valve.getBattery());

                    // update signal strength image.
                    setSignalLevel(valveSignalStrength.getDrawable(), valve.getRssi());

                    // disable the valve switch if the wax device is missing
                    if (valve.getWaxDevice() == null) {
                        segmented.setEnabled(false);
                        break;
                    }

                    // disable the valve switch while the valve is offline or lostSignal.
                    String secondaryState = valve.getSecondaryState();
                    // A secondary state containing "offline" or "lostSignal" anywhere in the
                    // string counts as offline.
                    boolean isOffline = false;
                    if (!TextUtils.isEmpty(secondaryState)) {
                        if (secondaryState.contains("offline") || secondaryState.contains("lostSignal")) {
                            isOffline = true;
                        }
                    }
                    // While the hub traces a command, the switch is replaced by the spinner and
                    // binding of this row stops here, before the listener is touched.
                    if (hub.isInTracing()) {
                        segmented.setEnabled(false);
                        segmented.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    } else if (isOffline) {
                        segmented.setEnabled(false);
                        segmented.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        segmented.setEnabled(true);
                        segmented.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                    // Removing the listener first stops the setChecked calls below, which match
                    // the switch to the reported state, from opening a confirmation dialog.
                    segmented.setOnCheckedChangeListener(null);

                    // segmented for open and close state.
                    String primaryState = valve.getPrimaryState();
                    // Any state other than "open" or "closed" disables the switch and leaves its
                    // checked button as it was.
                    if ("open".equals(primaryState)) {

                        RadioButton rbOpen = (RadioButton) segmented.findViewById(R.id.valve_open_button);
                        if (!rbOpen.isChecked()) {
                            rbOpen.setChecked(true);
                        }
                    } else if ("closed".equals(primaryState)) {
                        RadioButton rbClosed = (RadioButton) segmented.findViewById(R.id.valve_close_button);
                        if (!rbClosed.isChecked()) {
                            rbClosed.setChecked(true);
                        }

                    } else {
                        segmented.setEnabled(false);
                    }

                    final View rowView = view;
                    segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Reads the row's current position from the tag, so a recycled row
                            // acts on the valve it now shows.
                            int pos = (int) rowView.getTag();
                            final WaxValve currentValve = (WaxValve) getItem(pos).value;
                            final WaxHub currentHub = AppSession.getInstance().selectedHub;

                            String deviceRequestsRid = currentHub.getDeviceRequestsRid();

                            // With no device-requests id, no dialog opens and nothing is sent.
                            if (!TextUtils.isEmpty(deviceRequestsRid)) {
                                pendingView = rowView;
                                // Polling stops so that a refresh does not rebind the switch while
                                // the user decides.
                                progressFragment.stopPolling();
                                if (pendingView != null) {
                                    pendingView.setEnabled(false);
                                }
                                // No, back or a touch outside either dialog undoes the toggle.
                                final DialogInterface.OnCancelListener undoToggle = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        pendingView.setEnabled(true);
                                        progressFragment.startPolling();
                                    }
                                };
                                if (checkedId == R.id.valve_open_button) {
                                    //Open valve case
                                    new AlertDialog.Builder(getContext()).setTitle("Open Valve?")
                                            .setMessage(String.format("Are you sure you want to open %s?", currentValve.getName()))
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((RadioButton)segmented.findViewById(R.id.valve_open_button)).setChecked(true);
                                            WaxDeviceRequest.ValveAction action = new WaxDeviceRequest.ValveAction();
                                            WaxDeviceRequest.Action action1 = new WaxDeviceRequest.Action();
                                            // The request uses the word "close", while the primary
                                            // state stored below uses "closed".
                                            action.setAction(checkedId == R.id.valve_open_button ? "open" : "close");
                                            action.setId(currentValve.getId());
                                            action1.setValve(action);
                                            pendingActions.add(action1);
                                            // Clearing the handler and posting again debounces the
                                            // sends. For example, two valves confirmed 600 ms
                                            // apart give a single request about one second after
                                            // the second confirmation.
                                            handler.removeCallbacksAndMessages(null);
                                            handler.postDelayed(sendRequestsTask, 1000);
                                            // Marking the hub as tracing makes the rebind from
                                            // notifyDataSetChanged hide every valve switch behind
                                            // its progress bar.
                                            currentHub.setInTracing(true);

                                            // start the trace service.
                                            getContext().startService(new Intent(getContext(), TraceService.class));
                                            // The local state changes before any reply arrives, so
                                            // the row shows the requested position at once.
                                            currentValve.setPrimaryState(checkedId == R.id.valve_open_button ? "open" : "closed");
                                            notifyDataSetChanged();

                                            timeoutTimer.cancel();
                                            timeoutTimer.start();

                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing no behaves the same as back or a touch
                                            // outside the dialog.
                                            undoToggle.onCancel(dialog);
                                        }
                                    }).setOnCancelListener(undoToggle).create().show();
                                } else if (checkedId == R.id.valve_close_button) {
                                    //Close valve case
                                    new AlertDialog.Builder(getContext()).setTitle("Close Valve?")
                                            .setMessage(String.format("Are you sure you want to close %s?", currentValve.getName()))
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((RadioButton)segmented.findViewById(R.id.valve_close_button)).setChecked(true);
                                            // These are the same steps as the open case, using the
                                            // close button and the word "close" in the request.
                                            WaxDeviceRequest.ValveAction action = new WaxDeviceRequest.ValveAction();
                                            WaxDeviceRequest.Action action1 = new WaxDeviceRequest.Action();
                                            action.setAction(checkedId == R.id.valve_open_button ? "open" : "close");
                                            action.setId(currentValve.getId());
                                            action1.setValve(action);
                                            pendingActions.add(action1);
                                            handler.removeCallbacksAndMessages(null);
                                            handler.postDelayed(sendRequestsTask, 1000);
                                            currentHub.setInTracing(true);

                                            // start the trace service.
                                            getContext().startService(new Intent(getContext(), TraceService.class));
                                            currentValve.setPrimaryState(checkedId == R.id.valve_open_button ? "open" : "closed");
                                            notifyDataSetChanged();
                                            timeoutTimer.cancel();
                                            timeoutTimer.start();
                                        }
                                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            undoToggle.onCancel(dialog);
                                        }
                                    }).setOnCancelListener(undoToggle).create().show();
                                }
                            }
                        }
                    });
                    break;
                case 1:
                    TextView sensor_name = (TextView) view.findViewById(R.id.sensor_name);
                    ImageView sensorBatteryImage = (ImageView) view.findViewById(R.id.sensor_battery_image);
                    ImageView sensorSignalStrength = (ImageView) view.findViewById(R.id.sensor_signal_strength);
                    ImageView unTested = (ImageView) view.findViewById(R.id.un_tested);

                    WaxSensor sensor = (WaxSensor) item.value;
                    String id = sensor.getId();

                    if (hub == null) {
                        hub = AppSession.getInstance().selectedHub;
                    }

                    // The hub must carry custom info with name mappings. The first mapping with
                    // this id decides the untested badge. With none, the badge is hidden.
                    unTested.setVisibility(View.GONE);
                    // Reads the hub's custom info and name mappings without a null check, so both
                    // must be present.
                    List<WaxNameMapping> nameInfo = hub.getCustomInfo().getNameMappings();
                    for (WaxNameMapping map : nameInfo) {
                        if (map.getId().equals(id)) {
                            if (map.getTested() == -1) {
                                unTested.setVisibility(View.VISIBLE);
                            } else {
                                unTested.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }

                    // A sensor in mode 2, with both stored keys present, forces the badge on
                    // whatever the mapping said.
                    new PrefsHelper();
                    if (sensor.getMode() == 2 && PrefsHelper.hasKey("NEST_AUTH_ACCESS_TOKEN")
                            && PrefsHelper.hasKey("NEST_AUTH_FAILURE")) {
                        unTested.setVisibility(View.VISIBLE);
                    }

                    sensor_name.setText(sensor.getName());
                    // As for valves, the battery value cast to int becomes the icon's drawable
                    // level.
                    sensorBatteryImage.getDrawable().setLevel((int) sensor.getBattery());

                    // update signal strength
                    setSignalLevel(sensorSignalStrength.getDrawable(), sensor.getRssi());

                    break;
            }
        }
        return view;
    }

    /**
     * Set drawable's level by signal level(dBm)
     *    above -45                   : 5   excellent
     *    (-51, -45]                  : 4   very good
     *    (-56, -51]                  : 3   good
     *    (-61, -56]                  : 2   medium
     *    (-76, -61]                  : 1   weak
     *    -76 or below                : 0   very weak
     *
     * @param drawable    signal image drawable
     * @param dbm       signal intensity
     */
    private static void setSignalLevel(Drawable drawable, double dbm) {
        // Starts at 0 and raises the level for each threshold passed, so the last passing test
        // wins. For example, -58 passes -76 and -61 but not -56, giving level 2, and exactly -45
        // stops at level 4.
        drawable.setLevel(0);

        if (dbm > -76) {  // (-76, -61]
            drawable.setLevel(1);
        }

        if (dbm > -61) { // (-61, -56]
            drawable.setLevel(2);
        }

        if (dbm > -56) {  // (-56, -51]
            drawable.setLevel(3);
        }

        if (dbm > -51) {  // (-51, -45]
            drawable.setLevel(4);
        }

        if (dbm > -45) {  // > -45
            drawable.setLevel(5);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Six types, 0 to 5, matching the values getItemViewType returns for known items.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        // Valves map to 0 and sensors to 1. FooterItem, HeaderItem, SpacerItem and GroupItem map
        // to 2 to 5, which getView inflates as the sense-only, protect, untested and HVAC header
        // layouts, in that order. Any other item gives -1, for which getView inflates nothing.
        return item instanceof ValveItem ? 0
                : item instanceof SensorItem ? 1
                : item instanceof FooterItem ? 2
                : item instanceof HeaderItem ? 3
                : item instanceof SpacerItem ? 4
                : item instanceof GroupItem ? 5
                : -1;
    }
}
