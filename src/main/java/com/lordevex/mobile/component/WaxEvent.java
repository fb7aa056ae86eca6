/*
 * Carries one event record (a timestamp, id, type and message) and lets it pass between Android
 * components as a Parcel, with CREATOR rebuilding it through the private constructor.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.Getter;

@Data
public class WaxEvent implements Parcelable {
    public static final Parcelable.Creator<WaxEvent> CREATOR = new Parcelable.Creator<WaxEvent>() {
        @Override
        public WaxEvent createFromParcel(Parcel source) {
            return new WaxEvent(source);
        }

        @Override
        public WaxEvent[] newArray(int size) {
            return new WaxEvent[size];
        }
    };

    /**
     * Kept as a primitive long, so an event built with the no-argument constructor and never given
     * a time holds 0.
     */
    @Getter
    @Expose(serialize = false, deserialize = false)
    private long when;

    private String id;
    private String type;
    private String msg;

    public WaxEvent() { }

    private WaxEvent(Parcel src) {
        this.when = src.readLong();
        this.id = src.readString();
        this.type = src.readString();
        this.msg = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The timestamp goes first and the three strings follow, in the same order the Parcel
        // constructor reads them.
        dest.writeLong(this.when);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.msg);
    }

}
