package com.lordevex.mobile;

import com.d.a.d_2;
import com.d.a.j;
import com.d.a.m;

/**
 * Static key/value preference helper; HubLoadTask uses hasKey and put.
 */
public final class PrefsHelper {
	public static boolean getFlag(final String key) {
		Boolean on = (Boolean) j.a(key);
		// A missing or false stored value reads as false.
		return Boolean.TRUE.equals(on);
	}

	public static boolean hasKey(String logSentFlagKey) {
		m.a();
		return j.a.b.c(logSentFlagKey);
	}

	// stores the serialized value under the key, a null value removes the key
	public static <T> void put(String key, T defaultValue) {
		String encoded = null;
		m.a("Key", (Object) key);
		m.a();
		if (defaultValue == null) {
			j.b(key);
		} else {
			m.a("Value", defaultValue);
			byte[] bytes = j.a.c.a(defaultValue);
			if (bytes != null && bytes.length != 0) {
				String text = j.a.d.a(bytes);
				if (text != null) {
					encoded = d_2.a(text, defaultValue);
				}
			}
			// If the value encodes to nothing, the stored key is left unchanged.
			if (encoded != null) {
				j.a.b.a(key, encoded);
			}
		}
	}
}
