/*
 * A Parcelable pair of id and name, with accessors, equals, hashCode and toString generated by
 * Lombok's @Data.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class NestStructure implements Parcelable {
    private String id;
    private String name;

    public NestStructure() {
    }

    /**
     * Private so that only CREATOR builds from a parcel; it reads id then name, matching the write
     * order, and a null string comes back as null.
     */
    private NestStructure(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<NestStructure> CREATOR = new Creator<NestStructure>() {
        @Override
        public NestStructure createFromParcel(Parcel in) {
            return new NestStructure(in);
        }

        @Override
        public NestStructure[] newArray(int size) {
            return new NestStructure[size];
        }
    };
}
