/*
 * Stores one alert recipient with a phone number and an email, each with its own on/off flag, and
 * parcels it field by field in a fixed order that the private Parcel constructor mirrors.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class WaxAlertContact implements Parcelable {
    public String name;
    public String sms;
    public boolean smsEnabled;
    public String email;
    public boolean emailEnabled;

    public WaxAlertContact(){

    }

    private WaxAlertContact(Parcel in) {
        name = in.readString();
        sms = in.readString();
        // Booleans travel as one byte, 1 or 0, and any non-zero byte reads back as true.
        smsEnabled = in.readByte() != 0;
        email = in.readString();
        emailEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sms);
        dest.writeByte((byte) (smsEnabled ? 1 : 0));
        dest.writeString(email);
        dest.writeByte((byte) (emailEnabled ? 1 : 0));
    }

    public static final Creator<WaxAlertContact> CREATOR = new Creator<WaxAlertContact>() {
        @Override
        public WaxAlertContact createFromParcel(Parcel in) {
            return new WaxAlertContact(in);
        }

        @Override
        public WaxAlertContact[] newArray(int size) {
            return new WaxAlertContact[size];
        }
    };

    /**
     * Only checks that a number is present: null or "" gives false, while a blank "  " counts as
     * configured. smsEnabled is not consulted.
     */
    public boolean isSmsConfigured(){
        if( sms == null || sms.isEmpty() ){
            return false;
        }
        return true;
    }
}
