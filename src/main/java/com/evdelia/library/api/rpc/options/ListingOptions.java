/*
 * Holds the filter flags for a listing call, written out by Gson as call options. Only owned and
 * tagged have defaults, true and an empty list. The other flags start null, and under Gson's
 * default settings null fields are left out of the output.
 */
package com.evdelia.library.api.rpc.options;

import com.evdelia.library.api.rpc.request.Call;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListingOptions implements Call.Options {

  private Boolean activated;

  private Boolean aliased;

  private Boolean owned = true;

  /**
   * The Java keyword public can't name a field, so the field is _public and Gson reads and writes
   * it under the key public.
   */
  @SerializedName("public")
  private Boolean _public;

  private List<String> tagged = new ArrayList<String>();

  public Boolean getActivated() {
    return activated;
  }

  public void setActivated(Boolean activated) {
    this.activated = activated;
  }

  public Boolean getAliased() {
    return aliased;
  }

  public void setAliased(Boolean aliased) {
    this.aliased = aliased;
  }

  public Boolean getOwned() {
    return owned;
  }

  public void setOwned(Boolean owned) {
    this.owned = owned;
  }

  public Boolean getPublic() {
    return _public;
  }

  public void setPublic(Boolean aPublic) {
    this._public = aPublic;
  }

  public List<String> getTagged() {
    return tagged;
  }

  public void setTagged(List<String> tagged) {
    this.tagged = tagged;
  }
}
