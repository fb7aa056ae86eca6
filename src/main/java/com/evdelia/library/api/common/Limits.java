/*
 * Holds fourteen named resource limits as strings, each starting at DEFAULT_VALUE, with Lombok
 * generating accessors, equals, hashCode and toString. JSON conversion goes through
 * LimitsTypeAdapter. For Android IPC, writeToParcel and the private Parcel constructor must move
 * the fields in the same order.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.jsonparser.LimitsTypeAdapter;
import com.google.gson.annotations.JsonAdapter;

import lombok.Data;

/**
 * Resource limits. Every field defaults to {@link #DEFAULT_VALUE}.
 */
@Data
@JsonAdapter(LimitsTypeAdapter.class)
public class Limits implements Parcelable {

    /**
     * Sentinel string placed in every field of a new Limits, and parcelled like any other value.
     */
    public static final String DEFAULT_VALUE = "inherit";

    private String client = DEFAULT_VALUE;
    private String dataport = DEFAULT_VALUE;
    private String datarule = DEFAULT_VALUE;
    private String disk = DEFAULT_VALUE;
    private String dispatch = DEFAULT_VALUE;
    private String email = DEFAULT_VALUE;
    private String email_bucket = DEFAULT_VALUE;
    private String http = DEFAULT_VALUE;
    private String http_bucket = DEFAULT_VALUE;
    private String share = DEFAULT_VALUE;
    private String sms = DEFAULT_VALUE;
    private String sms_bucket = DEFAULT_VALUE;
    private String xmpp = DEFAULT_VALUE;
    private String xmpp_bucket = DEFAULT_VALUE;

    public Limits() {
        // Required empty constructor
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field on one side only would shift every later value into the wrong field.
     * Values read here replace the field defaults, so a null that was written comes back as null.
     */
    private Limits(Parcel in) {
        client = in.readString();
        dataport = in.readString();
        datarule = in.readString();
        disk = in.readString();
        dispatch = in.readString();
        email = in.readString();
        email_bucket = in.readString();
        http = in.readString();
        http_bucket = in.readString();
        share = in.readString();
        sms = in.readString();
        sms_bucket = in.readString();
        xmpp = in.readString();
        xmpp_bucket = in.readString();
    }

    public static final Creator<Limits> CREATOR = new Creator<Limits>() {
        @Override
        public Limits createFromParcel(Parcel in) {
            return new Limits(in);
        }

        @Override
        public Limits[] newArray(int size) {
            return new Limits[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(client);
        dest.writeString(dataport);
        dest.writeString(datarule);
        dest.writeString(disk);
        dest.writeString(dispatch);
        dest.writeString(email);
        dest.writeString(email_bucket);
        dest.writeString(http);
        dest.writeString(http_bucket);
        dest.writeString(share);
        dest.writeString(sms);
        dest.writeString(sms_bucket);
        dest.writeString(xmpp);
        dest.writeString(xmpp_bucket);
    }
}
