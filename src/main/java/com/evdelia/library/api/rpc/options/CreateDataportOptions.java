/*
 * Dataport resource data usable as call options, adding a visibility field whose default value is
 * "parent".
 */
package com.evdelia.library.api.rpc.options;

import com.evdelia.library.api.common.DataportResource;
import com.evdelia.library.api.rpc.request.Call;

import lombok.Data;

@Data
public class CreateDataportOptions extends DataportResource implements Call.Options {

  private String visibility = "parent";


}
