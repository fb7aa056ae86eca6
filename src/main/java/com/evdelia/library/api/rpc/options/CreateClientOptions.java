/*
 * Lets client resource data be passed as call options, with Lombok-generated accessors, equality
 * and toString.
 */
package com.evdelia.library.api.rpc.options;

import com.evdelia.library.api.common.ClientResource;
import com.evdelia.library.api.rpc.request.Call;

import lombok.Data;

@Data
public class CreateClientOptions extends ClientResource implements Call.Options {

}
