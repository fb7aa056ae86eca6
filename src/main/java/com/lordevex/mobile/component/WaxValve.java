/*
 * Pairs a valve's configuration (DeviceConfig) with its latest live snapshot (WaxDevice). It
 * mirrors the sensor wrapper, but with more ignored secondary states and a tracing window that
 * restarts on every filtered snapshot. setPrimaryState lets callers change the stored primary
 * state directly. update and setWaxDevice merge incoming snapshots only for a matching id. The
 * window's start time travels with the object through a Parcel.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class WaxValve implements Parcelable {

    public static final String STATE_CLOSED = "closed";
    public static final String STATE_OPEN = "open";
    public static final String STATE_CYCLE_START = "cycleStart";
    public static final String STATE_CYCLE_END = "cycleEnd";
    public static final String STATE_CYCLE_DENIED = "cycleDenied";
    public static final String STATE_LOW_BATTERY = "lowBattery";
    public static final String STATE_OFFLINE = "offline";
    public static final String STATE_FAILED = "failed";
    public static final String STATE_LOST_SIGNAL = "lostSignal";

    /**
     * Secondary states that do not count as a change while tracing: the empty string, the three
     * cycle states and lowBattery.
     */
    private static final List<String> IGNORED_STATES = new LinkedList<>();

    static {
        IGNORED_STATES.add("");
        IGNORED_STATES.add(STATE_CYCLE_START);
        IGNORED_STATES.add(STATE_CYCLE_END);
        IGNORED_STATES.add(STATE_CYCLE_DENIED);
        IGNORED_STATES.add(STATE_LOW_BATTERY);
    }

    private String name;

    private WaxDevice waxDevice;

    private DeviceConfig deviceConfig;

    private long timeStamp = 0;


    public WaxValve(DeviceConfig deviceConfig){
        this.deviceConfig = deviceConfig;
    }

    public String getId(){
        // Reads the config without a null check, so getId, getFwv, getHwv and getSensors need a
        // config to be set. setWaxDevice and update call getId, so they need one too.
        return deviceConfig.getId();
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

    public String getState() {
        return waxDevice != null ? waxDevice.getState(): null;
    }

    public String getPrimaryState() {
        return waxDevice != null ? waxDevice.getPrimaryState(): null;
    }

    public void setPrimaryState(String primaryState) {
        // Writes into the current snapshot. Before any snapshot is stored, the call has no effect.
        if (waxDevice != null) waxDevice.setPrimaryState(primaryState);
    }

    public String getSecondaryState() {
        return waxDevice != null ? waxDevice.getSecondaryState(): null;
    }

    public String getFwv(){
        return deviceConfig.getFwv();
    }

    public String getHwv(){
        return deviceConfig.getHwv();
    }

    public String getName(){
        return name != null ? name : "";
    }

    public List<String> getSensors(){
        // The valve's sensor list comes from its config, not from the live snapshot.
        return deviceConfig.getSensors();
    }

    public void setWaxDevice(WaxDevice waxDevice){
        // The first snapshot is stored as given, with no id check, and the tracing window is
        // closed.
        if (this.waxDevice == null){
            this.waxDevice = waxDevice;
            setInTracing(false);
        } else if (waxDevice != null && TextUtils.equals(getId(), waxDevice.getId())) {
            if (!isInTracing()){
                this.waxDevice.update(waxDevice);
                setInTracing(false);
            } else {
                // Inside the window only a real change is merged. For example, a primary move from
                // "open" to "closed" counts, but a secondary move to "cycleStart" with the primary
                // unchanged does not. A secondary change to null counts.
                boolean isPrimaryUpdated = !TextUtils.equals(getWaxDevice().getPrimaryState(), waxDevice.getPrimaryState());
                boolean isSecondaryUpdated = !TextUtils.equals(getWaxDevice().getSecondaryState(), waxDevice.getSecondaryState()) && !IGNORED_STATES.contains(waxDevice.getSecondaryState());

                if (isPrimaryUpdated || isSecondaryUpdated){
                    this.waxDevice.update(waxDevice);
                    setInTracing(false);
                } else {
                    // When nothing counted, the window restarts from now. Each filtered snapshot
                    // therefore extends it by another 20000 ms. Merging resumes only after 20000
                    // ms pass with no snapshot arriving, or when a real change shows up.
                    setInTracing(true);
                }
            }
        }
    }

    public boolean isInTracing(){
        // timeStamp 0 always reads as not tracing, because the difference from the current time
        // far exceeds 20000.
        return System.currentTimeMillis() - timeStamp < 20000;
    }

    public void setInTracing(boolean inTracing){
        timeStamp = inTracing ? System.currentTimeMillis() : 0;
    }

    public void update(WaxValve valve) {
        // A null valve or one with a different id leaves this object unchanged. The incoming
        // snapshot goes through setWaxDevice, so the tracing filter still applies.
        if (valve == null || !TextUtils.equals(getId(), valve.getId())){
            return;
        } else {
            name = valve.getName();
            setDeviceConfig(valve.getDeviceConfig());
            setWaxDevice(valve.getWaxDevice());
        }
    }



    protected WaxValve(Parcel in) {
        name = in.readString();
        waxDevice = in.readParcelable(WaxDevice.class.getClassLoader());
        deviceConfig = in.readParcelable(DeviceConfig.class.getClassLoader());
        // Read in the same order writeToParcel writes. timeStamp is carried across, so the tracing
        // window survives the round trip.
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
    public static final Parcelable.Creator<WaxValve> CREATOR = new Parcelable.Creator<WaxValve>() {
        @Override
        public WaxValve createFromParcel(Parcel in) {
            return new WaxValve(in);
        }

        @Override
        public WaxValve[] newArray(int size) {
            return new WaxValve[size];
        }
    };
}
