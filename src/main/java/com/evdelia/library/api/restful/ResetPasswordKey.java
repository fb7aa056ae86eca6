/*
 * Pairs a key with a new password, serialized by Gson under the JSON keys named in the
 * annotations.
 */
package com.evdelia.library.api.restful;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class ResetPasswordKey {
    @SerializedName(value = "resetPasswordRegkey")
    private String key;

    @SerializedName(value = "newPassword")
    private String newPassword;
}
