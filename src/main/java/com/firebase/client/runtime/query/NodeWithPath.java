/*
 * Mutable pairing of a Node with a Path, both held as public fields.
 */
package com.firebase.client.runtime.query;

import com.firebase.client.core.Path;
import com.firebase.client.snapshot.Node;

public final class NodeWithPath {

  public Node node;
  public Path path;

  public NodeWithPath(Node node, Path path) {
    this.node = node;
    this.path = path;
  }

}
