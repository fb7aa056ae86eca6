/*
 * Carries portal_rid plus vendor, model, serialnumber, name, timezone and location strings for a
 * new device; Lombok @Data generates the accessors.
 */
package com.evdelia.library.api.restful;

import lombok.Data;

@Data
public class NewDeviceInfo {
    private String portal_rid;
    private String vendor;
    private String model;
    private String serialnumber;
    private String name;
    private String timezone;
    private String location;
}
