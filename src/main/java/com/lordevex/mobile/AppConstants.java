package com.lordevex.mobile;

/**
 * Class with no members; HubLoadTask's isExist produces it on the bus.
 */
public final class AppConstants {
}
