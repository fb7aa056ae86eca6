/*
 * Shows the session's alert configuration as seven on/off switches and a list of alert contacts,
 * and writes every change back to the service. Each switch stands for one string key in
 * config.getCfg(): turning it on adds the key, and turning it off removes it. updateSwitches is
 * the one place that reads the config into the views and attaches the switch listeners, and it
 * runs after view state is restored and again on every resume. All writes go through saveConfig,
 * which sends the whole config after a one-second quiet period. Contact deletes pass through a
 * confirm dialog whose buttons call back into this fragment.
 */
package com.lordevex.mobile.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.widget.ExpandableHeightListView;
import com.google.gson.Gson;
import com.lordevex.mobile.R;
import com.lordevex.mobile.activity.AlertContactEditActivity;
import com.lordevex.mobile.adapter.ContactListAdapter;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxAlertContact;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;
import com.r0adkll.postoffice.PostOffice;

/**
 * Serves as the adapter's delete listener and as the listener for both buttons of the delete
 * dialog, so onContactDelete and onClick work as a pair.
 */
public final class AlertConfigFragment extends Fragment implements DialogInterface.OnClickListener, ContactListAdapter.OnContactDeleteListener {

    private CompoundButton leakSwitch;
    private CompoundButton valveLowBatterySwitch;
    private CompoundButton sensorLowBatterySwitch;
    private CompoundButton valveConnectivitySwitch;
    private CompoundButton sensorConnectivitySwitch;
    private CompoundButton valveCycleErrorSwitch;
    private CompoundButton systemLostConnectSwitch;
    private ListView contactList;
    private View editContactsView;

    /**
     * Kept when the view is recreated: onActivityCreated builds it only when it is null, so a
     * fragment that outlives its view reuses the same adapter.
     */
    private ContactListAdapter adapter;
    /**
     * Null until updateSwitches first runs; after that it is the list last returned by
     * config.getWho(), and its size decides whether the add-contact row is shown.
     */
    private List<WaxAlertContact> contacts;
    private WaxAlertConfig config;
    /**
     * Set by onContactDelete and read by onClick once the dialog answers; reset to null only after
     * a confirmed delete.
     */
    private WaxAlertContact pendingDeleteContact;
    /**
     * Used only by saveConfig to delay and merge writes; it is built in onCreate, so saveConfig
     * must not run before onCreate.
     */
    private Handler handler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // Each alert row follows the same pattern: its label text is set here and its switch is
        // kept in a field, but no state or listener is applied yet.
        final View view = inflater.inflate(
                R.layout.fragment_alert_config, container, false);

        //Setup Leak Alert Switch
        final View leakLayout = view.findViewById(R.id.alert_leak_detection);
        ((TextView)leakLayout.findViewById(R.id.leak_alert_text)).setText(R.string.alert_config_leak_detection);
        leakSwitch = (CompoundButton)leakLayout.findViewById(R.id.leak_alert_switch);

        //Setup Valve Low Battery Alert Switch
        final View valveLowBatteryLayout = view.findViewById(R.id.alert_valve_low_battery);
        ((TextView)valveLowBatteryLayout.findViewById(R.id.valve_low_battery_alert_text)).setText(R.string.alert_config_valve_low_battery);
        valveLowBatterySwitch = (CompoundButton)valveLowBatteryLayout.findViewById(R.id.valve_low_battery_alert_switch);

        //Setup Sensor Low Battery Alert Switch
        final View sensorLowBatteryLayout = view.findViewById(R.id.alert_sensor_low_battery);
        ((TextView)sensorLowBatteryLayout.findViewById(R.id.sensor_low_battery_alert_text)).setText(R.string.alert_config_sensor_low_battery);
        sensorLowBatterySwitch = (CompoundButton)sensorLowBatteryLayout.findViewById(R.id.sensor_low_battery_alert_switch);

        //Setup Valve Connectivity Alert Switch
        final View valveConnectivityLayout = view.findViewById(R.id.alert_valve_connectivity);
        ((TextView)valveConnectivityLayout.findViewById(R.id.valve_connectivity_alert_text)).setText(R.string.alert_config_valve_connectivity);
        valveConnectivitySwitch = (CompoundButton)valveConnectivityLayout.findViewById(R.id.valve_connectivity_alert_switch);

        //Setup Sensor Connectivity Alert Switch
        final View sensorConnectivityLayout = view.findViewById(R.id.alert_sensor_connectivity);
        ((TextView)sensorConnectivityLayout.findViewById(R.id.sensor_connectivity_alert_text)).setText(R.string.alert_config_sensor_connectivity);
        sensorConnectivitySwitch = (CompoundButton)sensorConnectivityLayout.findViewById(R.id.sensor_connectivity_alert_switch);

