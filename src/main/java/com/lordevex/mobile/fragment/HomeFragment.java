/*
 * Shows the selected hub's status and devices as a grouped list, and turns poll results into
 * Nest-related leak alerts. onResume starts the PullAllService poller and onPause stops it.
 * Between onStart and onStop the fragment is on the app's Otto bus; each enabled ToggleFlag posted
 * there rebuilds the list through refreshUi and checks the hub for a leaking sensor. Depending on
 * that sensor's mode, a Nest fetch is handed to NestAwayCallback or NestLeakCallback, which write
 * back the alertShown and leakLaunched flags; both flags clear once no sensor is leaking.
 * onActivityCreated also re-authenticates the Nest SDK's Firebase root with the stored token.
 */
package com.lordevex.mobile.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evdelia.library.AppSession;
import com.evdelia.library.StringUtils;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.firebase.client.Firebase;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.lordevex.mobile.DialerDialog;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.PrefsHelper;
import com.lordevex.mobile.PullAllService;
import com.lordevex.mobile.R;
import com.lordevex.mobile.ToastHelper;
import com.lordevex.mobile.ToggleFlag;
import com.lordevex.mobile.adapter.OverviewAdapter;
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
import com.lordevex.mobile.devices.SupplyPowerActivity;
import com.lordevex.mobile.dialog.SmsAlertsDialogs;
import com.lordevex.mobile.nest.NestApi;
import com.lordevex.mobile.nest.NestAwayWarningActivity;
import com.lordevex.mobile.nest.ThermostatView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import com.orhanobut.hawk.Hawk;

/**
 * Its package-private fields are read and written by the Nest callback classes in this package, so
 * changing their names or types affects those classes.
 */
