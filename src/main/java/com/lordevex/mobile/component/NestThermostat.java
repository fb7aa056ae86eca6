/*
 * Holds four string fields and passes them between Android components as a Parcelable; Lombok's
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class NestThermostat implements Parcelable {
    private String id;
    private String name;
    private String hvacMode;
    /**
     * Kept as a String rather than a boolean, so it is parceled with writeString like the other
     * fields and may be null.
     */
    private String isOnline;

    public NestThermostat() {
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them.
     */
    private NestThermostat(Parcel in) {
        id = in.readString();
        name = in.readString();
        hvacMode = in.readString();
        isOnline = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hvacMode);
        dest.writeString(isOnline);
    }

    public static final Creator<NestThermostat> CREATOR = new Creator<NestThermostat>() {
        @Override
        public NestThermostat createFromParcel(Parcel in) {
            return new NestThermostat(in);
        }

        @Override
        public NestThermostat[] newArray(int size) {
            return new NestThermostat[size];
        }
    };
}
