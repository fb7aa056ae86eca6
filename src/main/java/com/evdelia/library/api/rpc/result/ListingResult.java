/*
 * Carries the listed client rids in a list that starts empty rather than null.
 */
package com.evdelia.library.api.rpc.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a listing call: the rids of each listed type.
 */
public class ListingResult {

  private List<String> client = new ArrayList<String>();

  public List<String> getClient() {
    return client;
  }
}
