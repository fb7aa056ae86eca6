package com.firebase.client.runtime.query;

import com.firebase.client.core.Path2;

/**
 * Plain mutable holder pairing a path with a timestamp.
 */
public final class PathWithTime {
  public Path2 path;
  public long timestamp;

  public PathWithTime(Path2 path, long timestamp) {
    this.path = path;
    this.timestamp = timestamp;
  }

}
