/*
 * Describes one share, with its code, usage count, duration, activation lists, free-form JSON
 * metadata and activator, so it can cross Android IPC. writeToParcel and the private constructor
 * encode each field differently: strings and primitives directly, Java serialization for the
 * nested activation lists, and Gson text for meta. All fields move in one fixed order.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.ServiceGenerator;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Share with its code, usage count, duration, activations, metadata and
 * activator.
 * <p>
 * The metadata is parcelled as its JSON text.
 * </p>
 */
@Data
public class Shares implements Parcelable {

    private String code;
    private int count;
    private long duration;
    private ArrayList<List<String>> activated = new ArrayList<>();
    private JsonElement meta;
    private String activator;

    public Shares() {
        // Required empty constructor
    }

    private Shares(Parcel in) {
        code = in.readString();
        count = in.readInt();
        duration = in.readLong();
        // The cast is unchecked and relies on writeToParcel having written an ArrayList of lists
        // here, so every inner list must itself be serializable.
        activated = (ArrayList<List<String>>) in.readSerializable();
        // meta is rebuilt by parsing the JSON text that writeToParcel produced with
        // ServiceGenerator's Gson.
        meta = ServiceGenerator.getGson().fromJson(in.readString(), JsonElement.class);
        activator = in.readString();
    }

    public static final Creator<Shares> CREATOR = new Creator<Shares>() {
        @Override
        public Shares createFromParcel(Parcel in) {
            return new Shares(in);
        }

        @Override
        public Shares[] newArray(int size) {
            return new Shares[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(count);
        dest.writeLong(duration);
        dest.writeSerializable(activated);
        dest.writeString(ServiceGenerator.getGson().toJson(meta));
        dest.writeString(activator);
    }
}
