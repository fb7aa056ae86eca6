/*
 * Pairs a sensor's configuration (DeviceConfig) with its latest live snapshot (WaxDevice). Its
 * getters fall back to null, 0 or SENSOR_MODE_UNKNOWN when either part is absent. New snapshots
 * arrive through setWaxDevice, directly or via update. While a 20-second tracing window opened by
 * setInTracing(true) is active, setWaxDevice drops any snapshot that shows no primary change and
 * no secondary change outside IGNORED_STATES. The whole object, including the window's start time,
 * can be sent as a Parcel.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class WaxSensor implements Parcelable {
    public static final int SENSOR_MODE_PROTECT = 0;
    public static final int SENSOR_MODE_DETECT_ONLY = 1;
    public static final int SENSOR_MODE_HVAC = 2;
    public static final int SENSOR_MODE_UNKNOWN = -99;

    public static final String STATE_LEAK = "leaking";
    public static final String STATE_DRY = "dry";
    public static final String STATE_LOST_SIGNAL = "lostSignal";
    public static final String STATE_OFFLINE = "offline";
    public static final String STATE_LOW_BATTERY = "lowBattery";

    /**
     * Secondary states that do not count as a change while tracing. A move to the empty string or
     * to lowBattery alone leaves the stored snapshot as it is. The static block fills the list
     * once; afterwards it is only read.
     */
    private static final List<String> IGNORED_STATES = new LinkedList<>();

    static {
        IGNORED_STATES.add("");
        IGNORED_STATES.add(STATE_LOW_BATTERY);
    }

    private String name;

    private WaxDevice waxDevice;

    private DeviceConfig deviceConfig;

    /**
     * Start of the tracing window in epoch milliseconds. 0 means not tracing, because the current
     * time minus 0 is far above 20000.
     */
    private long timeStamp = 0;


    public WaxSensor(DeviceConfig deviceConfig){
        this.deviceConfig = deviceConfig;
    }

    public String getId(){
        return deviceConfig != null ? deviceConfig.getId() : null;
    }

    public int getMode(){
        // An unset M value or a missing config gives SENSOR_MODE_UNKNOWN (-99), not 0, which would
        // read as SENSOR_MODE_PROTECT.
        return deviceConfig != null && deviceConfig.getM() != null ? deviceConfig.getM() : SENSOR_MODE_UNKNOWN;
    }

    public void setMode(int mode) {
        // Without a config the mode is dropped, so getMode still returns SENSOR_MODE_UNKNOWN
        // afterwards.
        if (deviceConfig != null){
            deviceConfig.setM(mode);
        }
    }

    public boolean isTemperatureSupported(){
        return waxDevice != null && waxDevice.isTemperatureSupported();
    }

    public String getType(){
        return waxDevice != null ? waxDevice.getType() : null;
    }

    public double getBattery(){
        return waxDevice != null ? waxDevice.getBattery() : 0;
    }

    public double getRssi(){
        return waxDevice != null ? waxDevice.getRssi() : 0;
    }

    public double getTemperature() {
        return waxDevice != null ? waxDevice.getTemperature() : 0;
    }

    public String getState() {
        return waxDevice != null ? waxDevice.getState(): null;
    }

    public String getPrimaryState() {
        return waxDevice != null ? waxDevice.getPrimaryState(): null;
    }

    public String getSecondaryState() {
        return waxDevice != null ? waxDevice.getSecondaryState(): null;
    }

    public String getFwv(){
        return deviceConfig != null ? deviceConfig.getFwv() : null;
    }

    public String getHwv(){
        return deviceConfig != null ? deviceConfig.getHwv() : null;
    }

    public String getName(){
        // A missing name reads as the empty string, and update copies it in that form.
        return name != null ? name : "";
    }

    public void setWaxDevice(WaxDevice waxDevice){
        // The first snapshot is stored as given, with no id check and without touching the tracing
        // window.
        if (this.waxDevice == null){
            this.waxDevice = waxDevice;
        } else if (waxDevice != null && TextUtils.equals(getId(), waxDevice.getId())) {
            // Outside the tracing window every matching snapshot is merged.
            if (!isInTracing()){
                this.waxDevice.update(waxDevice);
                setInTracing(false);
            } else {
                // Inside the window a snapshot is merged only on a real change. For example, a
                // primary move from "dry" to "leaking" counts, but a secondary move to
                // "lowBattery" with the primary unchanged does not. A secondary change to null
                // counts, because null is not in IGNORED_STATES.
                boolean isPrimaryUpdated = !TextUtils.equals(getWaxDevice().getPrimaryState(), waxDevice.getPrimaryState());
                boolean isSecondaryUpdated = !TextUtils.equals(getWaxDevice().getSecondaryState(), waxDevice.getSecondaryState()) && !IGNORED_STATES.contains(waxDevice.getSecondaryState());

                if (isPrimaryUpdated || isSecondaryUpdated){
                    this.waxDevice.update(waxDevice);
                    // A real change closes the window at once. If nothing counted, the window
                    // keeps its original start time and runs out on schedule.
                    setInTracing(false);
                }
            }
        }
    }

    public boolean isInTracing(){
        // True for 20000 ms after setInTracing(true). For example, a stamp taken at 1000 holds
        // until the clock reaches 20999.
        return System.currentTimeMillis() - timeStamp < 20000;
    }

    public void setInTracing(boolean inTracing){
        // Passing false stores 0 instead of keeping the old stamp, which makes isInTracing false
        // immediately.
        timeStamp = inTracing ? System.currentTimeMillis() : 0;
    }

    public void update(WaxSensor sensor) {
        // A null sensor or one with a different id leaves this object unchanged. Otherwise the
        // name, config and snapshot are taken over. The snapshot goes through setWaxDevice, so the
        // tracing filter also applies to updates made this way.
        if (sensor == null || !TextUtils.equals(getId(), sensor.getId())){
            return;
        } else {
            name = sensor.getName();
            setDeviceConfig(sensor.getDeviceConfig());
            setWaxDevice(sensor.getWaxDevice());
        }
    }



    protected WaxSensor(Parcel in) {
        name = in.readString();
        waxDevice = in.readParcelable(WaxDevice.class.getClassLoader());
        deviceConfig = in.readParcelable(DeviceConfig.class.getClassLoader());
        // timeStamp is carried across as well, so an open tracing window survives the Parcel round
        // trip.
        timeStamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(waxDevice, 0);
        dest.writeParcelable(deviceConfig, 0);
        dest.writeLong(timeStamp);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<WaxSensor> CREATOR = new Parcelable.Creator<WaxSensor>() {
        @Override
        public WaxSensor createFromParcel(Parcel in) {
            return new WaxSensor(in);
        }

        @Override
        public WaxSensor[] newArray(int size) {
            return new WaxSensor[size];
        }
    };
}
