/*
 * Parcelable holder for four meta fields, with getters, setters, equals, hashCode and toString
 * supplied by @Data.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

/**
 * Represents basic meta fields.
 */
@Data
public class Basic implements Parcelable {

    private int modified;
    private String status;
    private int subscribers;
    private String type;

    /** Creates a new {@link Basic} object. */
    public Basic() {}

    private Basic(Parcel in) {
        modified = in.readInt();
        status = in.readString();
        subscribers = in.readInt();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the private Parcel constructor exactly, because the parcel is
        // read back by position. Changing one side alone scrambles the values.
        out.writeInt(modified);
        out.writeString(status);
        out.writeInt(subscribers);
        out.writeString(type);
    }

    public static final Parcelable.Creator<Basic> CREATOR = new Parcelable.Creator<Basic>() {
        public Basic createFromParcel(Parcel in) {
            return new Basic(in);
        }

        public Basic[] newArray(int size) {
            return new Basic[size];
        }
    };

}
