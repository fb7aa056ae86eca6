package com.firebase.client.snapshot;

/**
 * A priority: the node by which children are ordered before their keys. Priorities order as
 * none first, then numbers, then strings.
 */
public interface Index extends Node, Comparable<Index> {
}
