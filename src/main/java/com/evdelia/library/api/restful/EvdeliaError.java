/*
 * Holds lists of error and notice strings and lets Android pass them between components as a
 * Parcelable.
 */
package com.evdelia.library.api.restful;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

@Data
public class EvdeliaError implements Parcelable {

    public EvdeliaError() {
    }

    /**
     * Java runs the field initializers before this body even though they appear below it, so both
     * lists exist when readStringList fills them. The lists are read in the same order
     * writeToParcel writes them, errors before notices.
     */
    private EvdeliaError(Parcel in) {
        in.readStringList(this.errors);
        in.readStringList(this.notices);
    }

    private ArrayList<String> errors = new ArrayList<>();
    private ArrayList<String> notices = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.errors);
        dest.writeStringList(this.notices);
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<EvdeliaError> CREATOR = new Creator<EvdeliaError>() {
        @Override
        public final EvdeliaError createFromParcel(Parcel source) {
            return new EvdeliaError(source);
        }

        @Override
        public final EvdeliaError[] newArray(int size) {
            return new EvdeliaError[size];
        }
    };
}
