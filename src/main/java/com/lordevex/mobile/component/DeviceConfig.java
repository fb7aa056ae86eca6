/*
 * Holds one device's configuration fields and lets Android pass it between components as a
 * Parcelable; Lombok's @Data supplies the accessors, equals, hashCode and toString.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DeviceConfig implements Parcelable {
    private String id;
    private Integer m;
    private String hwv;
    private String fwv;
    private List<String> sensors;

    /**
     * Starts id as empty and sensors as an empty list, so callers can add to the list at once; hwv
     * and fwv stay null until set.
     */
    public DeviceConfig() {
        id = "";
        m = -99;
        sensors = new ArrayList<>();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected DeviceConfig(Parcel in) {
        id = in.readString();
        m = in.readInt();
        hwv = in.readString();
        fwv = in.readString();
        sensors = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(m);
        dest.writeString(hwv);
        dest.writeString(fwv);
        dest.writeStringList(sensors);
    }

    public static final Creator<DeviceConfig> CREATOR = new Creator<DeviceConfig>() {
        @Override
        public DeviceConfig createFromParcel(Parcel in) {
            return new DeviceConfig(in);
        }

        @Override
        public DeviceConfig[] newArray(int size) {
            return new DeviceConfig[size];
        }
    };
}
