/*
 * Keeps the Pandora username, password and session string in static fields for the whole process,
 * and also writes them as one joined string to private shared preferences. save updates both
 * copies. clear resets only the in-memory fields and leaves the stored string in place. loadStored
 * reads the stored copy back as an array.
 */
package com.galsaza.action.pandora;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class PandoraLoginSessions implements Serializable {
	public static String username = "";
	public static String password = "";
	public static String sessionInfo = "";

	public static void save(String username, String pwd, String session) {
		PandoraLoginSessions.username = username;
		PandoraLoginSessions.password = pwd;
		PandoraLoginSessions.sessionInfo = session;
		PandoraShared.store(username, pwd, session);
	}

	public static String[] getSessionParts() {
		return splitSession(sessionInfo);
	}

	public static String[] splitSession(String session) {
		// Splits at the last colon, so "a:b:c" gives "a:b" and "c"; without a colon both parts are
		// empty.
		if (session != null && session.contains(":")) {
			int index = session.lastIndexOf(":");
			return new String[] { session.substring(0, index), session.substring(index + 1) };
		}
		return new String[] { "", "" };
	}

	public static boolean isLoggedIn() {
		// Only username and password count; an empty session string does not make this false.
		if (username != null && username.trim().length() > 0) {
			if (password != null && password.trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	public static void clear() {
		PandoraLoginSessions.username = "";
		PandoraLoginSessions.password = "";
		PandoraLoginSessions.sessionInfo = "";
	}

	public static String[] loadStored() {
		return PandoraShared.load();
	}

	private static class PandoraShared {
		/**
		 * Created when PandoraShared is first used, which needs WAApplication.instance to be set
		 * by then.
		 */
		static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("pandora_shared", Activity.MODE_PRIVATE);

		public static void store(String username, String pwd, String session) {
			Editor editor = preferences.edit();
			String returnSession = username + "#EXT_ASSERT#" + pwd + "#EXT_ASSERT#" + session;
			editor.putString("#EXT_ASSERT#", returnSession);

			editor.commit();
		}

		public static String[] load() {
			String value = preferences.getString("#EXT_ASSERT#", null);
			if (value == null) {
				return new String[] { "", "", "" };
			}
			// String.split drops trailing empty parts, so a saved empty session yields two
			// elements, not three.
			return value.split("#EXT_ASSERT#");
		}
	}
}
