/*
 * Parcelable pairing of an access string with an Identifier that names the object it applies to;
 * Identifier holds an id and a type string. Permission writes access, then writes the Identifier
 * through writeParcelable. That call records the class, so readParcelable can rebuild it with
 * Identifier's class loader.
 */
package com.evdelia.library.api.restful.user;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class Permission implements Parcelable {

    private String access;
    private Identifier oid;

    public Permission() {}

    private Permission(Parcel in) {
        access = in.readString();
        oid = in.readParcelable(Identifier.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access);
        // The caller's flags are passed on to the nested object, whereas Portal and PortalInfo
        // pass 0 to writeParcelable.
        dest.writeParcelable(oid, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    @Data
    @EqualsAndHashCode
    @ToString
    public static class Identifier implements Parcelable {

        /**
         * Names for the kinds of object an Identifier can point at. The type field is a plain
         * String, so nothing here restricts it to these values.
         */
        public static final String TYPE_GROUP = "Group";
        public static final String TYPE_DEVICE = "Device";
        public static final String TYPE_DATA_SOURCE = "DataSource";
        public static final String TYPE_DOMAIN = "Domain";
        public static final String TYPE_PORTAL = "Portal";
        public static final String TYPE_USER = "User";

        private String id;
        private String type;

        public Identifier() {}

        /**
         * Reads id then type, matching the write order; swapping either side would exchange the
         * two values.
         */
        private Identifier(Parcel in) {
            id = in.readString();
            type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
            @Override
            public Identifier createFromParcel(Parcel in) {
                return new Identifier(in);
            }

            @Override
            public Identifier[] newArray(int size) {
                return new Identifier[size];
            }
        };
    }
}
