package com.firebase.client;

import com.firebase.client.snapshot.Node;

public final class PendingWrites {
    public static interface StateProvider {
        public WriteState getWriteState();
    }
    public static final class WriteState {
        public boolean written = false;
        public Node node = null;

        /**
         * The byte argument is ignored. The result has written false and node null, the same as
         * the private constructor.
         */
        public WriteState(byte ignored) {
            this();
        }

        private WriteState() {}
    }
}
