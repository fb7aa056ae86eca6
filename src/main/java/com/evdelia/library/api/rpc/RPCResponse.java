/*
 * Holds one RPC reply: its id, a status such as the two constants below, a typed result, and an
 * Error with code, message and context.
 */
package com.evdelia.library.api.rpc;

import lombok.Data;

@Data
public class RPCResponse<T> {

    public static final String STATUS_OK = "ok";
    public static final String STATUS_INVALID = "invalid";

    private String id;
    private String status;
    private T result;
    private Error error;

    @Data
    public static class Error {
        private Integer code;
        private String message;
        private String context;
    }

}
