/*
 * Holds one portal's name, identifiers, owner email, description and device list. Gson fills it
 * from JSON, and Android passes it between components as a Parcel. The Parcel constructor and
 * writeToParcel must agree on field order.
 */
package com.evdelia.library.api.restful;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PortalTag implements Parcelable {

    private String name;
    private String domain;
    private String key;
    private String rid;
    private String role;
    /**
     * SerializedName fixes the JSON keys, so the Java field names need not match the wire format.
     */
    @SerializedName(value = "PortalName")
    private String portalName;
    @SerializedName(value = "PortalID")
    private String portalId;
    @SerializedName(value = "PortalRID")
    private String portalRid;
    @SerializedName(value = "UserEmail")
    private String userEmail;
    @SerializedName(value = "Description")
    private String description;
    /**
     * Starts as an empty list, so the Parcel constructor's readStringList call has a non-null list
     * to fill. Gson output lacking the key also keeps this empty list, because the no-argument
     * constructor runs the initializer.
     */
    @SerializedName(value = "Devices")
    private List<String> devices = new ArrayList<>();

    public PortalTag() {
    }

    private PortalTag(Parcel in) {
        name = in.readString();
        domain = in.readString();
        key = in.readString();
        rid = in.readString();
        role = in.readString();
        portalName = in.readString();
        portalId = in.readString();
        portalRid = in.readString();
        userEmail = in.readString();
        description = in.readString();
        // Fills the existing devices list rather than creating one, so it relies on the field
        // initializer having run.
        in.readStringList(devices);
    }

    public static final Creator<PortalTag> CREATOR = new Creator<PortalTag>() {
        @Override
        public PortalTag createFromParcel(Parcel in) {
            return new PortalTag(in);
        }

        @Override
        public PortalTag[] newArray(int size) {
            return new PortalTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(domain);
        dest.writeString(key);
        dest.writeString(rid);
        dest.writeString(role);
        dest.writeString(portalName);
        dest.writeString(portalId);
        dest.writeString(portalRid);
        dest.writeString(userEmail);
        dest.writeString(description);
        // Stays last to match the read order in the Parcel constructor.
        dest.writeStringList(devices);
    }
}
