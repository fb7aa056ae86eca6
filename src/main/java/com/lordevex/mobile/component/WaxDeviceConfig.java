/*
 * Holds a device's configuration (valve and sensor lists, hardware and firmware versions, network
 * address, email, a GPS map and an rid) and moves it between Android components as a Parcel.
 * CREATOR rebuilds an instance through the Parcel constructor, which must read fields in exactly
 * the order writeToParcel writes them. Lombok's @Data supplies the accessors not written out here,
 * and the explicit getters take the place of its versions.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;
import lombok.Getter;

@Data
public class WaxDeviceConfig implements Parcelable {
    public static final Parcelable.Creator<WaxDeviceConfig> CREATOR = new Parcelable.Creator<WaxDeviceConfig>() {
        @Override
        public WaxDeviceConfig createFromParcel(Parcel source) {
            return new WaxDeviceConfig(source);
        }

        @Override
        public WaxDeviceConfig[] newArray(int size) {
            return new WaxDeviceConfig[size];
        }
    };
    private List<DeviceConfig> valves = new ArrayList<>();
    private List<DeviceConfig> sensors = new ArrayList<>();
    private String hwv;
    private String fwv;
    private String ip;
    private String email;
    private HashMap<String, Double> gps;
    @Getter
    @Expose(serialize = false, deserialize = false)
    private String rid;

    public WaxDeviceConfig() { }

    protected WaxDeviceConfig(Parcel in) {
        // Both lists are read with DeviceConfig.CREATOR to match writeTypedList in writeToParcel,
        // and valves must come before sensors or the two lists would swap.
        this.valves = in.createTypedArrayList(DeviceConfig.CREATOR);
        this.sensors = in.createTypedArrayList(DeviceConfig.CREATOR);
        this.hwv = in.readString();
        this.fwv = in.readString();
        this.ip = in.readString();
        this.email = in.readString();
        // The GPS map travels as a Java-serialized object, so the unchecked cast relies on
        // writeSerializable having written a HashMap<String, Double>.
        this.gps = (HashMap<String, Double>) in.readSerializable();
        this.rid = in.readString();
    }

    public List<DeviceConfig> getValves() {
        return valves;
    }

    public List<DeviceConfig> getSensors() {
        return sensors;
    }

    public String getIp() {
        return ip;
    }

    public String getEmail() {
        return email;
    }

    public HashMap<String, Double> getGps() {
        return gps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.valves);
        dest.writeTypedList(this.sensors);
        dest.writeString(this.hwv);
        dest.writeString(this.fwv);
        dest.writeString(this.ip);
        dest.writeString(this.email);
        dest.writeSerializable(this.gps);
        dest.writeString(this.rid);
    }

    // An empty version is reported as "0"
    public String getFwv() {
        // A null version is not equal to "" and so comes back as null; for example "" gives "0"
        // and "2.1" gives "2.1".
        return !"".equals(fwv) ? fwv : "0";
    }

    // An empty version is reported as "0"
    public String getHwv() {
        return !"".equals(hwv) ? hwv : "0";
    }

}
