package com.lordevex.mobile;

/**
 * Class with no members; isExist produces AppConstants, not this class.
 */
public final class AppConstants2 {
}
