/*
 * Maps a valve action to and from JSON, for Gson, as an object with two string fields, id and
 * action. A null action is written as JSON null and read back as null; any other value becomes an
 * object with id first, then action.
 */
package com.lordevex.mobile.component.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lordevex.mobile.component.WaxDeviceRequest;

import java.io.IOException;

public class ValveActionAdapter extends TypeAdapter<WaxDeviceRequest.ValveAction> {

    @Override
    public void write(JsonWriter out, WaxDeviceRequest.ValveAction value) throws IOException {
        if (value != null) {
            out.beginObject();
            out.name("id");
            out.value(value.getId());
            out.name("action");
            out.value(value.getAction());
            out.endObject();
        } else {
            out.nullValue();
        }
    }

    /**
     * nextString accepts a string or a number token, returning a number as its text. A JSON null
     * or a nested value under id or action throws, while unrecognised keys are skipped.
     */
    @Override
    public WaxDeviceRequest.ValveAction read(JsonReader in) throws IOException {
        WaxDeviceRequest.ValveAction action;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            action = null;
        } else {
            action = new WaxDeviceRequest.ValveAction();
            in.beginObject();
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case "id":
                        action.setId(in.nextString());
                        break;
                    case "action":
                        action.setAction(in.nextString());
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return action;
    }
}
