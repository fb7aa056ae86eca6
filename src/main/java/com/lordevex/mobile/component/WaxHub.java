/*
 * Models one hub and its valve and sensor children as a Parcelable bean built from several server
 * payloads. update takes a newer hub with the same rid, merges the child lists by id so existing
 * child objects are kept and refreshed, then calls selfUpdate. selfUpdate adds children from
 * deviceConfig, applies live readings from systemStatus, then applies display names from
 * customInfo, in that order. Most getters delegate to waxDevice, systemStatus or deviceConfig and
 * return a fallback when that object is null. A timestamp marks a short tracing window that also
 * survives parceling.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdelia.library.api.restful.device.Device;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * System hub denotes as a root node with valve and sensor children.
 */

@Data
public class WaxHub implements Parcelable {
    public static final String STATE_OK = "ok";
    public static final String STATE_WILL_FACTORY_RESET = "willFactoryReset";
    public static final String STATE_ON_BATTERY ="onBattery";

    /**
     * The hub's own live readings; setWaxDevice decides whether an incoming value replaces this
     * object or is merged into it.
     */
    private WaxDevice waxDevice;
    private WaxSystemStatus systemStatus;
    private String name;
    private String rid;
    /**
     * The child lists start empty so lookups and selfUpdate can iterate before any data arrives;
     * the parcel constructor and the setters replace them.
     */
    private List<WaxValve> valves = new ArrayList<>();
    private List<WaxSensor> sensors = new ArrayList<>();
    private List<WaxEvent> events = new ArrayList<>();
    private WaxDeviceConfig deviceConfig;
    private WaxCustomInfo customInfo;
    private String deviceDataRid;
    private String eventLogRid;
    private String deviceRequestsRid;
    private String customInfoRid;
    private String systemStatusRid;
    private String appPushSubscribeRid;
    private String appPushRemoveRid;
    private String nestAuthTokenRid;
    private String nestStructureIdRid;
    private String nestAwayNotificationEnabledRid;
    private String nestAwayNotificationSentRid;
    private String nestClearDataRid;
    private Device device;
    /**
     * Milliseconds since the epoch of the last setInTracing(true), or 0 when tracing is off; 0
     * keeps isInTracing false.
     */
    private long timeStamp = 0L;

    public static final Parcelable.Creator<WaxHub> CREATOR = new Parcelable.Creator<WaxHub>() {
        @Override
        public WaxHub createFromParcel(Parcel in) {
            return new WaxHub(in);
        }

        @Override
        public WaxHub[] newArray(int size) {
            return new WaxHub[size];
        }
    };

