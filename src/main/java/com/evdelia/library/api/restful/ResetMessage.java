/*
 * Wraps a single email address as a message body, with accessors from Lombok.
 */
package com.evdelia.library.api.restful;

import lombok.Data;

@Data
public class ResetMessage {

    private String email;
}
