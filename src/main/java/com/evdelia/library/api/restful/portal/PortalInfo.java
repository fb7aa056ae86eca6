/*
 * Parcelable data holder for a portal's details: per-key alias lists, basic info, a description
 * resource, shares, subscribers, two tag lists and a key. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. CREATOR is how Android, or Portal's
 * readParcelable call, rebuilds an instance.
 */
package com.evdelia.library.api.restful.portal;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.common.Basic;
import com.evdelia.library.api.common.ClientResource;
import com.evdelia.library.api.common.Shares;
import com.evdelia.library.api.common.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class PortalInfo implements Parcelable {
    private HashMap<String, List<String>> aliases = new HashMap<>();
    private Basic basic;
    private ClientResource description;
    private List<Shares> shares = new ArrayList<>();
    private List<Subscriber> subscribers = new ArrayList<>();
    private List<String> tagged = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private String key;

    public PortalInfo() {}

    private PortalInfo(Parcel in) {
        // The whole map travels as one Serializable, so this cast is unchecked. Every value list
        // must itself be serializable for the write to succeed.
        aliases = (HashMap<String, List<String>>) in.readSerializable();
        basic = in.readParcelable(Basic.class.getClassLoader());
        description = in.readParcelable(ClientResource.class.getClassLoader());
        // Typed lists carry no class names, so elements come back as exactly Shares or Subscriber
        // through their CREATORs. They are read into the lists that the field initializers
        // created.
        in.readTypedList(shares, Shares.CREATOR);
        in.readTypedList(subscribers, Subscriber.CREATOR);
        in.readStringList(tagged);
        in.readStringList(tags);
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(aliases);
        dest.writeParcelable(basic, 0);
        dest.writeParcelable(description, 0);
        dest.writeTypedList(shares);
        dest.writeTypedList(subscribers);
        dest.writeStringList(tagged);
        dest.writeStringList(tags);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PortalInfo> CREATOR = new Creator<PortalInfo>() {
        @Override
        public PortalInfo createFromParcel(Parcel in) {
            return new PortalInfo(in);
        }

        @Override
        public PortalInfo[] newArray(int size) {
            return new PortalInfo[size];
        }
    };
}
