/*
 * Models one data source as a Lombok data class holding rows of string values, its metadata, an
 * rid, a unit and an optional device. It can be written to and rebuilt from an Android Parcel, and
 * it sorts by device first and then by the name in its metadata description.
 */
package com.evdelia.library.api.restful.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.restful.device.Device;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DataSource implements Parcelable, Comparable<DataSource> {

    private ArrayList<List<String>> data = new ArrayList<>();
    private DataSourceInfo info;
    private String rid;
    private String unit;
    /**
     * Both Expose flags are false, so a Gson instance that honours Expose leaves the device out of
     * JSON in both directions.
     */
    @Expose(serialize = false, deserialize = false)
    private Device device;

    /**
     * Lombok's generated equals calls this to check that the other object is a DataSource.
     */
    protected boolean canEqual(Object other) {
        return other instanceof DataSource;
    }

    public DataSource() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either order breaks
     * the round trip.
     */
    private DataSource(Parcel in) {
        this.data = (ArrayList<List<String>>) in.readSerializable();
        this.info = in.readParcelable(DataSourceInfo.class.getClassLoader());
        this.rid = in.readString();
        this.unit = in.readString();
        this.device = in.readParcelable(Device.class.getClassLoader());
    }

    @Override
    public int compareTo(DataSource o) {
        // A null device sorts after a present one. When both devices are null or compare equal,
        // the result falls through to the name.
        int deviceCompare = 0;
        if(device != null) {
            if(o.getDevice() == null)
                deviceCompare = -1;
            else
                deviceCompare = device.compareTo(o.getDevice());
        }
        else {
            if(o.getDevice() != null)
                deviceCompare = 1;
        }
        // The name fallback needs info, its description and that name to be non-null on both
        // sides.
        return deviceCompare != 0 ? deviceCompare : getInfo().getDescription().getName().compareTo(o.getInfo().getDescription().getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.data);
        dest.writeParcelable(this.info, 0);
        dest.writeString(this.rid);
        dest.writeString(this.unit);
        dest.writeParcelable(this.device, 0);
    }

    public static final Parcelable.Creator<DataSource> CREATOR = new Parcelable.Creator<DataSource>() {
        @Override
        public DataSource createFromParcel(Parcel source) {
            return new DataSource(source);
        }

        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
    };
}
