/*
 * Holds descriptive data attached to a Device: an alias map, basic and description objects, share
 * and subscriber lists, tag lists and a key. It is rebuilt from a Parcel only by CREATOR, through
 * the private constructor, which reads fields in the same order writeToParcel writes them.
 */
package com.evdelia.library.api.restful.device;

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
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DeviceInfo implements Parcelable {

    @Getter
    private HashMap<String,List<String>> aliases = new HashMap<>();

    @Getter
    private Basic basic;

    @Getter
    private ClientResource description;

    @Getter
    private List<Shares> shares = new ArrayList<>();

    @Getter
    private List<Subscriber> subscribers = new ArrayList<>();

    @Getter
    private List<String> tagged = new ArrayList<>();

    @Getter
    private List<String> tags = new ArrayList<>();

    @Getter
    private String key;


    @SuppressWarnings("unchecked")
    private DeviceInfo(Parcel in) {
        // readSerializable returns a plain Object, and the generic map type is erased at runtime,
        // so this cast is unchecked; that is why the constructor suppresses the warning.
        this.aliases = (HashMap<String, List<String>>) in.readSerializable();
        this.basic = in.readParcelable(Basic.class.getClassLoader());
        this.description = in.readParcelable(ClientResource.class.getClassLoader());
        // readTypedList and readStringList fill existing lists rather than returning new ones.
        // They rely on the field initializers, which run before this constructor body, so the
        // lists are already non-null.
        in.readTypedList(shares, Shares.CREATOR);
        in.readTypedList(subscribers, Subscriber.CREATOR);
        in.readStringList(tagged);
        in.readStringList(tags);
        key = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // aliases goes first as a single Serializable value, matching the readSerializable call at
        // the top of the constructor.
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

    /**
     * Android uses this CREATOR for DeviceInfo. It is the only way to reach the private Parcel
     * constructor, and Device relies on it when reading its nested info.
     */
    @SuppressWarnings("unused")
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

}
