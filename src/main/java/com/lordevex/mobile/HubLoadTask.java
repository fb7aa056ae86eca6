/*
 * Loads, in the background, the current portal's alert configuration and every gateway_v2 device
 * listed as a client of that portal, then publishes them to the shared AppSession. compute makes
 * its network calls in order: the portal key, the alert_cfg alias lookup (creating and filling
 * that data source when absent), the client listing, then loadDevices. loadDevices calls buildHub
 * for each gateway to read its aliased data sources and reconcile its name mappings. Everything is
 * collected in the private LoadResult so the session is changed only in onResult. Success, error
 * and cancel each end by posting a ToggleFlag on the app bus, with false for error and cancel.
 */
package com.lordevex.mobile;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evdelia.library.AppSession;
import com.evdelia.library.api.EvdeliaCallback;
import com.evdelia.library.api.EvdeliaService;
import com.evdelia.library.api.ServiceGenerator;
import com.evdelia.library.api.common.Retention;
import com.evdelia.library.api.restful.device.Device;
import com.evdelia.library.api.rpc.RPCResponse;
import com.evdelia.library.api.rpc.options.CreateDataportOptions;
import com.evdelia.library.api.rpc.options.ListingOptions;
import com.evdelia.library.api.rpc.request.Call;
import com.evdelia.library.api.rpc.request.RPCRequest;
import com.evdelia.library.api.rpc.result.ListingResult;
import com.evdelia.library.async.SafeAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Produce;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxCustomInfo;
import com.lordevex.mobile.component.WaxDeviceConfig;
import com.lordevex.mobile.component.WaxEvent;
import com.lordevex.mobile.component.WaxHub;
import com.lordevex.mobile.component.WaxNameMapping;
import com.lordevex.mobile.component.WaxSensor;
import com.lordevex.mobile.component.WaxSystemStatus;
import com.lordevex.mobile.component.WaxValve;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import timber.log.Timber;
import com.orhanobut.hawk.Hawk;

/**
 * Background task that loads the portal's alert configuration and its gateway hubs. Results are
 * gathered in `result` and copied into the shared AppSession only in onResult, after all
 * network work has finished.
 */
public class HubLoadTask extends SafeAsyncTask<Void, Void, Void> {
    /**
     * Filled by compute and read by onResult. hubs starts empty so loadDevices can
     * append without a null check. alertConfig stays null when the alias lookup returns no
     * responses.
     */
    private static final class LoadResult {
        /**
         * When set, it carries the rid of the alert_cfg data source through setRid, whether the
         * value was read, defaulted or freshly created.
         */
        public WaxAlertConfig alertConfig;
        /**
         * Receives only hubs built from gateway_v2 devices, in the order the client listing
         * returned them; onResult selects the first.
         */
        public List<WaxHub> hubs;

        private LoadResult() {
            hubs = new ArrayList<>();
        }
    }

    @Produce
    public AppConstants isExist() {
        return new AppConstants();
    }
    /**
     * Empty hook run from onResult after the session has been updated and before the bus event is
     * posted; override it to react to a finished load.
     */
    public void onLoaded() {

    }
    /**
     * Empty hook run from onError before the failure ToggleFlag is posted.
     */
    public void onFailed() {

    }
    @Override
    protected void onCancelled(Pair<Exception, Void> result) {
        handleCancelled(result);
    }

    /**
     * Runs the base cancel handling first, then posts ToggleFlag(false), the same event posted on
     * error.
     */
    protected void handleCancelled(Pair<Exception, Void> result) {
        super.onCancelled(result);
        LeakSmartApp.getBus().post(new ToggleFlag(false));
    }

    /**
     * Shared singleton captured at construction; compute only reads portalTag from it, while
     * onResult writes hubs, selectedHub and alertConfig.
     */
    private AppSession appState;
    public PrefsHelper prefs = new PrefsHelper();
    /**
     * Created in the constructor; compute and loadDevices fill it, and onResult reads it.
     */
    private LoadResult result;

