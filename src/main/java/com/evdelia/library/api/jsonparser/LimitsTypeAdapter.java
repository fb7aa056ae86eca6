/*
 * Converts a Limits object to and from a flat JSON object of fourteen named fields, using Gson's
 * streaming reader and writer. write emits each non-empty field under its JSON name, in one fixed
 * order. It writes digit-only strings as JSON numbers and all other text as JSON strings. read
 * accepts a JSON object or a JSON null and reads every value as a string, so numbers and strings
 * both reach the same string setters. A value such as "250" therefore goes out as the number 250
 * and comes back as the string "250".
 */
package com.evdelia.library.api.jsonparser;

import android.text.TextUtils;

import com.evdelia.library.api.common.Limits;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public class LimitsTypeAdapter extends TypeAdapter<Limits> {

    /**
     * Writes one JSON value (an array, object, string, number, boolean or
     * null) for {@code value}.
     *
     * @param out
     * @param value the Java object to write. May be null.
     */
    public void write(JsonWriter out, Limits value) throws IOException {
        // A null Limits becomes a JSON null rather than an empty object, and read turns that JSON
        // null back into a null Limits.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // TextUtils.isEmpty is true for both null and "", so an unset field leaves out its name as
        // well as its value; each block below repeats this pattern for one field.
        if (!TextUtils.isEmpty(value.getClient())) {
            out.name("client");
            // isDigitsOnly passes only strings made entirely of digits, so "250" and "007" are
            // written as the numbers 250 and 7, while "-5", "1.5" or "10 MB" stay JSON strings.
            if (TextUtils.isDigitsOnly(value.getClient())) {
                // A digit string above Long.MAX_VALUE, such as "9223372036854775808", makes
                // Long.parseLong throw NumberFormatException after the name has already been
                // written.
                out.value(Long.parseLong(value.getClient()));
            } else {
                out.value(value.getClient());
            }
        }

        if (!TextUtils.isEmpty(value.getDataport())) {
            out.name("dataport");
            if (TextUtils.isDigitsOnly(value.getDataport())) {
                out.value(Long.parseLong(value.getDataport()));
            } else {
                out.value(value.getDataport());
            }
        }

        if (!TextUtils.isEmpty(value.getDatarule())) {
            out.name("datarule");
            if (TextUtils.isDigitsOnly(value.getDatarule())) {
                out.value(Long.parseLong(value.getDatarule()));
            } else {
                out.value(value.getDatarule());
            }
        }

        if (!TextUtils.isEmpty(value.getDisk())) {
            out.name("disk");
            if (TextUtils.isDigitsOnly(value.getDisk())) {
                out.value(Long.parseLong(value.getDisk()));
            } else {
                out.value(value.getDisk());
            }
        }

        if (!TextUtils.isEmpty(value.getDispatch())) {
            out.name("dispatch");
            if (TextUtils.isDigitsOnly(value.getDispatch())) {
                out.value(Long.parseLong(value.getDispatch()));
            } else {
                out.value(value.getDispatch());
            }
        }

        if (!TextUtils.isEmpty(value.getEmail())) {
            out.name("email");
            if (TextUtils.isDigitsOnly(value.getEmail())) {
                out.value(Long.parseLong(value.getEmail()));
            } else {
                out.value(value.getEmail());
            }
        }

        if (!TextUtils.isEmpty(value.getEmail_bucket())) {
            out.name("email_bucket");
            if (TextUtils.isDigitsOnly(value.getEmail_bucket())) {
                out.value(Long.parseLong(value.getEmail_bucket()));
            } else {
                out.value(value.getEmail_bucket());
            }
        }

        if (!TextUtils.isEmpty(value.getHttp())) {
            out.name("http");
            if (TextUtils.isDigitsOnly(value.getHttp())) {
                out.value(Long.parseLong(value.getHttp()));
            } else {
                out.value(value.getHttp());
            }
        }

        if (!TextUtils.isEmpty(value.getHttp_bucket())) {
            out.name("http_bucket");
            if (TextUtils.isDigitsOnly(value.getHttp_bucket())) {
                out.value(Long.parseLong(value.getHttp_bucket()));
            } else {
                out.value(value.getHttp_bucket());
            }
        }

        if (!TextUtils.isEmpty(value.getShare())) {
            out.name("share");
            if (TextUtils.isDigitsOnly(value.getShare())) {
                out.value(Long.parseLong(value.getShare()));
            } else {
                out.value(value.getShare());
            }
        }

        if (!TextUtils.isEmpty(value.getSms())) {
            out.name("sms");
            if (TextUtils.isDigitsOnly(value.getSms())) {
                out.value(Long.parseLong(value.getSms()));
            } else {
                out.value(value.getSms());
            }
        }

        if (!TextUtils.isEmpty(value.getSms_bucket())) {
            out.name("sms_bucket");
            if (TextUtils.isDigitsOnly(value.getSms_bucket())) {
                out.value(Long.parseLong(value.getSms_bucket()));
            } else {
                out.value(value.getSms_bucket());
            }
        }

        if (!TextUtils.isEmpty(value.getXmpp())) {
            out.name("xmpp");
            if (TextUtils.isDigitsOnly(value.getXmpp())) {
                out.value(Long.parseLong(value.getXmpp()));
            } else {
                out.value(value.getXmpp());
            }
        }

        if (!TextUtils.isEmpty(value.getXmpp_bucket())) {
            out.name("xmpp_bucket");
            if (TextUtils.isDigitsOnly(value.getXmpp_bucket())) {
                out.value(Long.parseLong(value.getXmpp_bucket()));
            } else {
                out.value(value.getXmpp_bucket());
            }
        }

        // The object is closed even when every field was empty, which gives {}.
        out.endObject();
    }

    /**
     * Reads one JSON value (an array, object, string, number, boolean or null)
     * and converts it to a Java object. Returns the converted object.
     *
     * @param in
     * @return the converted Java object. May be null.
     */
    public Limits read(JsonReader in) throws IOException {
        Limits instance = null;
        final JsonToken jsonToken = in.peek();
        // peek lets a JSON null be consumed and returned as a null Limits without opening an
        // object; any other token that is not an object makes beginObject throw.
        if (JsonToken.NULL == jsonToken) {
            in.nextNull();
            return null;
        }
        instance = new Limits();
        in.beginObject();
        while (in.hasNext()) {
            // nextString returns JSON numbers as their text, so {"disk":250} sets disk to "250"; a
            // null, boolean, object or array under a known name makes it throw
            // IllegalStateException. A name that appears twice calls its setter twice, so the
            // later value is set last.
            switch (in.nextName()) {

                case "client":
                    instance.setClient(in.nextString());
                    break;
                case "dataport":
                    instance.setDataport(in.nextString());
                    break;
                case "datarule":
                    instance.setDatarule(in.nextString());
                    break;
                case "disk":
                    instance.setDisk(in.nextString());
                    break;
                case "dispatch":
                    instance.setDispatch(in.nextString());
                    break;
                case "email":
                    instance.setEmail(in.nextString());
                    break;
                case "email_bucket":
                    instance.setEmail_bucket(in.nextString());
                    break;
                case "http":
                    instance.setHttp(in.nextString());
                    break;
                case "http_bucket":
                    instance.setHttp_bucket(in.nextString());
                    break;
                case "share":
                    instance.setShare(in.nextString());
                    break;
                case "sms":
                    instance.setSms(in.nextString());
                    break;
                case "sms_bucket":
                    instance.setSms_bucket(in.nextString());
                    break;
                case "xmpp":
                    instance.setXmpp(in.nextString());
                    break;
                case "xmpp_bucket":
                    instance.setXmpp_bucket(in.nextString());
                    break;
                // Unknown names are also consumed with nextString, so their values must be strings
                // or numbers for reading to go on to the next name.
                default:
                    in.nextString();
                    break;
            }
        }
        // Fields missing from the JSON keep whatever value a new Limits starts with.
        in.endObject();
        return instance;
    }

}
