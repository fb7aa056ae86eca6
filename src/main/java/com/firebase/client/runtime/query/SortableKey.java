/*
 * Pairs a ChildKey with an Index so keys can be sorted by natural ordering. compareTo and
 * compareWith both hand the two keys and their indexes to PathComparator.
 */
package com.firebase.client.runtime.query;

import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.PathComparator;

/**
 * Ordering is delegated to PathComparator using each key's index.
 */
public final class SortableKey implements Comparable<SortableKey> {

  @Override
  public final int compareTo(SortableKey other) {
    return this.compareWith(other);
  }

  public SortableKey(ChildKey key, Index index) {
    this.key = key;
    this.index = index;
  }

  public final int compareWith(SortableKey sk) {
    // The sign of the result follows PathComparator.compare for this key against sk's key.
    return PathComparator.compare(this.key, this.index, sk.key, sk.index);
  }

  public ChildKey key;
  private Index index;
}
