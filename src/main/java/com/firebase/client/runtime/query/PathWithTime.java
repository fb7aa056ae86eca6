package com.firebase.client.runtime.query;

import com.firebase.client.core.Path;

/**
 * Plain mutable holder pairing a path with a timestamp.
 */
public final class PathWithTime {
  public Path path;
  public long timestamp;

  public PathWithTime(Path path, long timestamp) {
    this.path = path;
    this.timestamp = timestamp;
  }

}
