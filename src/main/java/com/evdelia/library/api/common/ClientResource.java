/*
 * Parcelable client resource whose meta is an arbitrary JSON tree. meta is written to the parcel
 * as JSON text and parsed back on read, while the other fields are parceled directly in one fixed
 * order.
 */
package com.evdelia.library.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.ServiceGenerator;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import lombok.Data;

@Data
public class ClientResource implements Parcelable {

    private Limits limits;
    private Boolean locked;
    private JsonElement meta;
    private String name;
    /**
     * Maps the JSON key public, which is a Java keyword, onto _public.
     */
    @SerializedName("public")
    private Boolean _public;

    /** Creates a new {@link ClientResource} object. */
    public ClientResource() {}

    private ClientResource(Parcel in) {
        limits = in.readParcelable(Limits.class.getClassLoader());
        locked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // meta is parsed with a plain Gson, while writeToParcel serializes it with
        // ServiceGenerator's configured Gson.
        meta = new Gson().fromJson(in.readString(), JsonElement.class);
        name = in.readString();
        _public = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    protected boolean canEqual(Object o) {
        return o instanceof ClientResource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(limits, 0);
        // writeValue and readValue keep a null Boolean as null, which a primitive boolean write
        // could not.
        out.writeValue(locked);
        out.writeString(ServiceGenerator.getGson().toJson(meta));
        out.writeString(name);
        out.writeValue(_public);
    }

    public static final Parcelable.Creator<ClientResource> CREATOR = new Parcelable.Creator<ClientResource>() {
        public ClientResource createFromParcel(Parcel in) {
            return new ClientResource(in);
        }

        public ClientResource[] newArray(int size) {
            return new ClientResource[size];
        }
    };

}
