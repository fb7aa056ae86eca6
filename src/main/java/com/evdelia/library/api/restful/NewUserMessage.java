/*
 * Carries the details for creating a new user account and lets Android pass them between
 * components as a Parcel. Lombok's @Data supplies the accessors, equals, hashCode and toString.
 */
package com.evdelia.library.api.restful;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class NewUserMessage implements Parcelable {

    private String email;
    private String password;
    private String plan;
    private String first_name;
    private String last_name;

    public NewUserMessage() {
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them. Reordering either
     * side shifts every value into the wrong field.
     */
    private NewUserMessage(Parcel in) {
        email = in.readString();
        password = in.readString();
        plan = in.readString();
        first_name = in.readString();
        last_name = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static field by name to rebuild instances.
     */
    public static final Creator<NewUserMessage> CREATOR = new Creator<NewUserMessage>() {
        @Override
        public NewUserMessage createFromParcel(Parcel in) {
            return new NewUserMessage(in);
        }

        @Override
        public NewUserMessage[] newArray(int size) {
            return new NewUserMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(plan);
        dest.writeString(first_name);
        dest.writeString(last_name);
    }
}
