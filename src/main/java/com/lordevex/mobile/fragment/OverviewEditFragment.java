/*
 * Lets the user rename the selected hub, its valves and its sensors, and drag rows to regroup
 * sensors under valves. onActivityCreated reads the hub from the shared AppSession, builds a flat
 * list of valve rows each followed by its sensor rows, and hands that list to a drag-sort list. A
 * click on a row or on the hub name records the target in selectedPosition and opens an edit
 * dialog; onAccepted then writes the name into the hub's custom-info name mappings. A drop
 * rewrites each valve's sensor list in the device config from the new row order. Both kinds of
 * change reach the server through one-second debounced tasks on a Handler, and the auto-refresh
 * service stays stopped from onCreate until onDestroy.
 */
package com.lordevex.mobile.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.ServiceGenerator;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.adapter.OverviewEditAdapter;
import com.lordevex.mobile.adapter.item.ListItem;
import com.lordevex.mobile.adapter.item.SensorItem;
import com.lordevex.mobile.adapter.item.ValveItem;
import com.lordevex.mobile.component.DeviceConfig;
import com.lordevex.mobile.component.WaxDeviceConfig;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.component.WaxValve;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import com.r0adkll.postoffice.PostOffice;
import com.r0adkll.postoffice.styles.EditTextStyle;

