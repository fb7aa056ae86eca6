/*
 * Holds an alert setup, a list of configuration strings and a list of contacts, and moves it
 * across Android Parcels. A parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle rid, cfg and who in the same order, and CREATOR sends reads to that
 * constructor. copyUsingParcel uses the same round trip to build a deep copy. Lombok's @Data
 * supplies the accessors, equals and hashCode.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class WaxAlertConfig implements Parcelable {
    public static final String CONFIG_SYSTEM_LOST_COMMUNICATION = "systemLostConnect";
    public static final String CONFIG_VALVE_CYCLE_ERROR = "valveCycleError";
    public static final String CONFIG_VALVE_LOW_BATTERY = "valveLowBatt";
    public static final String CONFIG_SENSOR_LOW_BATTERY = "sensorLowBatt";
    public static final String CONFIG_SENSOR_CONNECTIVITY = "sensorConn";
    public static final String CONFIG_VALVE_CONNECTIVITY = "valveConn";
    public static final String CONFIG_LEAK = "leak";

    @Expose(serialize = false, deserialize = false)
    private String rid;
    /**
     * Both lists start empty, so a config built with the no-argument constructor can be searched
     * by findContactForEmail without a null check; a parcel that held null lists restores them as
     * null.
     */
    private List<String> cfg = new ArrayList<String>();
    private List<WaxAlertContact> who = new ArrayList<WaxAlertContact>();

    public WaxAlertConfig(){

    }

    protected WaxAlertConfig(Parcel in) {
        rid = in.readString();
        cfg = in.createStringArrayList();
        who = in.createTypedArrayList(WaxAlertContact.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeStringList(cfg);
        dest.writeTypedList(who);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaxAlertConfig> CREATOR = new Creator<WaxAlertConfig>() {
        @Override
        public WaxAlertConfig createFromParcel(Parcel in) {
            return new WaxAlertConfig(in);
        }

        @Override
        public WaxAlertConfig[] newArray(int size) {
            return new WaxAlertConfig[size];
        }
    };

    /**
     * Every contact is rebuilt from the parcel, so the copy shares no list or contact object with
     * this one. setDataPosition(0) is required because writing leaves the position at the end. The
     * parcel is recycled only after createFromParcel has read everything into the new object.
     */
    public WaxAlertConfig copyUsingParcel(){
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, this.describeContents());
        parcel.setDataPosition(0);
        WaxAlertConfig copy = WaxAlertConfig.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Returns the first contact whose email matches exactly, case included, or null if none does.
     * email must not be null; contacts without an email never match.
     */
    public WaxAlertContact findContactForEmail(String email) {
        for( WaxAlertContact contact : who ) {
            if(email.equals(contact.email))
                return contact;
        }
        return null;
    }

}
