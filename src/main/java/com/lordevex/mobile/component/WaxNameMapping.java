/*
 * Carries an id, a name, a type and an integer tested value between Android components by writing
 * them to a Parcel in a fixed order and rebuilding them through CREATOR.
 */
package com.lordevex.mobile.component;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class WaxNameMapping implements Parcelable {

    private String id;
    private String name;
    private String type;
    private int tested;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in the
     * same position in both methods, or every later value is read from the wrong slot.
     */
    private WaxNameMapping(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        tested = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(tested);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<WaxNameMapping> CREATOR = new Creator<WaxNameMapping>() {
        @Override
        public WaxNameMapping createFromParcel(Parcel in) {
            return new WaxNameMapping(in);
        }

        @Override
        public WaxNameMapping[] newArray(int size) {
            return new WaxNameMapping[size];
        }
    };


}
