/*
 * Groups a provider interface with a mutable record of a node and whether it has been written.
 */
package com.firebase.client;

import com.firebase.client.snapshot.Node;

public final class PendingWrites {
    public static interface StateProvider {
        public WriteState getWriteState();
    }
    public static final class WriteState {
        public boolean written = false;
        public Node node = null;

        public WriteState() {}
    }
}
