/*
 * Pairs a cik and an rid string, with accessors generated by Lombok @Data.
 */
package com.evdelia.library.api.restful;

import lombok.Data;

@Data
public class DeviceMessage {
    private String cik;
    private String rid;
}
