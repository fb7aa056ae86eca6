/*
 * Parcelable data holder for a user group: four strings and two lists of Permission entries, with
 * Lombok supplying accessors, equality and toString.
 */
package com.evdelia.library.api.restful.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class Group implements Parcelable {

    private String id;
    private String userId;
    private String meta;
    private String name;
    private List<Permission> members = new ArrayList<>();
    private List<Permission> permissions = new ArrayList<>();

    public Group() {}

    /**
     * Mirrors writeToParcel field for field, and reads both lists with Permission.CREATOR. Moving
     * or adding a field means changing both methods together, or later fields are read from the
     * wrong bytes.
     */
    private Group(Parcel in) {
        id = in.readString();
        userId = in.readString();
        meta = in.readString();
        name = in.readString();
        in.readTypedList(members, Permission.CREATOR);
        in.readTypedList(permissions, Permission.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(meta);
        dest.writeString(name);
        dest.writeTypedList(members);
        dest.writeTypedList(permissions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild a Group from a Parcel, or to size arrays when reading typed
     * arrays.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
