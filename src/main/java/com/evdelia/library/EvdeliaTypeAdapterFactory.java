/*
 * Offers Gson a factory that never supplies an adapter: create always returns null, which Gson
 * reads as declining the type, so its lookup moves on to other factories.
 */
package com.evdelia.library;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * The library's adapter factory, registered with the shared Gson. The model types that need a
 * custom form name their adapters with @JsonAdapter, so every type is left to Gson's own
 * adapters here.
 */
public class EvdeliaTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return null;
    }
}