public final class OverviewEditFragment extends Fragment
        implements DialogInterface.OnClickListener, EditTextStyle.OnTextAcceptedListener {

    private int selectedPosition = -1; // current selected list item to edit name, if -2, indicate we editin hub name
    private DragSortListView dragList;
    private OverviewEditAdapter adapter;
    private DragSortController dragController;
    /**
     * Flat row list behind the adapter: a click position indexes into it directly, and the drop
     * listener rebuilds the device config from its order.
     */
    private List<ListItem> items;

    /**
     * Hub being edited, taken from the session. If it is null the list stays empty, the hub name
     * is not set and the hub name area gets no click listener.
     */
    private WaxHub hub;
    /**
     * Created in onCreate on the main thread. It delays the save tasks and merges repeated ones.
     */
    private Handler handler;

    private View hubNameArea;
    private TextView hubNameText;

    // session
    private AppSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize the handler for later scheduling task
        handler = new Handler();

        // stop the auto-refresh service
        Intent intent = new Intent(getActivity(), PullAllService.class);
        // Paired with the restart in onDestroy, so background refresh stays off for as long as
        // this fragment exists.
        getActivity().stopService(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_overview_edit, container, false);

        dragList = (DragSortListView)root.findViewById(R.id.overview_drag_list);
        hubNameArea = root.findViewById(R.id.hub_name_area);
        hubNameText = (TextView)root.findViewById(R.id.hub_name);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore the saved mCurrentPosition, if any
        if (savedInstanceState != null) {
            // Restores whether an edit dialog was open for a row (its position) or for the hub
            // name (-2), so onAccepted still targets it after the fragment is recreated.
            selectedPosition = savedInstanceState.getInt("mCurrentPosition", -1);
        }

        // obtain the selected hub
        session = AppSession.getInstance();
        hub = session.selectedHub;

        dragController = new DragSortController(dragList);
        // Drags start only from each row's handle view; removal is turned off, so rows can be
        // reordered but not deleted.
        dragController.setDragHandleId(R.id.item_drag_handle);
        dragController.setRemoveEnabled(false);
        dragController.setSortEnabled(true);
        dragController.setDragInitMode(0);
        dragController.setRemoveMode(-1);
        dragController.setBackgroundColor(Color.parseColor("#B9CCE2"));

        dragList.setFloatViewManager(dragController);
        dragList.setOnTouchListener(dragController);
        dragList.setDragEnabled(true);
        // The drop listener changes both the adapter's rows and the hub's device config.
        dragList.setDropListener(dropListener);

        items = new ArrayList<>();

        // The adapter receives this same list object, which is filled further down after
        // construction; the drop listener later reads items directly.
        adapter = new OverviewEditAdapter(getActivity(), items);
        dragList.setAdapter(adapter);

        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Recorded so that onAccepted, which receives only the text, knows which row the
                // dialog belongs to.
                selectedPosition = position;
                ListItem item = items.get(position);
                // A row that is neither a valve nor a sensor opens the dialog with an empty name.
                String name = "";
                if (item instanceof ValveItem) {
                    name = ((WaxValve)item.value).getName();
                } else if (item instanceof SensorItem) {
                    name = ((WaxSensor)item.value).getName();
                }
                // show the dialog to edit the name
                PostOffice.newMail(getActivity())
                        .setTitle("Edit Name")
                        .setCanceledOnTouchOutside(true)
                        .setCancelable(true)
                        .addButton(android.content.DialogInterface.BUTTON_POSITIVE,
                                android.R.string.yes,
                                (DialogInterface.OnClickListener)OverviewEditFragment.this)
                        .addButton(android.content.DialogInterface.BUTTON_NEGATIVE,
                                android.R.string.cancel,
                                (DialogInterface.OnClickListener) OverviewEditFragment.this)
                        .setStyle(
                                new EditTextStyle.Builder(getActivity())
                                        .setText(name)
                                        .setOnTextAcceptedListener((EditTextStyle.OnTextAcceptedListener)OverviewEditFragment.this).build())
                        .build()
                        .show(OverviewEditFragment.this.getChildFragmentManager(), null);
            }
        });

        // The rows and the hub name click handler are set up only when a hub is selected.
        if (hub != null) {
            hubNameText.setText(hub.getName());

            // Each valve is followed by the sensors its config lists, as a drop reads the list.
            // Sensors that no valve lists follow the last valve.
            List<WaxSensor> unlisted = new ArrayList<>(hub.getSensors());
            for (WaxValve item : hub.getValves()) {
                ValveItem valveItem = new ValveItem(item);
                items.add(valveItem);
                for (WaxSensor sensor : hub.getSensors()) {
                    // getSensors is reached only when the valve has a device config. remove is the
                    // last test, so a sensor leaves the unlisted set only when a valve lists it.
                    // It returns false if an earlier valve already claimed the sensor, so a sensor
                    // listed by two valves appears once, under the first of them.
                    if (item.getDeviceConfig() != null && item.getSensors().contains(sensor.getId()) && unlisted.remove(sensor)) {
                        items.add(new SensorItem(sensor));
                    }
                }
            }

            // Unclaimed sensors keep the hub's own sensor order.
            for (WaxSensor item : unlisted) {
                SensorItem sensorItem = new SensorItem(item);
                items.add(sensorItem);
            }

            hubNameArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // we are going to edit hub name
                    selectedPosition = -2;

                    // The dialog is prefilled with the hub name shown on screen, not with a value
                    // read from the mappings.
                    PostOffice.newMail(getActivity())
                            .setTitle("Edit Name")
                            .setCanceledOnTouchOutside(true)
                            .setCancelable(true)
                            .setCancelable(true) // cancelable
                            .addButton(android.content.DialogInterface.BUTTON_POSITIVE,
                                    android.R.string.yes,
                                    (DialogInterface.OnClickListener) OverviewEditFragment.this)
                            .addButton(android.content.DialogInterface.BUTTON_NEGATIVE,
                                    android.R.string.cancel,
                                    (DialogInterface.OnClickListener) OverviewEditFragment.this)
                            .setStyle(
                                    new EditTextStyle.Builder(getActivity())
                                            .setText(hubNameText.getText().toString())
                                            .setOnTextAcceptedListener((EditTextStyle.OnTextAcceptedListener) OverviewEditFragment.this).build())
                            .build()
                            .show(OverviewEditFragment.this.getChildFragmentManager(), null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // start the auto-refresh service
        Intent intent = new Intent(getActivity(), PullAllService.class);
        // COMMAND_START asks the service to resume the refresh that was stopped in onCreate.
        intent.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        getActivity().startService(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // save the mCurrentPosition of the item currently being edited
        bundle.putInt("mCurrentPosition", selectedPosition);
    }

    //================================================================
    //
    // implementation of the input callback
    //
    //================================================================
    @Override
    public final void onAccepted(String name) {
        // An empty name, a missing hub or missing custom info changes nothing; in every case
        // selectedPosition is reset to -1 at the end.
        if (!TextUtils.isEmpty(name) && hub != null && hub.getCustomInfo() != null) {
            // A non-negative value is a row position, -2 means the hub name, and -1 means no edit
            // is pending.
            if (selectedPosition >= 0) {
                List<WaxNameMapping> mappings = hub.getCustomInfo().getNameMappings();
                // If the hub has no mapping list, nothing is saved, but selfUpdate and the redraw
                // below still run.
                if (mappings != null) {

                    ListItem item = items.get(selectedPosition);
                    String id = null;
                    String type = null;

                    if (item instanceof ValveItem) {
                        id = ((WaxValve)item.value).getId();
                        type = "valve";
                    } else if (item instanceof SensorItem) {
                        id = ((WaxSensor)item.value).getId();
                        type = "sensor";
                    }

                    // A row of another type leaves id null, so no mapping is written and no save
                    // is scheduled.
                    if (!TextUtils.isEmpty(id)) {

                        WaxNameMapping mapping = null;
                        // Mappings are matched by id only, and the type is not compared. The first
                        // mapping with that id is the one updated.
                        for (WaxNameMapping item1 : mappings) {
                            if (item1.getId().equals(id)) {
                                mapping = item1;
                                break;
                            }
                        }

                        if (mapping != null) {
                            // found it, just update the name
                            mapping.setName(name);
                        } else {
                            // did NOT find it, need to add one
                            mapping = new WaxNameMapping();
                            mapping.setId(id);
                            mapping.setType(type);
                            mapping.setName(name);
                            // The mapping is added to the hub's own list, so the next custom-info
                            // save serializes it together with the rest.
                            mappings.add(mapping);
                        }

                        // Debounced write of the whole custom info; a second rename within one
                        // second replaces the pending write.
                        scheduleCustomInfoSave();
                    }
                }
                // notify hub that selfUpdate
                hub.selfUpdate();

                // update ui
                adapter.notifyDataSetChanged();
            } else if (selectedPosition == -2) {
                // we are modifying hub name
                List<WaxNameMapping> mappings = hub.getCustomInfo().getNameMappings();
                // Same add-or-update as for rows, except that the hub's entry is found by its
                // type, gateway, rather than by an item id.
                if (mappings != null) {

                    WaxNameMapping mapping = null;
                    for (WaxNameMapping item1 : mappings) {
                        if ("gateway".equals(item1.getType())) {
                            mapping = item1;
                            break;
                        }
                    }

                    if (mapping != null) {
                        // found it, just update the name
                        mapping.setName(name);
                    } else {
                        // did NOT find it, need to add one
                        mapping = new WaxNameMapping();
                        // Both id and type are gateway, so the type lookup above finds this entry
                        // on the next hub rename.
                        mapping.setId("gateway");
                        mapping.setType("gateway");
                        mapping.setName(name);
                        mappings.add(mapping);
                    }

                    scheduleCustomInfoSave();
                }
                // notify hub that selfUpdate
                hub.selfUpdate();

                // update ui
                hubNameText.setText(name);
            }
        }

        // clear the mCurrentPosition after we done with it
        selectedPosition = -1;
    }

    //================================================================
    //
    // drag to re-order
    //
    //================================================================
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Dropping a row back on its own place changes nothing and schedules no save.
                    if (from != to) {
                        // reset to 1 if user try to move it to the top of the list
                        if (to == 0) {
                            // Row 0 must stay a valve, because a sensor placed there would come
                            // before every valve and belong to none of them in the rebuild below.
                            // Example: dropping the sensor at position 3 onto position 0 places it
                            // at position 1, directly under the first valve.
                            to = 1;
                        }
                        // update the adapter
                        ListItem item = adapter.getItem(from);
                        // The rebuild below reads items, not the adapter, so it depends on the
                        // adapter's remove and insert changing the same list it was given.
                        adapter.remove(item);
                        adapter.insert(item, to);

                        // update the local data model
                        WaxDeviceConfig config = hub.getDeviceConfig();
                        // Without a device config, only the on-screen order changes and nothing is
                        // saved.
                        if (config != null) {
                            List<DeviceConfig> valves = config.getValves();

                            // rebuild the sensor lists of the valves from the list order
                            DeviceConfig valve = null;
                            for (ListItem item1 : items) {
                                if (item1 instanceof ValveItem) {
                                    WaxValve valveObj = (WaxValve) item1.value;

                                    // also update the device config
                                    for (DeviceConfig valve1 : valves) {
                                        // If no config entry has this valve's id, valve keeps the
                                        // previous match, so the sensors that follow are appended
                                        // to that earlier valve.
                                        if (TextUtils.equals(valve1.getId(), valveObj.getId())) {
                                            // Each valve's list is cleared the first time its row
                                            // is reached, so it is rebuilt from scratch in row
                                            // order.
                                            valve1.getSensors().clear();
                                            valve = valve1;
                                            break;  // we have found the match, break out
                                        }
                                    }

                                } else if (item1 instanceof SensorItem) {
                                    WaxSensor sensor = (WaxSensor) item1.value;

                                    // also update the device config
                                    if (valve != null) {
                                        valve.getSensors().add(sensor.getId());
                                    }
                                }
                            }

                            // save it
                            handler.removeCallbacks(saveDeviceConfigTask);
                            // The pending task is removed before posting again, so several drops
                            // within one second produce a single write, one second after the last
                            // drop.
                            handler.postDelayed(saveDeviceConfigTask, 1000);
                        }

                        // notify hub that it is updated
                        hub.selfUpdate();
                    }
                }
            };

    /**
     * Serializes the hub's device config with the shared Gson and writes it to the data source
     * named by that config's rid; an empty rid skips the write. The hub is read when the task
     * runs, so the write carries the latest state.
     */
    private Runnable saveDeviceConfigTask = new Runnable() {
        @Override
        public void run() {
            String dataRid = hub.getDeviceConfig().getRid();

            if (!TextUtils.isEmpty(dataRid)) {
                ServiceGenerator.getRestService().writeDataSource(
                        dataRid,
                        ServiceGenerator.getGson().toJson(hub.getDeviceConfig()),
                        new EvdeliaCallback<Response>() {
                            @Override
                            public void success(Response o, Response response) {
                            }
                        }
                );
            }
        }
    };

    /**
     * Works like saveDeviceConfigTask, but sends the custom info, and takes its rid from the hub
     * rather than from the info object.
     */
    private Runnable saveCustomInfoTask = new Runnable() {
        @Override
        public void run() {
            String dataRid = hub.getCustomInfoRid();

            if (!TextUtils.isEmpty(dataRid)) {
                ServiceGenerator.getRestService().writeDataSource(
                        dataRid,
                        ServiceGenerator.getGson().toJson(hub.getCustomInfo()),
                        new EvdeliaCallback<Response>() {
                            @Override
                            public void success(Response o, Response response) {
                            }
                        }
                );
            }
        }
    };

    //================================================================
    //
    // schedule task and execute for saving data
    //
    //================================================================
    private void scheduleCustomInfoSave() {
        // Cancels any pending save before posting again, so a burst of renames produces one write
        // 1000 ms after the last one.
        handler.removeCallbacks(saveCustomInfoTask);
        handler.postDelayed(saveCustomInfoTask, 1000);
    }

    //================================================================
    //
    // implementation of confirm and close button listener
    //
    //================================================================
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button dismisses the dialog and any other button cancels it; the new name
        // itself reaches onAccepted through the listener set on the text style.
        if (dialog != null) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.dismiss();
            } else {
                dialog.cancel();
            }
        }
    }
}
