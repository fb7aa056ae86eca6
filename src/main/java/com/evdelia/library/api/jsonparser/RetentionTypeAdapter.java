package com.evdelia.library.api.jsonparser;

import android.text.TextUtils;

import com.evdelia.library.api.common.Retention;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

/**
 * Uses the same scheme as LimitsTypeAdapter for the count and duration fields.
 */
public class RetentionTypeAdapter extends TypeAdapter<Retention> {

    /**
     * Writes one JSON value (an array, object, string, number, boolean or
     * null) for {@code value}.
     *
     * @param out
     * @param value the Java object to write. May be null.
     */
    @Override
    public void write(JsonWriter out, Retention value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null or empty fields are omitted. An all-digit value such as "30" is written as the
        // number 30, while "-1" stays a string.
        if (!TextUtils.isEmpty(value.getCount())) {
            out.name("count");
            if (TextUtils.isDigitsOnly(value.getCount())) {
                out.value(Long.parseLong(value.getCount()));
            } else {
                out.value(value.getCount());
            }
        }

        if (!TextUtils.isEmpty(value.getDuration())) {
            out.name("duration");
            if (TextUtils.isDigitsOnly(value.getDuration())) {
                out.value(Long.parseLong(value.getDuration()));
            } else {
                out.value(value.getDuration());
            }
        }

        out.endObject();
    }

    /**
     * Reads one JSON value (an array, object, string, number, boolean or null)
     * and converts it to a Java object. Returns the converted object.
     *
     * @param in
     * @return the converted Java object. May be null.
     */
    @Override
    public Retention read(JsonReader in) throws IOException {
        Retention instance = null;
        final JsonToken jsonToken = in.peek();
        // A JSON null is consumed and returned as null rather than an empty Retention.
        if (JsonToken.NULL == jsonToken) {
            in.nextNull();
            return null;
        }
        instance = new Retention();
        in.beginObject();
        while (in.hasNext()) {
            // Strings and numbers both come back as strings. Unknown names are skipped whatever
            // their value.
            String name = in.nextName();
            switch (name) {

                case "count":
                    instance.setCount(in.nextString());
                    break;
                case "duration":
                    instance.setDuration(in.nextString());
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return instance;
    }

}
