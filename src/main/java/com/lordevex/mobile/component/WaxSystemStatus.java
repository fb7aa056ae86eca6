/*
 * Holds one snapshot of the whole system: a severity string, a message, the gateway device and
 * lists of valve and sensor devices. Gson maps it from JSON, and Android can pass it as a Parcel.
 * writeToParcel and the protected constructor must keep the same field order. The two lists are
 * written as typed lists and rebuilt through WaxDevice.CREATOR.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class WaxSystemStatus implements Parcelable {
    /**
     * Strings the severity field is compared against. Compare them with equals, since values
     * parsed from JSON are separate String objects.
     */
    public static final String SEVERITY_GREEN = "green";
    public static final String SEVERITY_RED = "red";
    public static final String SEVERITY_YELLOW = "yellow";

    private String severity;
    private String message;
    /**
     * Gson fills this field from the JSON key "gateway", not "hub".
     */
    @SerializedName("gateway")
    private WaxDevice hub;
    private List<WaxDevice> valves;
    private List<WaxDevice> sensors;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(severity);
        dest.writeString(message);
        dest.writeParcelable(hub, 0);
        // A null list is written as a marker and comes back as null, not as an empty list.
        dest.writeTypedList(valves);
        dest.writeTypedList(sensors);
    }

    protected WaxSystemStatus(Parcel in) {
        severity = in.readString();
        message = in.readString();
        hub = in.readParcelable(WaxDevice.class.getClassLoader());
        // The typed lists are read back in the order they were written: valves first, then
        // sensors.
        valves = in.createTypedArrayList(WaxDevice.CREATOR);
        sensors = in.createTypedArrayList(WaxDevice.CREATOR);
    }

    public static final Creator<WaxSystemStatus> CREATOR = new Creator<WaxSystemStatus>() {
        @Override
        public WaxSystemStatus createFromParcel(Parcel in) {
            return new WaxSystemStatus(in);
        }

        @Override
        public WaxSystemStatus[] newArray(int size) {
            return new WaxSystemStatus[size];
        }
    };
}
