/*
 * Plain mutable holder that groups a SnapshotHolder and a Path as public fields.
 */
package com.firebase.client.runtime;

import com.firebase.client.core.Path;
import com.firebase.client.core.SnapshotHolder;

public final class ClientState {

  public SnapshotHolder config;
  public Path store;
}
