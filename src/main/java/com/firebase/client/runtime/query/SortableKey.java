package com.firebase.client.runtime.query;

import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.PathComparator;

/**
 * Ordering is delegated to PathComparator using each key's index. compareTo casts, so comparing
 * against another type throws ClassCastException.
 */
public final class SortableKey implements Comparable {

  @Override
  public final int compareTo(Object other) {
    return this.compareWith((SortableKey) other);
  }

  public SortableKey(ChildKey key, Index index) {
    this.point = key;
    this.type = index;
  }

  public final int compareWith(SortableKey sk) {
    return PathComparator.compare(this.point, this.type, sk.point, sk.type);
  }

  public ChildKey point;
  private Index type;
}
