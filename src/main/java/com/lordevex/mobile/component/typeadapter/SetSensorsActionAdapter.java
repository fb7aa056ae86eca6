/*
 * Maps a set-sensors action to and from JSON: an object with a string id and a set array of
 * strings. A null action is written and read as JSON null. Otherwise writing emits id then the
 * array, and reading rebuilds the list in array order and skips keys it does not know.
 */
package com.lordevex.mobile.component.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lordevex.mobile.component.WaxDeviceRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetSensorsActionAdapter extends TypeAdapter<WaxDeviceRequest.SetSensorsAction> {

    @Override
    public void write(JsonWriter out, WaxDeviceRequest.SetSensorsAction value) throws IOException {
        if (value != null) {
            out.beginObject();
            out.name("id");
            out.value(value.getId());
            out.name("set");
            out.beginArray();
            // getSet() must not be null here, or the loop throws; an empty list writes set as [].
            for (String item: value.getSet()) out.value(item);
            out.endArray();
            out.endObject();
        } else {
            out.nullValue();
        }
    }

    @Override
    public WaxDeviceRequest.SetSensorsAction read(JsonReader in) throws IOException {
        WaxDeviceRequest.SetSensorsAction setSensors;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            setSensors = null;
        } else {
            setSensors = new WaxDeviceRequest.SetSensorsAction();
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "id":
                        setSensors.setId(in.nextString());
                        break;
                    // Each set key builds a new list, so if the key appears twice only the last
                    // array is kept; a null element inside the array throws.
                    case "set":
                        List<String> set = new ArrayList<>();
                        in.beginArray();
                        while (in.hasNext()) {
                            set.add(in.nextString());
                        }
                        in.endArray();
                        setSensors.setSet(set);
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return setSensors;
    }
}