    public WaxHub() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must be changed the same way in the other, or every later field is read from
     * the wrong place.
     */
    protected WaxHub(Parcel in) {
        waxDevice = in.readParcelable(WaxDevice.class.getClassLoader());
        systemStatus = in.readParcelable(WaxSystemStatus.class.getClassLoader());
        name = in.readString();
        rid = in.readString();
        // Each list is rebuilt through the child type's CREATOR; if a null list was written, the
        // result is null rather than an empty list.
        valves = in.createTypedArrayList(WaxValve.CREATOR);
        sensors = in.createTypedArrayList(WaxSensor.CREATOR);
        events = in.createTypedArrayList(WaxEvent.CREATOR);
        deviceConfig = in.readParcelable(WaxDeviceConfig.class.getClassLoader());
        customInfo = in.readParcelable(WaxCustomInfo.class.getClassLoader());
        deviceDataRid = in.readString();
        eventLogRid = in.readString();
        deviceRequestsRid = in.readString();
        customInfoRid = in.readString();
        systemStatusRid = in.readString();
        appPushSubscribeRid = in.readString();
        appPushRemoveRid = in.readString();
        nestAuthTokenRid = in.readString();
        nestStructureIdRid = in.readString();
        nestAwayNotificationEnabledRid = in.readString();
        nestAwayNotificationSentRid = in.readString();
        nestClearDataRid = in.readString();
        device = in.readParcelable(Device.class.getClassLoader());
        timeStamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(waxDevice, 0);
        dest.writeParcelable(systemStatus, 0);
        dest.writeString(name);
        dest.writeString(rid);
        dest.writeTypedList(valves);
        dest.writeTypedList(sensors);
        dest.writeTypedList(events);
        dest.writeParcelable(deviceConfig, 0);
        dest.writeParcelable(customInfo, 0);
        dest.writeString(deviceDataRid);
        dest.writeString(eventLogRid);
        dest.writeString(deviceRequestsRid);
        dest.writeString(customInfoRid);
        dest.writeString(systemStatusRid);
        dest.writeString(appPushSubscribeRid);
        dest.writeString(appPushRemoveRid);
        dest.writeString(nestAuthTokenRid);
        dest.writeString(nestStructureIdRid);
        dest.writeString(nestAwayNotificationEnabledRid);
        dest.writeString(nestAwayNotificationSentRid);
        dest.writeString(nestClearDataRid);
        dest.writeParcelable(device, 0);
        dest.writeLong(timeStamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isPairStateSupported() {
        return waxDevice != null ? waxDevice.isPairStateSupported() : false;
    }

    /**
     * Firmware 52 is hex "34", so fwv "33" gives 51 and false, while "34" gives true.
     */
    public boolean supportsDeleteSensor() {
        return getFirmwareVersionAsDecimal() >= 52;
    }

    public boolean supportsSensorTemperature() {
        return getFirmwareVersionAsDecimal() >= 45;
    }

    public String getId() {
        return waxDevice != null ? waxDevice.getId() : null;
    }

    public String getType() {
        return waxDevice != null ? waxDevice.getType() : null;
    }

    public double getBattery() {
        return waxDevice != null ? waxDevice.getBattery() : 0.0;
    }

    public double getRssi() {
        return waxDevice != null ? waxDevice.getRssi() : 0.0;
    }

    public String getState() {
        return waxDevice != null ? waxDevice.getState() : null;
    }

    public String getPrimaryState() {
        return waxDevice != null ? waxDevice.getPrimaryState() : null;
    }

    public String getSecondaryState() {
        return waxDevice != null ? waxDevice.getSecondaryState() : null;
    }

    /**
     * Stops at the first sensor in mode 2; an empty sensor list gives false.
     */
    public boolean hasHvacSensor() {
        boolean match = false;
        for (int i = 0; i < sensors.size(); i++) {
            // sensor mode 2 is the HVAC mode
            if (sensors.get(i).getMode() == 2) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * If there is no device yet, or its id is empty, the argument replaces it, even when that
     * argument is null. Otherwise it is merged into the existing object only when the ids match,
     * so references held elsewhere stay current. Example: current id "A" and incoming id "B"
     * leaves the hub unchanged.
     */
    public void setWaxDevice(WaxDevice waxDevice) {
        if(this.waxDevice == null || TextUtils.isEmpty(getId())) {
            this.waxDevice = waxDevice;
        } else
        if(waxDevice != null && TextUtils.equals(getId(), waxDevice.getId())) {
            this.waxDevice.update(waxDevice);
        }
    }

    /**
     * Returns an empty string rather than null when there is no status, so callers can show the
     * value directly.
     */
    public String getMessage() {
        return systemStatus != null ? systemStatus.getMessage() : "";
    }

    public String getSeverity() {
        return systemStatus != null ? systemStatus.getSeverity() : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    /**
     * The "0" fallback makes the decimal conversions below yield 0 when there is no config.
     */
    public String getFwv() {
        return deviceConfig != null ? deviceConfig.getFwv() : "0";
    }

    public String getHwv() {
        return deviceConfig != null ? deviceConfig.getHwv() : "0";
    }

    /**
     * fwv is a hex string without prefix, e.g. "34" decodes to 52 and "2d" to 45; a value that is
     * not hex makes Integer.decode throw NumberFormatException. The digits come from deviceConfig,
     * which falls back to "0"; a config without the version gives 0.
     */
    public int getFirmwareVersionAsDecimal() {
        // The guard checks waxDevice, not deviceConfig, so a hub that has a config but no
        // waxDevice still reports version 0.
        return waxDevice != null && getFwv() != null ? Integer.decode("0x" + getFwv()) : 0;
    }

    public int getHardwareVersionAsDecimal() {
        return waxDevice != null && getHwv() != null ? Integer.decode("0x" + getHwv()) : 0;
    }

    public String getLocalIpAddress() {
        return deviceConfig != null ? deviceConfig.getIp() : "";
    }

    /**
     * Example: after setInTracing(true) at time t, this is true at t+5000 and false from t+20000
     * on. With a timestamp of 0 the difference is the full current time, so the result is false.
     */
    public boolean isInTracing() {
        return System.currentTimeMillis() - timeStamp < 20000;
    }

    public void setInTracing(boolean inTracing) {
        this.timeStamp = inTracing ? System.currentTimeMillis() : 0;
    }

    /**
     * Returns the first match. TextUtils.equals treats two nulls as equal, so a null id matches a
     * sensor whose id is null.
     */
    public WaxSensor getSensorById(String id) {
        for(WaxSensor sensor : sensors) {
            if(TextUtils.equals(sensor.getId(), id)) {
                return sensor;
            }
        }
        return null;
    }

    /**
     * A reading whose id matches no sensor is dropped. Sensors are never created here; only
     * selfUpdate adds them from deviceConfig.
     */
    public void updateSensor(WaxDevice device) {
        if(device != null) {
            WaxSensor sensor = getSensorById(device.getId());
            if (sensor != null) {
                sensor.setWaxDevice(device);
            }
        }
    }

    public WaxValve getValveById(String id) {
        for(WaxValve valve : valves) {
            if(TextUtils.equals(valve.getId(), id)) {
                return valve;
            }
        }
        return null;
    }

    public void updateValve(WaxDevice device) {
        if(device != null) {
            WaxValve valve = getValveById(device.getId());
            if (valve != null) {
                valve.setWaxDevice(device);
            }
        }
    }

    /**
     * Synchronized so concurrent calls cannot both add a child for the same id.
     */
    public synchronized void selfUpdate() {
        if(deviceConfig != null) {
            // The loop variable shadows the deviceConfig field, so inside each loop the name
            // refers to one child's config.
            for (DeviceConfig deviceConfig : deviceConfig.getValves()) {
                WaxValve valve = getValveById(deviceConfig.getId());
                if (valve == null) {
                    // New children are appended before any status or name is applied, so the later
                    // steps below can find them by id.
                    valve = new WaxValve(deviceConfig);
                    valves.add(valve);
                }
                valve.setDeviceConfig(deviceConfig);
            }
            for (DeviceConfig deviceConfig : deviceConfig.getSensors()) {
                WaxSensor sensor = getSensorById(deviceConfig.getId());
                if (sensor == null) {
                    sensor = new WaxSensor(deviceConfig);
                    sensors.add(sensor);
                }
                sensor.setDeviceConfig(deviceConfig);
            }
        }
        if(systemStatus != null) {
            // The hub's own reading goes through the setWaxDevice rule, so a status for a
            // different hub id is ignored.
            setWaxDevice(systemStatus.getHub());
            List<WaxDevice> valves = systemStatus.getValves();
            if (valves != null) {
                for (WaxDevice device : valves) {
                    updateValve(device);
                }
            }
            List<WaxDevice> sensors = systemStatus.getSensors();
            if (sensors != null) {
                for (WaxDevice device : sensors) {
                    updateSensor(device);
                }
            }
        }
        // Name mappings run last, so they override names set earlier. Mappings of other types, or
        // ids with no matching child, are ignored.
        if(customInfo != null && customInfo.getNameMappings() != null ) {
            for(WaxNameMapping nameMapping : customInfo.getNameMappings()) {
                if("valve".equals(nameMapping.getType())) {
                    WaxValve valve = getValveById(nameMapping.getId());
                    if(valve != null) {
                        valve.setName(nameMapping.getName());
                    }
                } else
                if("sensor".equals(nameMapping.getType())) {
                    WaxSensor sensor = getSensorById(nameMapping.getId());
                    if(sensor != null) {
                        sensor.setName(nameMapping.getName());
                    }
                } else
                if("gateway".equals(nameMapping.getType())) {
                    setName(nameMapping.getName());
                }
            }
        }
    }

    /**
     * Builds a new list in the incoming order. A child already held with the same id is updated in
     * place and kept, so its object identity survives. Unknown ones are added as they are. Local
     * children missing from the incoming list are dropped. The argument must not be null, because
     * it is iterated.
     */
    public void setValves(List<WaxValve> valves) {
        List<WaxValve> newValves = new ArrayList<>();
        for(WaxValve valve : valves) {
            WaxValve localValve = getValveById(valve.getId());
            if (localValve != null) {
                localValve.update(valve);
                newValves.add(localValve);
            } else {
                newValves.add(valve);
            }
        }
        this.valves = newValves;
    }

    public void setSensors(List<WaxSensor> sensors) {
        List<WaxSensor> newSensors = new ArrayList<>();
        for(WaxSensor sensor : sensors) {
            WaxSensor localSensor = getSensorById(sensor.getId());
            if (localSensor != null) {
                localSensor.update(sensor);
                newSensors.add(localSensor);
            } else {
                newSensors.add(sensor);
            }
        }
        this.sensors = newSensors;
    }

    /**
     * Does nothing unless the rids are equal; two null rids count as equal. Scalar fields are
     * overwritten from newHub, while children are merged.
     */
    public void update(WaxHub newHub) {
        if(newHub != null && TextUtils.equals(rid, newHub.getRid())) {
            // Falls back to a new Device so the field is non-null after an update.
            device = newHub.getDevice() != null ? newHub.getDevice() : new Device();
            deviceConfig = newHub.getDeviceConfig();
            customInfo = newHub.getCustomInfo();
            systemStatus = newHub.getSystemStatus();
            rid = newHub.getRid();
            name = newHub.getName();
            deviceDataRid = newHub.getDeviceDataRid();
            eventLogRid = newHub.getEventLogRid();
            deviceRequestsRid = newHub.getDeviceRequestsRid();
            customInfoRid = newHub.getCustomInfoRid();
            systemStatusRid = newHub.getSystemStatusRid();
            appPushSubscribeRid = newHub.getAppPushSubscribeRid();
            appPushRemoveRid = newHub.getAppPushRemoveRid();
            nestAuthTokenRid = newHub.getNestAuthTokenRid();
            nestStructureIdRid = newHub.getNestStructureIdRid();
            nestAwayNotificationEnabledRid = newHub.getNestAwayNotificationEnabledRid();
            nestAwayNotificationSentRid = newHub.getNestAwayNotificationSentRid();
            nestClearDataRid = newHub.getNestClearDataRid();
            // Events are replaced as a whole, unlike valves and sensors, which are merged by id
            // below.
            events = newHub.getEvents();
            setValves(newHub.getValves());
            setSensors(newHub.getSensors());
            // Runs after the merge so the new payload's config, status and names reach the
            // children that were kept.
            selfUpdate();
        }
    }

}
