/*
 * Carries four lists of strings, one per resource kind, each starting empty, and parcels them as
 * string lists in a fixed order.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Subscriber lists for client, dataport, datarule and dispatch resources.
 */
@Data
public class Subscriber implements Parcelable {

    private List<String> client = new ArrayList<>();
    private List<String> dataport = new ArrayList<>();
    private List<String> datarule = new ArrayList<>();
    private List<String> dispatch = new ArrayList<>();

    public Subscriber() {
        // Required empty constructor
    }

    /**
     * readStringList fills an existing list rather than returning a new one. This works because
     * the field initializers have already created the empty lists before this body runs. The read
     * order must match writeToParcel.
     */
    private Subscriber(Parcel in) {
        in.readStringList(client);
        in.readStringList(dataport);
        in.readStringList(datarule);
        in.readStringList(dispatch);
    }

    public static final Creator<Subscriber> CREATOR = new Creator<Subscriber>() {
        @Override
        public Subscriber createFromParcel(Parcel in) {
            return new Subscriber(in);
        }

        @Override
        public Subscriber[] newArray(int size) {
            return new Subscriber[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads in: client, dataport, datarule, dispatch.
        dest.writeStringList(client);
        dest.writeStringList(dataport);
        dest.writeStringList(datarule);
        dest.writeStringList(dispatch);
    }
}
