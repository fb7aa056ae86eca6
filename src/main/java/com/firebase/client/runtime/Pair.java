/*
 * Holds two values of the same type and defines no equality or hashing of its own, so pairs
 * compare by identity.
 */
package com.firebase.client.runtime;

/**
 * Both values share one type. The fields are public and mutable.
 */
public final class Pair<T> {

  public Pair(T first, T second) {
    this.first = first;
    this.second = second;
  }

  public T first;
  public T second;

}
