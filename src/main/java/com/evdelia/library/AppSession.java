package com.evdelia.library;

import com.evdelia.library.api.restful.PortalTag;
import com.evdelia.library.api.restful.user.User;
import com.evdelia.library.events.MarkerEvent;
import com.lordevex.mobile.LeakSmartApp;
import com.lordevex.mobile.component.WaxAlertConfig;
import com.lordevex.mobile.component.WaxHub;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * Non-persistent session data of Evdelia client.
 * If data is dirty, call <code>clear()</code> to invalidate current session.
 */
public final class AppSession {
	/**
	 * Single process-wide instance, created lazily by getInstance().
	 */
	private static AppSession instance = null;

	public User user;
	public PortalTag portalTag;
	public List<WaxHub> hubs;
	public WaxAlertConfig alertConfig;
	public WaxHub selectedHub;

	public String token;
	public String userId;

	private AppSession() {
	}

	public static AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}

		return instance;
	}

	/**
	 * clear all data
	 */
	public final void clear() {
		// Nulling token also stops ApiRequestInterceptor from adding the Authorization header to
		// later requests.
		user = null;
		portalTag = null;
		hubs = null;
		alertConfig = null;
		selectedHub = null;
		token = null;
		userId = null;
	}

	/**
	 * Keeps the signed-in user and the chosen portal in the key-value store, so that they outlive
	 * the process.
	 */
	public static void persist() {
		AppSession session = getInstance();
		Hawk.put("session_user", session.user);
		Hawk.put("session_portal", session.portalTag);
	}

	public static void initBus() {
		LeakSmartApp.bus().post(new MarkerEvent());
	}

	/**
	 * Requires hubs to be set. The rid match ignores case, the first matching hub wins, and null
	 * means no match.
	 */
	public final WaxHub findHubByRid(String rid) {
		for (WaxHub hub : hubs) {
			if (hub.getRid().equalsIgnoreCase(rid)) {
				return hub;
			}
		}
		return null;
	}

}
