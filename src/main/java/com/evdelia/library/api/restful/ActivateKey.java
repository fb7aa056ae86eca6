/*
 * Holds one key string that Gson maps to and from the JSON name activationRegkey.
 */
package com.evdelia.library.api.restful;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ActivateKey {
    @SerializedName("activationRegkey")
    private String key;
}
