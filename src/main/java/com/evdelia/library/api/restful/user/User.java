/*
 * Models a user account that Android can pass between components as a Parcel, with Lombok
 * supplying accessors and a no-arg constructor. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order, since a Parcel holds no field names. The JSON meta
 * value travels as a Gson string.
 */
package com.evdelia.library.api.restful.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.ServiceGenerator;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class User implements Parcelable {

    private Boolean activated;
    public String email;
    public String Firstname;
    public String Lastname;
    public String fullName;
    private String id;
    private String rid;
    private JsonElement meta;
    public String phoneNumber;
    private String userName;
    /**
     * Both lists start non-null because the Parcel constructor reads groups and permissions into
     * these existing lists rather than creating new ones.
     */
    private List<String> groups = new ArrayList<String>();
    private List<Permission> permissions = new ArrayList<Permission>();
    private String password;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used instead of a primitive write so a null Boolean survives the round
        // trip.
        dest.writeValue(activated);
        dest.writeString(email);
        dest.writeString(Firstname);
        dest.writeString(Lastname);
        dest.writeString(fullName);
        dest.writeString(id);
        dest.writeString(rid);

        // meta is stored as its JSON form
        String metaString = ServiceGenerator.getGson().toJson(meta);
        dest.writeString(metaString);

        dest.writeString(phoneNumber);
        dest.writeString(userName);
        dest.writeStringList(groups);
        // Written as a typed list, so it is read back with Permission.CREATOR.
        dest.writeTypedList(permissions);
        dest.writeString(password);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads each field in the order writeToParcel wrote it, so adding or moving a field means
     * changing both methods together.
     */
    private User(Parcel in) {
        activated = (Boolean) in.readValue(Boolean.class.getClassLoader());
        email = in.readString();
        Firstname = in.readString();
        Lastname = in.readString();
        fullName = in.readString();
        id = in.readString();
        rid = in.readString();

        String metaString = in.readString();
        // Gson turns the stored JSON string back into a JsonElement.
        meta = ServiceGenerator.getGson().fromJson(metaString, JsonElement.class);

        phoneNumber = in.readString();
        userName = in.readString();
        in.readStringList(groups);
        in.readTypedList(permissions, Permission.CREATOR);
        password = in.readString();
    }

}
