package com.galsaza.service.online_service.bonjour;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The DNS-SD service types (reg types) that the app browses for, with what each one is. Made once
 * by the application; BonjourBrowser browses every type listed here.
 */
public class RegTypeManager {

	/** Speakers announce their cloud bridge as this type, with apc_ip, eth_ip and bind_port TXT records. */
	public static final String LINKPLAY_REG_TYPE = "_linkplay._tcp";

	/**
	 * Insertion order is kept, and that order is the browse order.
	 */
	private static final Map<String, String> REG_TYPES = new LinkedHashMap<String, String>();

	static {
		REG_TYPES.put(LINKPLAY_REG_TYPE, "LinkPlay speaker");
	}

	/**
	 * Keeps nothing; the types are static and fixed at class load.
	 */
	public RegTypeManager(Context context) {
	}

	/** Reg type to description, in browse order. */
	public static Map<String, String> getRegTypes() {
		// Read-only view, so callers can't add or drop types.
		return Collections.unmodifiableMap(REG_TYPES);
	}
}
