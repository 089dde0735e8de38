/*
 * Stores and reloads a QingTing access token through private shared preferences, reached through
 * one lazily created instance. Only the accessToken field is saved. getToken builds a fresh item
 * holding that token alone, or an empty string when none was saved.
 */
package com.galsaza.action.qingting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.QingTingAccessTokenItem;

public class QingTingCheckSessions {

	private QingTingCheckSessions() {
	}

	private static QingTingCheckSessions instance = null;

	public static QingTingCheckSessions getInstance() {
		if (instance == null) {
			instance = new QingTingCheckSessions();
		}
		return instance;
	}

	public void saveToken(QingTingAccessTokenItem tmp) {
		QingTingShared.save(tmp);
	}

	public QingTingAccessTokenItem getToken() {
		return QingTingShared.load();
	}

	private static class QingTingShared {
		static final SharedPreferences preferences = WAApplication.instance.getSharedPreferences("qingting_shared", Activity.MODE_PRIVATE);

		public static void save(QingTingAccessTokenItem tmp) {
			Editor editor = preferences.edit();
			// tmp must not be null; any other fields of the item are not persisted.
			editor.putString("EXT_Access_Token", tmp.accessToken);
			editor.commit();
		}

		public static QingTingAccessTokenItem load() {
			QingTingAccessTokenItem tmp = new QingTingAccessTokenItem();
			tmp.accessToken = preferences.getString("EXT_Access_Token", "");
			return tmp;
		}
	}
}