    public HubLoadTask(Context context) {
        super(context);

        appState = AppSession.getInstance();
        result = new LoadResult();
    }

    @Override
    public final Void compute(final Void... params) throws Exception {
        // REST client used for the portal lookup and for reading or writing an existing alert_cfg
        // data source.
        EvdeliaService service = ServiceGenerator.getRestService();
        // get the key of the current portal
        String cik = service.getPortal(appState.portalTag != null ? appState.portalTag.getPortalId() : null).getInfo().getKey();
        // try to lookup alert configuration setting
        EvdeliaService service2 = ServiceGenerator.getRpcService();
        // Shared Gson used to parse the stored alert config; the create branch below uses a plain
        // new Gson instead.
        Gson gEvents = ServiceGenerator.getGson();

        // Each RPC request is authenticated with the portal key cik, and every request in compute
        // reuses it.
        RPCRequest rpcLookup = new RPCRequest(cik);
        rpcLookup.addCall(Call.makeCall("lookup", "alias", null, "alert_cfg"));
        // Only the first response is examined; its result is the rid the alias points to, and it
        // is empty when the alias is not mapped.
        List<RPCResponse<String>> alertCfgResps = service2.callRPCLookup(rpcLookup);
        // A null or empty response list leaves alertConfig null, and onResult then clears
        // session.alertConfig.
        if (alertCfgResps != null && !alertCfgResps.isEmpty()) {
            String rid = alertCfgResps.get(0).getResult();
            // An empty rid means no alert_cfg data source exists yet, so this block creates one,
            // maps the alias, writes the default and builds the same default locally without
            // reading it back.
            if (TextUtils.isEmpty(rid)) {
                // must create one
                EvdeliaService serviceAlt = ServiceGenerator.getService(EvdeliaService.class, "https://m2.evdelia.com:443", null);

                // Requests a data source named Alert Config whose Retention count is set to the
                // string 5.
                RPCRequest rpcCreateDP = new RPCRequest(cik);
                CreateDataportOptions opts = new CreateDataportOptions();
                opts.setName("Alert Config");
                Retention rt = new Retention();
                rt.setCount("5");
                opts.setRetention(rt);
                rpcCreateDP.addCall(Call.makeCall("create", "dataport", opts));
                List<RPCResponse<String>> createDataportResps = serviceAlt.callRPCCreateDataport(rpcCreateDP);
                // we really only need to know the rid of the first DP
                rid = createDataportResps.get(0).getResult();

                // add an alias to the new DP
                RPCRequest rpcMapAlias = new RPCRequest(cik);
                // Maps the alert_cfg alias to the new rid so the next run's lookup takes the read
                // branch instead of creating another data source.
                rpcMapAlias.addCall(Call.makeCall("map", "alias", null, rid, "alert_cfg"));
                serviceAlt.callRPCMap(rpcMapAlias);

                // save the default
                RPCRequest rpcWrite = new RPCRequest(cik);
                // The default enables the leak, valveLowBatt and sensorLowBatt alerts with an
                // empty who list; the same literal is parsed just below and again in the read
                // branch, so all three copies must change together.
                rpcWrite.addCall(Call.makeCall("write", rid, null, "{\"cfg\":[\"leak\",\"valveLowBatt\",\"sensorLowBatt\"], \"who\":[]}"));
                serviceAlt.callRPCWrite(rpcWrite);

                WaxAlertConfig alert = new Gson().fromJson("{\"cfg\":[\"leak\",\"valveLowBatt\",\"sensorLowBatt\"], \"who\":[]}", WaxAlertConfig.class);
                alert.setRid(rid);
                result.alertConfig = alert;
            } else {
                // try to collect of alert configuration
                ArrayList<List<String>> alertCfgData = service.getDataSourceData(rid, 1);
                // Only the latest row is read, and column 1 holds the stored JSON; no rows or a
                // blank value count as missing and cause the default to be written back to the
                // same rid.
                if (alertCfgData == null || alertCfgData.isEmpty() || TextUtils.isEmpty(alertCfgData.get(0).get(1).trim())) {
                    // write default alert configuration
                    service.writeDataSource(rid, "{\"cfg\":[\"leak\",\"valveLowBatt\",\"sensorLowBatt\"], \"who\":[]}");
                    // use the default configuration for now instead of update from server
                    WaxAlertConfig alert = gEvents.fromJson("{\"cfg\":[\"leak\",\"valveLowBatt\",\"sensorLowBatt\"], \"who\":[]}", WaxAlertConfig.class);
                    alert.setRid(rid);
                    result.alertConfig = alert;
                } else {
                    // A stored value is parsed as it is; malformed JSON makes fromJson throw out
                    // of compute.
                    WaxAlertConfig alert = gEvents.fromJson(alertCfgData.get(0).get(1), WaxAlertConfig.class);
                    alert.setRid(rid);
                    result.alertConfig = alert;
                }
            }
        }

        // get list of clients
        EvdeliaService service3 = ServiceGenerator.getService(EvdeliaService.class, "https://m2.evdelia.com:443", null);
        // Asks for the portal's child resources of type client; each listed client rid is a device
        // candidate for loadDevices.
        RPCRequest rpcListings = new RPCRequest(cik);
        List<String> listingTypes = new ArrayList<>();
        listingTypes.add("client");
        rpcListings.addCall(Call.makeCall("listing", listingTypes, new ListingOptions()));
        // Takes the first response of the listing call; a null response or null result gives an
        // empty clients list, which leaves result.hubs empty.
        RPCResponse<ListingResult> listingResp = service3.callRPCListing(rpcListings).get(0);
        List<String> clients = new ArrayList<>();
        if (listingResp != null && listingResp.getResult() != null) {
            // This local result shadows the LoadResult field only within this block.
            ListingResult result = listingResp.getResult();
            for (String res : result.getClient()) {
                clients.add(res);
            }
        }
        // Runs after the alert config step, so a failure in that step stops the hub load as well.
        loadDevices(clients);
        return null;
    }

