/*
 * Groups rid, domain, role, name and token strings, with Lombok @Data generating the accessors.
 */
package com.evdelia.library.api.restful;

import lombok.Data;

@Data
public class Domain {
    private String rid;
    private String domain;
    private String role;
    private String name;
    private String token;
}
