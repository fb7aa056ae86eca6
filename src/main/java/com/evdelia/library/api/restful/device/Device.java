/*
 * Holds one device record for passing between Android components: its data-source ids, a nested
 * DeviceInfo, member permissions, and model, rid, sn, type and vendor strings. The Parcel
 * constructor and writeToParcel must handle the fields in the same order. Devices sort by the name
 * in their info's description.
 */
package com.evdelia.library.api.restful.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.restful.user.Permission;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Device implements Parcelable, Comparable<Device> {

    @Getter
    private List<String> dataSources = new ArrayList<>();

    @Getter
    private DeviceInfo info;

    @Getter
    private List<Permission> members = new ArrayList<>();

    @Getter
    private String model;

    @Getter
    private String rid;

    @Getter
    private String sn;

    @Getter
    private String type;

    @Getter
    private String vendor;


    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * mirrored on the other, or every later field is read from the wrong bytes.
     */
    protected Device(Parcel in) {
        dataSources = in.createStringArrayList();
        info = in.readParcelable(DeviceInfo.class.getClassLoader());
        members = in.createTypedArrayList(Permission.CREATOR);
        model = in.readString();
        rid = in.readString();
        sn = in.readString();
        type = in.readString();
        vendor = in.readString();
    }

    @Override
    public int compareTo(Device device) {
        // Sorts alphabetically by info.description.name, using String.compareTo, which is
        // case-sensitive; a null info, description or name on either device throws
        // NullPointerException.
        return this.getInfo().getDescription().getName().compareTo(device.getInfo().getDescription().getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(dataSources);
        // The nested DeviceInfo is written with its class name, so the constructor must read it
        // back with a class loader that can find DeviceInfo.
        dest.writeParcelable(info, 0);
        dest.writeTypedList(members);
        dest.writeString(model);
        dest.writeString(rid);
        dest.writeString(sn);
        dest.writeString(type);
        dest.writeString(vendor);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Device objects and arrays from
     * a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

}