    @Override
    public final void onResult(Void result) {
        //append all hubs
        AppSession session = appState;
        // Read through this, because the parameter named result is the unused Void value.
        List<WaxHub> hubs = this.result.hubs;
        if (hubs != null && !hubs.isEmpty()) {
            // First load: the incoming list is adopted directly.
            if (session.hubs == null) {
                session.hubs = hubs;
            } else {
                // update existing
                List<WaxHub> newList = new ArrayList<>();
                // A matched hub has the existing session object updated from the incoming one, yet
                // both branches put the incoming object into newList, so session.hubs ends up
                // holding only this load's hubs in listing order and hubs missing from this load
                // are dropped.
                for (WaxHub incomingHub : hubs) {
                    WaxHub found = session.findHubByRid(incomingHub.getRid());
                    if (found != null) {
                        found.update(incomingHub);
                        newList.add(incomingHub);
                    } else {
                        newList.add(incomingHub);
                    }
                }
                session.hubs = newList;
                if (newList.isEmpty()) {
                    session.selectedHub = null;
                }
            }
            // Selection resets to the first hub on every non-empty load, even when another hub was
            // selected before.
            session.selectedHub = session.hubs.get(0);
        } else {
            // no hubs, make sure session agree with it
            session.hubs = null;
            session.selectedHub = null;
        }
        // update the alert config
        session.alertConfig = this.result.alertConfig;

        // By this point session.alertConfig has been replaced by this load's value, null included,
        // before the hook and the ToggleFlag() event run.
        onLoaded();
        LeakSmartApp.getBus().post(new ToggleFlag());
    }

    @Override
    public final void onError(final Exception e) {
        // Nothing from result is copied to the session here, so the session keeps its previous
        // hubs and alert config.
        onFailed();
        LeakSmartApp.getBus().post(new ToggleFlag(false));
    }

