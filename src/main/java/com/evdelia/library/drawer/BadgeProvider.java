/*
 * Supplies the number a drawer row shows in its badge.
 */
package com.evdelia.library.drawer;

public interface BadgeProvider {
    int getBadgeCount();
}
