/*
 * Holds the metadata of a data source: basic fields, a description, shares, storage figures,
 * subscribers and tags, with Lombok generating accessors, equals and hashCode. It and its nested
 * Storage class are Parcelable, each writing its fields in one fixed order and rebuilding them
 * through a private constructor that reads in that same order.
 */
package com.evdelia.library.api.restful.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdelia.library.api.common.Basic;
import com.evdelia.library.api.common.DataportResource;
import com.evdelia.library.api.common.Shares;
import com.evdelia.library.api.common.Subscriber;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class DataSourceInfo implements Parcelable {

    private Basic basic;
    private DataportResource description;
    /**
     * The list fields start empty rather than null because the Parcel constructor fills them in
     * place with readTypedList and readStringList.
     */
    private List<Shares> shares = new ArrayList<>();
    private Storage storage;
    private List<Subscriber> subscribers = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    public DataSourceInfo() {}

    /**
     * Field initializers run before this body, so the three lists already exist when the reads add
     * into them.
     */
    private DataSourceInfo(Parcel in) {
        this.basic = in.readParcelable(Basic.class.getClassLoader());
        this.description = in.readParcelable(DataportResource.class.getClassLoader());
        in.readTypedList(this.shares, Shares.CREATOR);
        this.storage = in.readParcelable(Storage.class.getClassLoader());
        in.readTypedList(this.subscribers, Subscriber.CREATOR);
        in.readStringList(this.tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the private constructor: basic, description, shares, storage,
        // subscribers, tags.
        dest.writeParcelable(this.basic, 0);
        dest.writeParcelable(this.description, 0);
        dest.writeTypedList(this.shares);
        dest.writeParcelable(this.storage, 0);
        dest.writeTypedList(this.subscribers);
        dest.writeStringList(this.tags);
    }

    public static final Parcelable.Creator<DataSourceInfo> CREATOR = new Parcelable.Creator<DataSourceInfo>() {
        @Override
        public DataSourceInfo createFromParcel(Parcel source) {
            return new DataSourceInfo(source);
        }

        @Override
        public DataSourceInfo[] newArray(int size) {
            return new DataSourceInfo[size];
        }
    };

    /**
     * Holds a count and three long figures, parcelled as one int followed by three longs.
     */
    @Data
    public static class Storage implements Parcelable {
        private int count;
        private long first;
        private long last;
        private long size;

        public Storage() {}

        /**
         * Reads the int and the three longs in the same order writeToParcel writes them.
         */
        private Storage(Parcel in) {
            this.count = in.readInt();
            this.first = in.readLong();
            this.last = in.readLong();
            this.size = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.count);
            dest.writeLong(this.first);
            dest.writeLong(this.last);
            dest.writeLong(this.size);
        }

        public static final Parcelable.Creator<Storage> CREATOR = new Parcelable.Creator<Storage>() {
            @Override
            public Storage createFromParcel(Parcel source) {
                return new Storage(source);
            }

            @Override
            public Storage[] newArray(int size) {
                return new Storage[size];
            }
        };

        /**
         * Lombok's generated equals uses this so that a Storage only equals another Storage.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Storage;
        }
    }
}
