/*
 * Represents a header entry in a list, holding an id, a name and a type, and can be passed between
 * Android components as a Parcel.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class WaxListHeader implements Parcelable {

    public static final Parcelable.Creator<WaxListHeader> CREATOR = new Parcelable.Creator<WaxListHeader>() {
        @Override
        public WaxListHeader createFromParcel(Parcel source) {
            return new WaxListHeader(source);
        }

        @Override
        public WaxListHeader[] newArray(int size) {
            return new WaxListHeader[size];
        }
    };
    private String id;
    private String name;
    private String type;

    public WaxListHeader(String id, String name) {
        this.id = id;
        this.name = name;
        // The public constructor always fixes type to "header"; only the Parcel constructor can
        // restore a different stored value.
        this.type = "header";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    /**
     * Reads id, name and type in the same order writeToParcel wrote them.
     */
    protected WaxListHeader(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

}
