/*
 * Parcelable dataport resource that starts with string format, an empty preprocess list and public
 * set to true. Its fields are parceled in a fixed order, with meta carried as JSON text and
 * preprocess carried through Java serialization.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.ServiceGenerator;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Each resource can use one of the following formats: string, integer, or float.
 */
@Data
public class DataportResource implements Parcelable {

    public static final String FORMAT_TYPE_STRING = "string";
    public static final String FORMAT_TYPE_INTEGER = "integer";
    public static final String FORMAT_TYPE_FLOAT = "float";

    /**
     * These initial values come from the no-arg constructor. The parcel constructor overwrites
     * every field with whatever writeToParcel wrote.
     */
    private String format = FORMAT_TYPE_STRING;
    private JsonElement meta;
    private String name;
    private ArrayList<List<String>> preprocess = new ArrayList<>();
    @SerializedName("public")
    private Boolean _public = true;
    private Retention retention;
    private String subscribe;

    /** Creates a new {@link DataportResource} object. */
    public DataportResource() {}

    private DataportResource(Parcel in) {
        format = in.readString();
        meta = new Gson().fromJson(in.readString(), JsonElement.class);
        name = in.readString();
        // The cast is unchecked: readSerializable returns an Object, so the value must have been
        // written by writeToParcel as this list type.
        preprocess = (ArrayList<List<String>>) in.readSerializable();
        _public = (Boolean) in.readValue(Boolean.class.getClassLoader());
        retention = in.readParcelable(Retention.class.getClassLoader());
        subscribe = in.readString();
    }

    protected boolean canEqual(Object o) {
        return o instanceof DataportResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(format);
        out.writeString(ServiceGenerator.getGson().toJson(meta));
        out.writeString(name);
        // Java serialization needs every inner list to be Serializable too, or writing the parcel
        // fails.
        out.writeSerializable(preprocess);
        out.writeValue(_public);
        // A null retention is written as null and read back as null by readParcelable.
        out.writeParcelable(retention, 0);
        out.writeString(subscribe);
    }

    public static final Parcelable.Creator<DataportResource> CREATOR = new Parcelable.Creator<DataportResource>() {
        public DataportResource createFromParcel(Parcel in) {
            return new DataportResource(in);
        }

        public DataportResource[] newArray(int size) {
            return new DataportResource[size];
        }
    };


}