    /**
     * Fetches each listed device in turn; a null device or a model other than gateway_v2 (compared
     * ignoring case) is skipped, and an exception from getDevice leaves compute and stops the
     * task.
     */
    private void loadDevices(List<String> devices) throws Exception {
        WaxHub newHub;
        // proceed to get the details of each hub
        EvdeliaService service2 = ServiceGenerator.getService(EvdeliaService.class, "https://hub-portal.example:443", null);
        for (String deviceRid : devices) {
            // get the model type
            Device device = service2.getDevice(deviceRid);
            // check for the device model
            if (device != null && "gateway_v2".equalsIgnoreCase(device.getModel())) {
                // get the device info
                newHub = buildHub(device);
                // buildHub runs selfUpdate before the device is attached, so it runs again here
                // with the device set.
                newHub.setDevice(device);
                newHub.selfUpdate();
                result.hubs.add(newHub);
            }
        }
    }

    private WaxHub buildHub(final Device device) {
        // The device's alias map pairs each data source rid with the alias names mapped to it;
        // each name is dispatched separately, so one data source can fill several roles.
        WaxHub hub = new WaxHub();
        hub.setRid(device.getRid());
        EvdeliaService service = ServiceGenerator.getService(EvdeliaService.class, "https://hub-portal.example:443", null);
        Gson gEvents = ServiceGenerator.getGson();

        Map<String, List<String>> aliases = device.getInfo().getAliases();
        for (Map.Entry<String, List<String>> aliasPair : aliases.entrySet()) {
            String drid = aliasPair.getKey();
            // in the event there are multiple alias set in one DP
            // we must handle them all the same way
            List<String> diffAliases = aliasPair.getValue();
            for (String alias : diffAliases) {
                switch (alias) {
                    case "device_cfg":
                        {
                            // An absent or empty value leaves the hub without a device config;
                            // unparseable JSON falls back to an empty WaxDeviceConfig, which still
                            // gets the rid.
                            String json = firstValue(service.getDataSourceData(drid, 1));
                            if (!TextUtils.isEmpty(json)) {
                                WaxDeviceConfig deviceConfig;
                                try {
                                    deviceConfig = gEvents.fromJson(json, WaxDeviceConfig.class);
                                } catch (Exception e) {
                                    deviceConfig = new WaxDeviceConfig();
                                }
                                deviceConfig.setRid(drid);
                                hub.setDeviceConfig(deviceConfig);
                            }
                        }
                        break;
                    case "device_request":
                        // Aliases handled like this one only record the rid; their values are not
                        // read here.
                        hub.setDeviceRequestsRid(drid);
                        break;
                    case "nest_auth_token":
                        hub.setNestAuthTokenRid(drid);
                        break;
                    case "event_log":
                        {
                            hub.setEventLogRid(drid);
                            // Reads up to 20 rows, each a timestamp in column 0 and a JSON array
                            // of events in column 1, and every event gets its row's timestamp.
                            // Collection stops at 20 events overall, so rows holding 8, 8 and 8
                            // events give 8 + 8 + 4. A row whose JSON or timestamp fails to parse
                            // adds nothing and is skipped.
                            ArrayList<List<String>> eventLogData = service.getDataSourceData(drid, 20);
                            if (eventLogData != null && !eventLogData.isEmpty()) {
                                List<WaxEvent> events = new ArrayList<>();
                                events:
                                for (List<String> eventItem : eventLogData) {
                                    try {
                                        List<WaxEvent> eventList = gEvents.fromJson(eventItem.get(1), new TypeToken<List<WaxEvent>>() {
                                        }.getType());
                                        long when = Long.parseLong(eventItem.get(0));
                                        for (WaxEvent e : eventList) {
                                            e.setWhen(when);
                                            events.add(e);
                                            if (events.size() >= 20) {
                                                break events;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // ignore this item and continue
                                    }
                                }
                                // got a good size of events log
                                hub.setEvents(events);
                            }
                        }
                        break;
                    case "custom_info":
                        {
                            // The rid is recorded even when the value is missing or unparseable;
                            // in those cases customInfo stays unset and syncNameMappings returns
                            // without changes.
                            hub.setCustomInfoRid(drid);
                            String json = firstValue(service.getDataSourceData(drid, 1));
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    final WaxCustomInfo customInfo = gEvents.fromJson(json, WaxCustomInfo.class);
                                    hub.setCustomInfo(customInfo);
                                } catch (Exception e) {
                                    // ignore this item and continues
                                }
                            }
                        }
                        break;
                    case "system_status":
                        {
                            // Same pattern as custom_info: the rid is always recorded, and the
                            // status is set only when the value parses.
                            hub.setSystemStatusRid(drid);
                            String json = firstValue(service.getDataSourceData(drid, 1));
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    final WaxSystemStatus systemStatus = gEvents.fromJson(json, WaxSystemStatus.class);
                                    hub.setSystemStatus(systemStatus);
                                } catch (Exception e) {
                                    // ignore this item and continues
                                }
                            }
                        }
                        break;
                    case "nest_structure_id":
                        hub.setNestStructureIdRid(drid);
                        break;
                    case "app_push_subscribe":
                        hub.setAppPushSubscribeRid(drid);
                        break;
                    case "app_push_remove":
                        hub.setAppPushRemoveRid(drid);
                        break;
                    case "nest_away_notification_enabled":
                        hub.setNestAwayNotificationEnabledRid(drid);
                        break;
                    case "nest_notification_sent_flag":
                        // A value of "1" sets NEST_AWAY_NEED_TO_SHOW unless NEST_AWAY_SHOWN
                        // exists, so the notice is raised once per sent flag. Any other value
                        // deletes both keys, as PrefsHelper.put does for a null value, so a
                        // later "1" shows it again. An empty value or an error resets only the
                        // need-to-show key.
                        hub.setNestAwayNotificationSentRid(drid);
                        {
                            String json = firstValue(service.getDataSourceData(drid, 1));
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    // notification is sent
                                    if (json.equals("1")) {
                                        if (!PrefsHelper.hasKey("NEST_AWAY_SHOWN")) {
                                            PrefsHelper.put("NEST_AWAY_NEED_TO_SHOW", "1");
                                        }
                                    } else {
                                        Hawk.delete("NEST_AWAY_NEED_TO_SHOW");
                                        Hawk.delete("NEST_AWAY_SHOWN");
                                    }
                                } catch (Exception e) {
                                    Hawk.delete("NEST_AWAY_NEED_TO_SHOW");
                                }
                            } else {
                                Hawk.delete("NEST_AWAY_NEED_TO_SHOW");
                            }
                        }
                        break;
                    case "nest_clear_data":
                        hub.setNestClearDataRid(drid);
                        break;
                    // these are a list of internal aliases that should be ignored
                    case "collect_key":
                    case "app_set_badgecount":
                    case "dispatch_app_set_badgecount":
                    case "app_push_remove_ios":
                    case "dispatch_app_push_remove_ios":
                    case "dispatch_app_push_subscribe_ios":
                    case "app_set_badgecount_ios":
                    case "dispatch_app_set_badgecount_ios":
                    case "dispatch_app_push_remove":
                    case "dispatch_app_push_subscribe":
                    case "notification":
                    case "nest_away_status":
                    case "nest_structure_data":
                    case "nest_structure_check.lua":
                    case "nest_away_notification.lua":
                    case "nest_away_status_update.lua":
                    case "device_data":
                    case "messenger_email.lua":
                    case "parser.min.lua":
                    case "messenger_push.lua":
                    case "messenger_sms.lua":
                    case "timer":
                    case "alert_cfg":
                        // these are the internal alias we have
                        break;
                    default:
                        // log any alias we do not know about
                        Timber.d("*&^%$#@! Unhanded alias: " + alias);
                        break;
                }
            }
        }
        // update each device
        hub.selfUpdate();

        // clean up abandoned data
        // sync the counts of the sensors and valves with the data sources
        syncNameMappings(hub);

        return hub;
    }

    private void syncNameMappings(WaxHub hub) {
        // Needs both the rid to write back to and the parsed custom info; without either, no
        // mapping is checked or written.
        if (TextUtils.isEmpty(hub.getCustomInfoRid()) || hub.getCustomInfo() == null) {
            // do not have custom info yet
            return;
        }
        boolean needUpdate = false;
        // compile a name list
        final WaxCustomInfo customInfo = hub.getCustomInfo();
        // The list is edited in place inside customInfo, so the JSON written later carries every
        // change made here.
        List<WaxNameMapping> mappings = customInfo.getNameMappings();
        if (mappings == null) {
            mappings = new ArrayList<>();
            customInfo.setNameMappings(mappings);
        }
        String id;
        id = "gateway";
        // add gateway mapping
        ensureMapping(mappings, id, "gateway", context.getString(R.string.default_hub_name));
        // add/update mapping for valves
        for (WaxValve scannedValve : hub.getValves()) {
            id = scannedValve.getId();
            if (TextUtils.isEmpty(id))
                continue;
            ensureMapping(mappings, id, "valve", context.getString(R.string.default_valve_name));
        }
        List<WaxSensor> scannedSensors = hub.getSensors();
        // check for missing scanned sensor
        List<WaxNameMapping> toBeRemovedList = new ArrayList<>();
        // Only sensor-type mappings are pruned: one whose id matches no scanned sensor is
        // collected and removed after the loop, so the list is not changed while it is being
        // iterated.
        for (WaxNameMapping mapping : mappings) {
            if (mapping.getType().equals("sensor")) {
                boolean found = false;
                for (WaxSensor sensor : scannedSensors) {
                    if (sensor.getId().equals(mapping.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    toBeRemovedList.add(mapping);
                }
            }
        }
        mappings.removeAll(toBeRemovedList);
        if (!toBeRemovedList.isEmpty()) {
            needUpdate = true;
        }
        // add/update mapping for sensors
        for (WaxSensor scannedSensor : scannedSensors) {
            id = scannedSensor.getId();
            if (TextUtils.isEmpty(id))
                continue;
            // A new sensor, or a sensor mapping with an empty name, marks the custom info for
            // writing.
            if (ensureMapping(mappings, id, "sensor", context.getString(R.string.default_sensor_name))) {
                needUpdate = true;
            }
        }
        if (needUpdate) {
            // write the updated name mappings back
            EvdeliaService service = ServiceGenerator.getRestService();
            Gson gson = ServiceGenerator.getGson();
            String json = gson.toJson(customInfo);
            // The write is asynchronous with a callback that ignores success, so buildHub returns
            // without waiting for it.
            service.writeDataSource(hub.getCustomInfoRid(), json, new EvdeliaCallback<Response>() {
                @Override
                public final void success(Response o, Response response) {

                }
            });
        }
    }

    /**
     * Finds the mapping by id; an existing one keeps its name and type unless the name is empty,
     * which then gets the default. A missing one is appended with the given type, the default name
     * and tested set to -1. Returns true only when the list or a name changed: an existing id
     * named "" returns true, a named one false.
     */
    private static boolean ensureMapping(List<WaxNameMapping> mappings, String id, String type, String defaultName) {
        WaxNameMapping mapping = null;
        for (WaxNameMapping nm : mappings) {
            if (id.equals(nm.getId())) {
                mapping = nm;
                break;
            }
        }
        boolean needUpdate = false;
        if (mapping != null) {
            if (TextUtils.isEmpty(mapping.getName())) {
                mapping.setName(defaultName);
                needUpdate = true;
            }
        } else {
            mapping = new WaxNameMapping();
            mapping.setId(id);
            mapping.setType(type);
            mapping.setName(defaultName);
            mapping.setTested(-1);
            mappings.add(mapping);
            needUpdate = true;
        }
        return needUpdate;
    }

    /**
     * Returns column 1 of the first row, or null when there are no rows; callers test it with
     * TextUtils.isEmpty, so null and an empty value behave alike.
     */
    private static String firstValue(ArrayList<List<String>> data) {
        String result = null;
        if (data != null && !data.isEmpty()) {
            List<String> row = data.get(0);
            result = row.get(1);
        }
        return result;
    }
}
