/*
 * Holds name mappings, a GPS map of named doubles and an email, and parcels them in a fixed order
 * that the Parcel constructor and writeToParcel must keep in step. update takes over another
 * instance's values wholesale.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;

@Data
public class WaxCustomInfo implements Parcelable {
    private List<WaxNameMapping> nameMappings;
    private HashMap<String,Double> gps;
    private String email;

    /**
     * Only nameMappings starts non-null; gps and email stay null until they are set or updated.
     */
    public WaxCustomInfo() {
        nameMappings = new ArrayList<WaxNameMapping>();
    }

    /**
     * Copies references, not contents, so afterwards both objects share the same list and map, and
     * a change to one's mappings shows in the other. A null argument leaves everything unchanged,
     * but null fields in a non-null argument overwrite this object's values.
     */
    public void update(WaxCustomInfo waxCustomInfo){
        if( waxCustomInfo != null ){
            this.nameMappings = waxCustomInfo.nameMappings;
            this.gps = waxCustomInfo.gps;
            this.email = waxCustomInfo.email;
        }
    }

    protected WaxCustomInfo(Parcel in) {
        nameMappings = in.createTypedArrayList(WaxNameMapping.CREATOR);
        // The map travels as a Java-serialized object, the cast is unchecked, and a null map comes
        // back as null.
        gps = (HashMap<String, Double>) in.readSerializable();
        email = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(nameMappings);
        dest.writeSerializable(gps);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaxCustomInfo> CREATOR = new Creator<WaxCustomInfo>() {
        @Override
        public WaxCustomInfo createFromParcel(Parcel in) {
            return new WaxCustomInfo(in);
        }

        @Override
        public WaxCustomInfo[] newArray(int size) {
            return new WaxCustomInfo[size];
        }
    };
}
