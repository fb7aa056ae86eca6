package com.firebase.client.runtime;

import com.firebase.client.core.Path2;
import com.firebase.client.core.Snapshot;

/**
 * Plain mutable holder. Both fields stay null until assigned.
 */
public final class ClientState {

  public Snapshot config;
  public Path2 store;
}