        //Setup Valve Cycle Error Alert Switch
        final View valveCycleErrorLayout = view.findViewById(R.id.alert_valve_cycling_error);
        ((TextView)valveCycleErrorLayout.findViewById(R.id.valve_cycling_error_alert_text)).setText(R.string.alert_config_valve_cycling_error);
        valveCycleErrorSwitch = (CompoundButton)valveCycleErrorLayout.findViewById(R.id.valve_cycling_error_alert_switch);

        //Setup System Lost Connect Alert Switch
        final View systemLostConnectLayout = view.findViewById(R.id.alert_system_lost_communication);
        ((TextView)systemLostConnectLayout.findViewById(R.id.system_lost_communication_alert_text)).setText(R.string.alert_config_system_lost_communication);
        systemLostConnectSwitch = (CompoundButton)systemLostConnectLayout.findViewById(R.id.system_lost_communication_alert_switch);

        contactList = (ListView) view.findViewById(R.id.contact_list);
        // The add-contact row reuses a generic action row; its label is set here and its click
        // handler is attached in onActivityCreated.
        editContactsView = view.findViewById(R.id.alert_edit_contacts);
        ((TextView) editContactsView.findViewById(R.id.action_text)).setText(R.string.alert_config_add_contact);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The config is read from the session once per activity creation; with no config, none of
        // the list, click or switch wiring below is done, and updateSwitches does nothing.
        config = AppSession.getInstance().alertConfig;
        if (config != null) {
            if (adapter == null) {
                adapter = new ContactListAdapter(getActivity(), new ArrayList<WaxAlertContact>());
            }
            adapter.listener = this;

            ((ExpandableHeightListView)contactList).setExpanded(true);
            contactList.setAdapter(adapter);
            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    final Intent intent = new Intent(getActivity(), AlertContactEditActivity.class);
                    // The row position is passed as the index of the contact to edit in
                    // config.getWho().
                    intent.putExtra("alert_contact_position", position);
                    startActivity(intent);
                }
            });

            // Listeners are cleared before view state is restored, so restoring each switch's
            // saved checked state cannot add or remove keys or start a write; updateSwitches
            // attaches fresh listeners afterwards.
            leakSwitch.setOnCheckedChangeListener(null);
            valveLowBatterySwitch.setOnCheckedChangeListener(null);
            sensorLowBatterySwitch.setOnCheckedChangeListener(null);
            valveConnectivitySwitch.setOnCheckedChangeListener(null);
            sensorConnectivitySwitch.setOnCheckedChangeListener(null);
            valveCycleErrorSwitch.setOnCheckedChangeListener(null);
            systemLostConnectSwitch.setOnCheckedChangeListener(null);

            editContactsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Unlike a row click, no position extra is sent here; EditContactFragment
                    // reads a missing position as -1 and treats it as a new contact.
                    final Intent intent = new Intent(getActivity(), AlertContactEditActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Syncs the contact rows and every switch from config, then wires each switch to edit its key.
     * It runs from onViewStateRestored and again from every onResume, so each block first detaches
     * the old listener.
     */
    private void updateSwitches()  {
        if (config != null) {

            // Re-read on every call, so the rows and the contact count follow the config's current
            // list when the user comes back from the edit screen.
            contacts = config.getWho();

            adapter.replaceAll(contacts);
            // The listener must be detached before setSwitchState because setChecked fires it;
            // otherwise just showing the state would edit the key set and schedule a write.
            leakSwitch.setOnCheckedChangeListener(null);
            setSwitchState(leakSwitch, "leak");
            // Example: turning this switch on adds "leak" to the key set and schedules a save, and
            // turning it off removes "leak". The other six switches take the same steps with their
            // own keys.
            leakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    // The listener reads the field rather than a captured value, so it acts on
                    // whatever config the fragment holds when the switch is flipped.
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("leak");
                        } else {
                            config.getCfg().remove("leak");
                        }
                        // Several quick flips collapse into one write, because saveConfig cancels
                        // any write still waiting.
                        saveConfig();
                    }
                }
            });

            valveLowBatterySwitch.setOnCheckedChangeListener(null);
            // The key string must be the same in the setSwitchState call and in the listener, or
            // the switch would show one key while editing another.
            setSwitchState(valveLowBatterySwitch, "valveLowBatt");
            valveLowBatterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("valveLowBatt");
                        } else {
                            config.getCfg().remove("valveLowBatt");
                        }
                        saveConfig();
                    }
                }
            });

            sensorLowBatterySwitch.setOnCheckedChangeListener(null);
            setSwitchState(sensorLowBatterySwitch, "sensorLowBatt");
            sensorLowBatterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("sensorLowBatt");
                        } else {
                            config.getCfg().remove("sensorLowBatt");
                        }
                        saveConfig();
                    }
                }
            });

            valveConnectivitySwitch.setOnCheckedChangeListener(null);
            setSwitchState(valveConnectivitySwitch, "valveConn");
            valveConnectivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("valveConn");
                        } else {
                            config.getCfg().remove("valveConn");
                        }
                        saveConfig();
                    }
                }
            });

            sensorConnectivitySwitch.setOnCheckedChangeListener(null);
            setSwitchState(sensorConnectivitySwitch, "sensorConn");
            sensorConnectivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("sensorConn");
                        } else {
                            config.getCfg().remove("sensorConn");
                        }
                        saveConfig();
                    }
                }
            });

            valveCycleErrorSwitch.setOnCheckedChangeListener(null);
            setSwitchState(valveCycleErrorSwitch, "valveCycleError");
            valveCycleErrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("valveCycleError");
                        } else {
                            config.getCfg().remove("valveCycleError");
                        }
                        saveConfig();
                    }
                }
            });

            systemLostConnectSwitch.setOnCheckedChangeListener(null);
            setSwitchState(systemLostConnectSwitch, "systemLostConnect");
            systemLostConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean onOff) {
                    if (config != null) {
                        if (onOff) {
                            config.getCfg().add("systemLostConnect");
                        } else {
                            config.getCfg().remove("systemLostConnect");
                        }
                        saveConfig();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(adapter != null) {
            // On the first start this list comes from the updateSwitches call in
            // onViewStateRestored; it stays null when config was null.
            if(contacts != null) {
                adapter.replaceAll(contacts);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            // Redraws the rows so that contact fields changed on the edit screen show without a
            // new list.
            adapter.notifyDataSetChanged();
        }

        // Uses the count read by the previous updateSwitches call, before the call below refreshes
        // it. Example: with 5 contacts the add row is hidden, and with 4 it is shown.
        if(contacts != null)  {
            // at most five alert contacts can be added
            editContactsView.setVisibility((contacts.size() >= 5) ?
                    View.GONE : View.VISIBLE);
        }
        updateSwitches();
    }

    /**
     * Checks the switch only when config is set and its key set contains the key. Example: with
     * keys "leak" and "valveConn" present, the leak and valve connectivity switches come on and
     * the other five go off.
     */
    private void setSwitchState(final CompoundButton switchButton, final String contaninsString) {
        if (config != null && config.getCfg().contains(contaninsString)) {
            switchButton.setChecked(true);
        }
        else {
            switchButton.setChecked(false);
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the super call has restored each switch's saved checked state, so the
        // config's state replaces it.
        updateSwitches();
    }

    @Override
    public void onContactDelete(final WaxAlertContact contact) {
        // Kept so the dialog's positive button knows which contact to drop.
        pendingDeleteContact = contact;
        PostOffice.newMail(getActivity()).setTitle(getString(R.string.alert_contact_delete_contact_title))
                .setMessage(getString(R.string.alert_contact_delete_contact_message, contact.getName()))
                .addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.yes, this)
                .addButton(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel, this)
                .build()
                .show(getChildFragmentManager(), null);
    }

    private void saveConfig() {
        // Drops any write still waiting, so only the last call within one second is sent. Example:
        // calls at 0 ms, 400 ms and 900 ms give a single write at about 1900 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final EvdeliaService service = ServiceGenerator.getRestService();
                final Gson gson = ServiceGenerator.getGson();
                // The config is serialized when the delayed task runs rather than when saveConfig
                // was called, so the single write carries every change made in between; the
                // success callback ignores the response.
                service.writeDataSource(config.getRid(), gson.toJson(config),
                        new EvdeliaCallback<Response>() {
                            @Override
                            public void success(final Response result, final Response response) {
                            }
                        });
            }
        }, 1000L);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The contact is removed from the adapter's rows and from the list read from
            // config.getWho(), and then the config is saved.
            adapter.remove(pendingDeleteContact);
            if (contacts != null) {
                contacts.remove(pendingDeleteContact);
            }
            pendingDeleteContact = null;
            // After a delete the add row is shown again without recounting the contacts.
            editContactsView.setVisibility(View.VISIBLE);
            saveConfig();
            dialog.dismiss();
        }
        else {
            // Any other button closes the dialog and keeps the contact; pendingDeleteContact stays
            // set until the next delete request overwrites it.
            dialog.cancel();
        }
    }
}
