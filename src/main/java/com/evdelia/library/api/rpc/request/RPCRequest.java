/*
 * The constructor derives the auth part from the key; addCall then appends calls in the order
 * given, duplicates included.
 */
package com.evdelia.library.api.rpc.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of an RPC post: the portal's key (CIK) and the calls to run, in order.
 */
public class RPCRequest {

  private final Auth auth;
  private final List<Call> calls = new ArrayList<Call>();

  public RPCRequest(String cik) {
    this.auth = Auth.create(cik);
  }

  public void addCall(Call call) {
    calls.add(call);
  }
}
