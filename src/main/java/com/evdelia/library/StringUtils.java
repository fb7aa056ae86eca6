/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.evdelia.library;

public final class StringUtils {
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
