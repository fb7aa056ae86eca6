/*
 * Carries a path and its write id together; both fields can be reassigned after construction, and
 * equality is by identity.
 */
package com.firebase.client.runtime.query;

import com.firebase.client.core.Path;

/**
 * Plain mutable holder pairing a path with the id of the write at it.
 */
public final class PathWithWriteId {
  public Path path;
  public long writeId;

  public PathWithWriteId(Path path, long writeId) {
    this.path = path;
    this.writeId = writeId;
  }

}