public final class HomeFragment extends Fragment {
    public PrefsHelper prefs = new PrefsHelper();
    /**
     * Used by onPullAllDoneEvent and startPolling; each fetch reports back through a NestCallback
     * implementation built with this fragment.
     */
    NestApi nestManager = new NestApi();
    public ToastHelper toastHelper = new ToastHelper();
    /**
     * Package-private because NestAwayCallback passes it as the presenter to the dialog's button
     * listeners.
     */
    DialerDialog dialerDialog = new DialerDialog();
    public SmsAlertsDialogs smsAlertsDialogs = new SmsAlertsDialogs();
    /**
     * Each instance has its own. onStop only makes its bus call when onStart has set the flag.
     */
    private boolean foregroundRegistered;
    private AppSession session;
    private Button addDevicesButton;
    private ListView sensorList;
    private OverviewAdapter adapter;
    private TextView mainMessage;
    private ViewAnimator viewAnimator;
    private View statusArea;
    public EvdeliaService restService = ServiceGenerator.getRestService();
    public Gson gson = ServiceGenerator.getGson();
    private Handler handler;
    /**
     * Filled by nothing shown here; flushRequestsTask drains it by copying the list and then
     * clearing it.
     */
    private volatile List<WaxDeviceRequest.Action> pendingActions;
    /**
     * Set by NestAwayCallback once its dialog is shown. This stops later poll events from fetching
     * the structure again while the leak lasts. Reset when no sensor reports "leaking".
     */
    boolean alertShown = false;
    /**
     * Set by NestLeakCallback when it opens NestLeakActivity. This blocks further fetchAll calls
     * for mode-2 leaks until the leak clears.
     */
    boolean leakLaunched = false;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public HomeFragment() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replace the Nest SDK's listener and hand it the stored access token.
        com.nestlabs.sdk.NestAPI.setAndroidContext(getContext());
        com.nestlabs.sdk.NestAPI nestSDK = com.nestlabs.sdk.NestAPI.getInstance();
        String accessToken = Hawk.get("NEST_AUTH_ACCESS_TOKEN");
        // On revocation only the stored token is deleted; the SDK objects built below are left as
        // they are.
        nestSDK.authListener = new com.nestlabs.sdk.NestAPI.AuthListener() {
            @Override
            public final void onAuthRevoked() {
                Hawk.delete("NEST_AUTH_ACCESS_TOKEN");
            }
        };
        // Skipped when no earlier listener is set. The old listener is removed before a new one
        // replaces it.
        if (nestSDK.authStateListener != null) {
            Firebase root = nestSDK.firebaseRoot;
            Firebase.AuthStateListener currentAuthStateListener = nestSDK.authStateListener;
            root.removeAuthStateListener(currentAuthStateListener);
        }
        // Built after authListener is replaced, so the state listener wraps the new listener and
        // not an earlier one.
        nestSDK.authStateListener = new com.nestlabs.sdk.SessionStateListener(nestSDK.authListener);
        Firebase mFirebaseRoot = nestSDK.firebaseRoot;
        com.nestlabs.sdk.AuthResultHandler listener = new com.nestlabs.sdk.AuthResultHandler(nestSDK.firebaseRoot, nestSDK.authListener, nestSDK.authStateListener);
        // The handler receives the root and both listeners, so authentication results reach the
        // listener installed just above.
        mFirebaseRoot.authWithCustomToken(accessToken, listener);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);

        this.session = AppSession.getInstance();

        // onViewCreated runs before this and normally has created the adapter already. The null
        // check keeps a single adapter across both calls and across view re-creation.
        if (this.adapter == null)
            this.adapter = new OverviewAdapter(this.getActivity(), new ArrayList<>(), this);
        this.sensorList.setAdapter(this.adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler binds to the thread running onCreate. pendingActions exists before any view
        // or bus work can reach it.
        this.handler = new Handler();
        this.pendingActions = new ArrayList<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        this.viewAnimator = (ViewAnimator) rootView.findViewById(R.id.view_animator);
        this.statusArea = rootView.findViewById(R.id.status_area);
        this.mainMessage = (TextView) rootView.findViewById(R.id.main_message);
        // Must be cached here, since onViewCreated and onActivityCreated call setAdapter on it.
        this.sensorList = (ListView) rootView.findViewById(R.id.sensor_list);
        this.addDevicesButton = (Button) rootView.findViewById(R.id.add_devices_button);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.session = AppSession.getInstance();

        WaxHub selectedHub = this.session.selectedHub;

        Button addDevicesButton = (Button) view.findViewById(R.id.add_devices_button);
        // With no hub selected, the button keeps its layout visibility; refreshUi applies the same
        // pair-state rule on later updates.
        if (selectedHub != null) {
            if (selectedHub.isPairStateSupported()) {
                addDevicesButton.setVisibility(View.VISIBLE);
            } else {
                addDevicesButton.setVisibility(View.GONE);
            }
        }

        if (this.adapter == null) {
            this.adapter = new OverviewAdapter(this.getActivity(), new ArrayList<>(), this);
        }
        this.sensorList.setAdapter(this.adapter);
        this.addDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent i = new Intent(view.getContext(), SupplyPowerActivity.class);
                // NO_HISTORY keeps SupplyPowerActivity out of the back stack once the user leaves
                // it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
            }
        });
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit menu is inflated, but its edit action is hidden every time the menu is
        // prepared.
        menu.findItem(R.id.action_edit).setVisible(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration makes onPullAllDoneEvent receive events only while the fragment is started.
        LeakSmartApp.getBus().register(this);
        foregroundRegistered = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The flag pairs this call with the one in onStart, so it runs only after onStart
        // has run.
        if (foregroundRegistered) {
            LeakSmartApp.getBus().unregister(this);
            foregroundRegistered = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Polling runs only between onResume and onPause.
        this.startPolling();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.stopPolling();
    }

    @Subscribe
    public final void onPullAllDoneEvent(ToggleFlag tag) {
        // Events with enabled false are ignored entirely, with no UI refresh.
        if (tag.enabled) {
            this.refreshUi();
            FragmentActivity activity = this.getActivity();
            WaxHub mHub;
            WaxSensor sensor = null;
            // Picks the first sensor in the "leaking" state; sensor stays null when there is none
            // or no hub is selected.
            if ((mHub = this.session.selectedHub) != null) {
                for (WaxSensor waxSensor : mHub.getSensors()) {
                    if ("leaking".equals(waxSensor.getState())) {
                        sensor = waxSensor;
                        break;
                    }
                }
            }
            WaxHub mHub2;
            // Takes the first valve's name, or keeps "Unknown" when there is no hub or the hub has
            // no valves.
            String valveName = "Unknown";
            if ((mHub2 = this.session.selectedHub) != null) {
                for (WaxValve valve : mHub2.getValves()) {
                    valveName = valve.getName();
                    break;
                }
            }
            String contactPhone = Hawk.get("NEST_EMERGENCY_CONTACT_PHONE");
            String contactName = Hawk.get("NEST_EMERGENCY_CONTACT_NAME");
            WaxHub mHub1 = this.session.selectedHub;
            boolean hasLeakingAlert = false;
            if (mHub1 != null) {
                for (WaxSensor sensor1 : mHub1.getSensors()) {
                    if ("leaking".equals(sensor1.getState())) {
                        hasLeakingAlert = true;
                        break;
                    }
                }
            }
            // Clearing both flags lets a later, separate leak raise its alerts again.
            if (!hasLeakingAlert) {
                alertShown = false;
                leakLaunched = false;
            }
            // Only a non-blank phone counts; a blank contact name is handled by the dialog's
            // wording.
            boolean hasContact = !StringUtils.isBlank(contactPhone);
            boolean isPairedToStructure = NestApi.getStructureId() != null;
            if (hasLeakingAlert) {
                // Example: a mode-1 sensor is leaking, a phone and a structure id are stored, and
                // alertShown is false, so fetchStructure runs. If the structure is "home",
                // NestAwayCallback leaves alertShown false, so the next poll event fetches again.
                switch (sensor.getMode()) {
                    case 0:
                    case 1:
                        if (!alertShown && hasContact && isPairedToStructure) {
                            String structureId = NestApi.getStructureId();
                            nestManager.fetchStructure(structureId,
                                    new NestAwayCallback(this, activity, sensor, valveName, contactName, contactPhone));
                        }
                        break;
                    case 2:
                        // A mode-2 leak needs no stored auth failure, no earlier launch for this
                        // leak, and a saved thermostat name.
                        if ((!PrefsHelper.hasKey("NEST_AUTH_FAILURE"))
                                && (!leakLaunched)
                                && (PrefsHelper.hasKey("NEST_THERMOSTAT_NAME")))
                            nestManager.fetchAll(new NestLeakCallback(this, sensor));
                        break;
                    default:
                        break;
                }
            }
            if (PrefsHelper.hasKey("NEST_AWAY_NEED_TO_SHOW")
                    && (!PrefsHelper.hasKey("NEST_AWAY_SHOWN"))) {
                // The key is written before the activity starts, so the away warning opens at most
                // once while the key remains.
                PrefsHelper.put("NEST_AWAY_SHOWN", "1");
                Intent intent = new Intent(getContext(), NestAwayWarningActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Bundle bundle = new Bundle();
                bundle.putString("structure_name", Hawk.get("NEST_STRUCTURE_NAME"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    public final void stopPolling() {
        // The service reads its command from EXTRA_COMMAND; the same startService call is used
        // both to start and to stop it.
        Intent intent = new Intent(this.getContext(), PullAllService.class);
        intent.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_STOP);
        this.getContext().startService(intent);
    }

    public final void startPolling() {
        Intent intent = new Intent(this.getContext(), PullAllService.class);
        intent.putExtra(PullAllService.EXTRA_COMMAND, PullAllService.COMMAND_START);
        this.getContext().startService(intent);
        // Refreshes immediately from cached session data rather than waiting for the first poll
        // event.
        this.refreshUi();
        View rootView = this.getView();
        // Needs a non-null view, which exists when this runs from onResume.
        ThermostatView thermostatView = (ThermostatView) rootView.findViewById(R.id.thermostat_control);

        // The view is hidden here without a token or thermostat; otherwise
        // ThermostatStatusCallback decides visibility.
        if (NestApi.hasAccessToken() && NestApi.hasThermostat()) {
            final FragmentActivity activity = this.getActivity();
            String tid = NestApi.getThermostatId();
            nestManager.fetchThermostat(tid, new ThermostatStatusCallback(this, activity, thermostatView));
        } else thermostatView.setVisibility(View.GONE);
    }

    private void refreshUi() {
        WaxHub mHub = this.session.selectedHub;
        if (mHub != null) {
            // Child 0 shows the hub content; children 1 and 2 are used only when no hub is
            // selected.
            this.viewAnimator.setDisplayedChild(0);

            this.mainMessage.setText(mHub.getMessage());
            // Any severity other than "red" or "yellow" falls through to the green color.
            switch (mHub.getSeverity()) {
                case "red":
                    this.statusArea.getBackground().setColorFilter(Color.parseColor("#ef4438"), PorterDuff.Mode.SRC_ATOP);
                    break;
                case "yellow":
                    this.statusArea.getBackground().setColorFilter(Color.parseColor("#f7A51C"), PorterDuff.Mode.SRC_ATOP);
                    break;
                case "green":
                default:
                    this.statusArea.getBackground().setColorFilter(Color.parseColor("#6ebe44"), PorterDuff.Mode.SRC_ATOP);
            }

            List<ListItem> sensorsList = new ArrayList<>();
            List<ListItem> unTestedSensorsList = new ArrayList<>();
            List<ListItem> protectSensorsList = new ArrayList<>();
            List<ListItem> detectOnlySensorsList = new ArrayList<>();
            List<ListItem> nestSensorsList = new ArrayList<>();

            // Mode-2 sensors go to the HVAC group only while this key exists; otherwise they are
            // listed as detect-only.
            boolean hasNest = PrefsHelper.hasKey("NEST_AUTH_ACCESS_TOKEN");
            List<WaxNameMapping> mappings = mHub.getCustomInfo().getNameMappings();
            // A sensor is added once for each name mapping with its id. A sensor with no matching
            // mapping is not listed at all.
            for (WaxSensor sensor : mHub.getSensors()) {
                if (sensor == null) continue;
                String id = sensor.getId();
                int mode = sensor.getMode();
                SensorItem<WaxSensor> sensorItem = new SensorItem<>(sensor);
                for (WaxNameMapping mapping: mappings) {
                    if (!mapping.getId().equals(id)) continue;

                    // A mapping with tested -1 places the sensor in the untested group, whatever
                    // its mode.
                    if (mapping.getTested() == -1) {
                        unTestedSensorsList.add(sensorItem);
                        continue;
                    }

                    // Each continue here moves on to the next mapping. Modes other than 0, 1 or 2
                    // are dropped.
                    switch (mode) {
                        case 0:
                            protectSensorsList.add(sensorItem);
                            continue;

                        case 1:
                            detectOnlySensorsList.add(sensorItem);
                            continue;

                        case 2:
                            if (hasNest) {
                                nestSensorsList.add(sensorItem);
                                continue;
                            }
                            detectOnlySensorsList.add(sensorItem);
                            continue;

                        default:
                            continue;
                    }
                }
            }

            // Valves come first, with no header.
            for (WaxValve valve: mHub.getValves()) {
                sensorsList.add(new ValveItem(valve));
            }

            // Groups are added as untested, protect, detect-only, then HVAC, each with its own
            // header type and only when non-empty. Example: two valves, one untested and one
            // protect sensor give [valve, valve, UN-TESTED header, untested, PROTECT header,
            // protect].
            if (!unTestedSensorsList.isEmpty()) {
                sensorsList.add(new SpacerItem(new WaxListHeader("", "UN-TESTED SENSORS")));
                sensorsList.addAll(unTestedSensorsList);
            }
            if (!protectSensorsList.isEmpty()) {
                sensorsList.add(new HeaderItem(new WaxListHeader("", "PROTECT SENSORS")));
                sensorsList.addAll(protectSensorsList);
            }
            if (!detectOnlySensorsList.isEmpty()) {
                sensorsList.add(new FooterItem(new WaxListHeader("", "DETECT-ONLY SENSORS")));
                sensorsList.addAll(detectOnlySensorsList);
            }
            if (!nestSensorsList.isEmpty()) {
                sensorsList.add(new GroupItem(new WaxListHeader("", "HVAC SENSORS")));
                sensorsList.addAll(nestSensorsList);
            }

            // The whole list is replaced in one call rather than edited item by item.
            this.adapter.replaceAll(sensorsList);

            View rootView = this.getView();
            // Guarded because refreshUi also runs from bus events, where getView may return null.
            if (rootView != null) {
                Button addDevicesButton = (Button) rootView.findViewById(R.id.add_devices_button);

                // Visibility is changed only when it differs from the wanted state.
                if (mHub.isPairStateSupported()) {
                    if (addDevicesButton.getVisibility() == View.GONE) {
                        addDevicesButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (addDevicesButton.getVisibility() == View.VISIBLE) {
                        addDevicesButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With no hub selected, the first call shows child 2 and every later call shows child
            // 1. Both clear the list and reset the status color.
            if (this.firstLoad) {
                this.firstLoad = false;
                this.viewAnimator.setDisplayedChild(2);
                this.adapter.clear();

                this.statusArea.getBackground().setColorFilter(Color.parseColor("#6ebe44"), PorterDuff.Mode.SRC_ATOP);
            } else {
                this.viewAnimator.setDisplayedChild(1);
                this.adapter.clear();

                this.statusArea.getBackground().setColorFilter(Color.parseColor("#6ebe44"), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
    /**
     * Per instance, it only changes from true to false, in refreshUi's no-hub branch.
     */
    private boolean firstLoad = true;

    /**
     * Sends all pending actions as one JSON WaxDeviceRequest to the hub's device-request data
     * source; the callbacks ignore both success and failure.
     */
    private Runnable flushRequestsTask = new Runnable() {
        @Override
        public final void run() {
            // Copying before clearing fixes the batch to be sent. Because the list is cleared
            // first, a failed or skipped write drops those actions.
            List<WaxDeviceRequest.Action> requestActions = new ArrayList<>(pendingActions);
            pendingActions.clear();

            // Requires a selected hub; an empty or null rid sends nothing.
            String deviceRequestRid = AppSession.getInstance().selectedHub.getDeviceRequestsRid();
            if (!TextUtils.isEmpty(deviceRequestRid)) {
                EvdeliaService restService = ServiceGenerator.getRestService();
                Gson gson = ServiceGenerator.getGson();
                WaxDeviceRequest deviceRequest = new WaxDeviceRequest();
                deviceRequest.addAll(requestActions);
                String body = gson.toJson(deviceRequest);
                restService.writeDataSource(deviceRequestRid, body, new EvdeliaCallback<Response>() {
                    @Override
                    public final void success(Response result, Response response) {
                    }

                    @Override
                    public final void failure(RetrofitError error) {
                    }
                });
            }
        }
    };
}
