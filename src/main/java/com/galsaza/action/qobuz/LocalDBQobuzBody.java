package com.galsaza.action.qobuz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.db.DBTableCreator;
import com.galsaza.model.qobuz.QobuzRequestBody;

/**
 * Caches request bodies in the application database, keyed by search url.
 */
public class LocalDBQobuzBody {

	private static LocalDBQobuzBody instance = null;
	private SQLiteDatabase database = WAApplication.instance.database;

	private LocalDBQobuzBody() {
		super();
	}

	/**
	 * Lazy creation is unsynchronized, so two threads calling this at once can each build an
	 * instance.
	 */
	public static LocalDBQobuzBody getInstance() {
		if (instance == null) {
			instance = new LocalDBQobuzBody();
		}
		return instance;
	}

	/**
	 * Inserts the body, or updates it if a row for its search url already exists.
	 * 
	 * @param body
	 */
	public void save(QobuzRequestBody body) {
		// Check-then-write is two separate statements, so a concurrent save of the same url can
		// insert a second row.
		if (hasBody(body.content)) {
			update(body);
		} else {
			String sql = "insert into " + DBTableCreator.qobuzTableName
					+ "(searchurl, content) values(?,?) ";
			database.execSQL(sql, new Object[] { body.content, body.bytes });
		}
	}

	/**
	 * Loads the cached body for a search url.
	 * 
	 * @param url
	 *            the search url
	 * @return the body; its fields stay empty when no row matches
	 */
	public QobuzRequestBody load(String url) {
		byte[] content = null;		
		String uri = "";
		String query = "select "
				+ "searchurl, content" 
				+ " from "
				+ DBTableCreator.qobuzTableName
				+ " where searchurl=?";
		Cursor cursor = database.rawQuery(query, new String[] { url });
		
		// If several rows share the url, the last one read wins.
		while (cursor.moveToNext()) {
			int content_index = cursor
					.getColumnIndex("content");
			if (content_index != -1) {
				content = cursor
						.getBlob(content_index);
			}
			int searchurl_index = cursor
					.getColumnIndex("searchurl");
			if (searchurl_index != -1) {
				uri = cursor.getString(searchurl_index);
			}
		}
		// On no match content stays null and searchUrl is the empty string, never the requested
		// url.
		cursor.close();
		QobuzRequestBody body = new QobuzRequestBody();
		body.bytes = content;
		body.content = uri;
		return body;
	}

	/**
	 * Updates the content stored for the body's search url.
	 * 
	 * @param body
	 */
	public void update(QobuzRequestBody body) {
		String sql = "update " + DBTableCreator.qobuzTableName
				+ " set content=? where searchurl=?";
		database.execSQL(sql, new Object[] { body.bytes, body.content });
	}

	/**
	 * Checks whether a row exists for the search url.
	 * 
	 * @param url
	 * @return
	 */
	public boolean hasBody(String url) {
		String query = "select searchurl from "
				+ DBTableCreator.qobuzTableName + " where searchurl=?";
		Cursor cursor = database
				.rawQuery(query, new String[] { url });
		boolean flag = false;
		// Any count above zero counts as present, duplicates included.
		if (cursor.getCount() != 0) {
			flag = true;
		}
		cursor.close();
		return flag;
	}
}
