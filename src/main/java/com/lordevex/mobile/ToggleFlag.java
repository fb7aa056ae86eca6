/*
 * An immutable event holding one boolean; the no-argument constructor is the same as new
 * ToggleFlag(true).
 */
package com.lordevex.mobile;

/**
 * Posted on the bus when a hub load ends: enabled on success, not on failure or cancel.
 */
public final class ToggleFlag {

    public final boolean enabled;

    public ToggleFlag() {
        this(true);
    }

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
