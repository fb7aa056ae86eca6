/*
 * Models one device reported by the system, such as a hub, valve or sensor, with battery, signal
 * strength, three state strings and two optional values. temperature and pair_state use null to
 * mean absent, and the is...Supported checks report only whether they are present. The Parcel
 * constructor and writeToParcel share one field order. update refreshes this object from a newer
 * snapshot with the same id.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class WaxDevice implements Parcelable{
    public static final String TYPE_HUB = "gateway";
    public static final String TYPE_VALVE = "valve";
    public static final String TYPE_SENSOR = "sensor";
    public static final String HUB_ID = "gateway";

    private String id = "";
    private String type = "";
    private double battery = 0.0;
    /**
     * Gson reads and writes this field under the JSON key RSSI.
     */
    @SerializedName("RSSI")
    private double rssi = 0.0;
    private Double temperature = null;
    private String state;
    private String primaryState;
    private String secondaryState;
    private Integer pair_state = null;


    /**
     * Support is inferred from presence alone: any non-null pair_state, including 0, counts as
     * supported.
     */
    public boolean isPairStateSupported(){
        if( pair_state == null )
            return false;
        return true;
    }

    public boolean isTemperatureSupported(){
        if( temperature == null )
            return false;
        return true;
    }

    public WaxDevice(){

    }

    protected WaxDevice(Parcel in) {
        id = in.readString();
        type = in.readString();
        battery = in.readDouble();
        rssi = in.readDouble();
        // a presence byte precedes the optional values
        temperature = in.readByte() != 0 ? Double.valueOf(in.readDouble()) : null;
        state = in.readString();
        primaryState = in.readString();
        secondaryState = in.readString();
        pair_state = in.readByte() != 0 ? Integer.valueOf(in.readInt()) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeDouble(battery);
        dest.writeDouble(rssi);
        // The flag byte is written even when the value is absent, so the reader knows whether to
        // consume a following double; dropping it would shift every later field.
        dest.writeByte((byte) (temperature != null ? 1 : 0));
        if( temperature != null )
            dest.writeDouble(temperature);
        dest.writeString(state);
        dest.writeString(primaryState);
        dest.writeString(secondaryState);
        dest.writeByte((byte) (pair_state != null ? 1 : 0));
        if( pair_state != null )
            dest.writeInt(pair_state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaxDevice> CREATOR = new Creator<WaxDevice>() {
        @Override
        public WaxDevice createFromParcel(Parcel in) {
            return new WaxDevice(in);
        }

        @Override
        public WaxDevice[] newArray(int size) {
            return new WaxDevice[size];
        }
    };


    /**
     * The null check must come first, because comparing a null Integer with 1 unboxes it and
     * throws NullPointerException. For example, null gives false, 1 gives true and 2 gives false.
     */
    public boolean inPairingMode(){
        if( pair_state != null && pair_state == 1 )
            return true;
        else
            return false;
    }

    public void update(WaxDevice waxDevice){
        // TextUtils.equals is null-safe, so two null ids match. A device with a different id, for
        // example "v1" against "v2", is ignored and nothing changes.
        if( waxDevice == null || !TextUtils.equals(id,waxDevice.getId()) ){
            return;
        }
        this.id = waxDevice.getId();
        this.type = waxDevice.getType();
        this.battery = waxDevice.getBattery();
        this.rssi = waxDevice.getRssi();
        // Null optional values in the source are copied as null, so a snapshot without a
        // temperature clears the one held here.
        this.temperature = waxDevice.getTemperature();
        this.state = waxDevice.getState();
        this.primaryState = waxDevice.getPrimaryState();
        this.secondaryState = waxDevice.getSecondaryState();
        this.pair_state = waxDevice.getPair_state();
    }
}
