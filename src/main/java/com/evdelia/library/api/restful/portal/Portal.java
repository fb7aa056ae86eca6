/*
 * Lombok data holder for a portal: its list of device ids, its id, a nested PortalInfo and a plan
 * id. Android can pass it between components by flattening it into a Parcel and rebuilding it
 * through CREATOR.
 */
package com.evdelia.library.api.restful.portal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class Portal implements Parcelable {

    private List<String> devices = new ArrayList<>();
    private String id;
    private PortalInfo info;
    private String planId;

    public Portal() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them. The field initializer has
     * already made devices an empty list, so readStringList fills that list in place.
     */
    private Portal(Parcel in) {
        in.readStringList(devices);
        id = in.readString();
        info = in.readParcelable(PortalInfo.class.getClassLoader());
        planId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(devices);
        dest.writeString(id);
        dest.writeParcelable(info, 0);
        dest.writeString(planId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Portal> CREATOR = new Creator<Portal>() {
        @Override
        public Portal createFromParcel(Parcel in) {
            return new Portal(in);
        }

        @Override
        public Portal[] newArray(int size) {
            return new Portal[size];
        }
    };
}
