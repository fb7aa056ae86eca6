/*
 * Parses slash-separated text into segments and answers prefix, equality and relative-path
 * questions over them. popFront and getParent build paths that share the backing list, while the
 * constructor and child fill fresh lists. No method changes a list once it is filled, so the
 * sharing is never visible.
 */
package com.firebase.client.core;

import com.firebase.client.FirebaseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable view of segments starting at index. popFront shares the list and only moves index, so
 * it copies nothing.
 */
public final class Path {

  /**
   * First segment still in view, from 0 up to segments.size(); a value equal to the size means the
   * empty path.
   */
  private final int index;
  private final List<String> segments;

  /**
   * Drops the shared leading segments: relativeTo(/a, /a/b/c) gives /b/c. Throws if parentPath is
   * not a prefix of childPath.
   */
  public static Path relativeTo(Path parentPath, Path childPath) {
    // Example: with parent /a/b and child /a, the loop steps past a, then meets front b against a
    // null child front and throws.
    while (true) {
      String front = parentPath.getFront();
      String childFront = childPath.getFront();
      if (front == null) {
        // The parent is used up, so whatever remains of the child is the answer; /a relative to /a
        // gives the empty path.
        return childPath;
      } else if (front.equals(childFront)) {
        parentPath = parentPath.popFront();
        childPath = childPath.popFront();
      } else {
        throw new FirebaseException("INTERNAL ERROR: " + childPath + " is not contained in " + parentPath);
      }
    }
  }

  /**
   * Empty segments are dropped, so "/a//b/" gives [a, b] and both "" and "/" give the empty path.
   */
  public Path(String pathString) {
    segments = new ArrayList<String>();
    for(String s : pathString.split("/")) {
      if(s.length() > 0) {
        segments.add(s);
      }
    }
    index = 0;
  }

  private Path(List<String> segments, int index) {
    this.segments = segments;
    this.index = index;
  }

  public Path child(String childPathObj) {
    // Copies only the segments from index on, so the new path starts at 0 and leaves this one
    // unchanged.
    List<String> children = new ArrayList<String>(segments.subList(index, segments.size()));
    // The child text is split the same way, so "b//c" appends b and c, and "" appends nothing.
    for(String s : childPathObj.split("/")) {
      if(s.length() > 0) {
        children.add(s);
      }
    }
    return new Path(children, 0);
  }

  public String toString() {
    // The empty path prints "/", while /a/b prints "/a/b" with no trailing slash.
    if(index>=segments.size()) {
      return "/";
    }
    else {
      StringBuilder sb = new StringBuilder();
      for(int i = index; i < segments.size(); i++) {
        sb.append("/")
            .append(segments.get(i));
      }
      return sb.toString();
    }
  }
  
  public String getFront() {
	  // null marks the end of the path, and relativeTo relies on it to stop.
	  return index >= segments.size() ? null : segments.get(index);
  }

  /**
   * Popping the empty path returns another empty path instead of throwing.
   */
  public Path popFront() {
    int newPos = index;
    if(newPos < segments.size()) {
      newPos++;
    }
    return new Path(segments, newPos);
  }

  /**
   * subList is a view over segments, so the parent shares storage just as popFront does.
   */
  public Path getParent() {
    // Returns null for the empty path; /a/b gives /a, and /a gives the empty path.
    return index >= segments.size() ? null : new Path(segments.subList(index, segments.size() - 1), 0);
  }
  
  public String getBack() {
	  // Takes the last segment of the whole list; index matters only for emptiness, since popFront
	  // never moves the end.
	  return index < segments.size() ? segments.get(segments.size() - 1) : null;
  }

  public boolean isEmpty() {
    return index >= segments.size();
  }

  private int size() {
    return segments.size() - index;
  }

  public boolean contains(Path other) {
      // Prefix test: /a contains /a/b and itself, but not /ab or /b.
      if (this.size() > other.size()) {
          return false;
      } else {
          int i = index, j = other.index;
          while (i < segments.size()) {
              if (!segments.get(i).equals(other.segments.get(j))) {
                  return false;
              }
              ++i;
              ++j;
          }
      }
      return true;
  }

    public boolean equals(Object o) {
        if(!(o instanceof Path)) {
            return false;
        } else if (this == o) {
            return true;
        } else {
            Path other = (Path) o;
            // Sizes are compared first, then segments from each path's own index, so /x/a after
            // popFront equals new Path("/a").
            if (this.size() != other.size()) {
                return false;
            }
            else {
                int i = index;
                int j = other.index;
                for(; i < segments.size() && j < other.segments.size(); ++i, ++j) {
                    if(!segments.get(i).equals(other.segments.get(j))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

  /**
   * Hashes only the segments from index on, so equal paths hash alike whatever their index.
   */
  public int hashCode() {
    int hash = 0;
    for(int i = index; i < segments.size(); i++) {
      // For example /a/b hashes to 37 * "a".hashCode() + "b".hashCode(), and the empty path hashes
      // to 0.
      hash = hash * 37 + segments.get(i).hashCode();
    }
      return hash;
  }
}
