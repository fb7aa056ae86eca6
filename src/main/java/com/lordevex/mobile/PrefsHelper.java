package com.lordevex.mobile;

import com.orhanobut.hawk.Hawk;

/**
 * Static key/value preference helper; HubLoadTask uses hasKey and put.
 */
public final class PrefsHelper {
	public static boolean getFlag(final String key) {
		Boolean on = Hawk.get(key);
		// A missing or false stored value reads as false.
		return Boolean.TRUE.equals(on);
	}

	public static boolean hasKey(String key) {
		return Hawk.contains(key);
	}

	// stores the serialized value under the key, a null value removes the key
	public static <T> void put(String key, T value) {
		if (value == null) {
			Hawk.delete(key);
		} else {
			Hawk.put(key, value);
		}
	}
}
