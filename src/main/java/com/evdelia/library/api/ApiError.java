/*
 * Error body holding a numeric code and a message; Lombok's @Data generates the accessors.
 */
package com.evdelia.library.api;

import lombok.Data;

@Data
public class ApiError {
	private int code;
	private String error;
}
