/*
 * Keeps a retention count and duration as strings that start at DEFAULT_VALUE. It is JSON-mapped
 * through RetentionTypeAdapter and parcelled as two strings in field order.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.jsonparser.RetentionTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

import lombok.Data;

/**
 * Data retention count and duration. Both default to {@link #DEFAULT_VALUE}.
 */
@Data
@JsonAdapter(RetentionTypeAdapter.class)
public class Retention implements Parcelable {

    public static final String DEFAULT_VALUE = "infinity";

    private String count = DEFAULT_VALUE;
    private String duration = DEFAULT_VALUE;

    public Retention() {
        // Required empty constructor
    }

    /**
     * Count is read before duration, matching writeToParcel, and swapping the order on one side
     * alone would exchange the two values.
     */
    private Retention(Parcel in) {
        count = in.readString();
        duration = in.readString();
    }

    /**
     * Lombok skips generating accessors that already exist, so callers get these hand-written
     * getters and setters.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public static final Creator<Retention> CREATOR = new Creator<Retention>() {
        @Override
        public Retention createFromParcel(Parcel in) {
            return new Retention(in);
        }

        @Override
        public Retention[] newArray(int size) {
            return new Retention[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the one the private Parcel constructor reads in.
        dest.writeString(count);
        dest.writeString(duration);
    }
}
