package com.evdelia.library.api.restful;

import com.google.gson.a.c_2;

import lombok.Data;

@Data
public class ActivateKey {
    @c_2(a = "activationRegkey")
    private String key;
}
