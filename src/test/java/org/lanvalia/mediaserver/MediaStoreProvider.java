package org.lanvalia.mediaserver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the phone's media store (authority "media") as an in-memory table of audio rows,
 * for MediaStore.Audio.Media and MediaStore.Files URIs; a URI ending in a number names one row.
 * Install with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** Android's part: a song file on the phone (folder under external storage), filed in the media store as its scanner does. */
	public static void song(String folder, String title, String mime, String bytes) throws Exception {
		// The title becomes the file name, for example "Music/Alpha Song.mp3" under external
		// storage.
		File f = new File(new File(Environment.getExternalStorageDirectory(), folder), title + ".mp3");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The written bytes are exactly what the app's media server must later hand to the
			// speaker.
			out.write(bytes.getBytes("UTF-8"));
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, "Ann");
		v.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
		v.put(MediaStore.Audio.Media.MIME_TYPE, mime);
		// 200000 ms is 200 seconds.
		v.put(MediaStore.Audio.Media.DURATION, 200000);
		// This goes through the content resolver, so the provider must be installed before any
		// song is filed.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Override
	public boolean onCreate() {
		// An in-memory database, so each install of the provider starts with no rows.
		db = SQLiteDatabase.create(null);
		// The column defaults fill album, album_id, size and so on for rows that song() files
		// without them.
		db.execSQL("create table audio(_id integer primary key autoincrement, title text, artist text default '', album text default '',"
				+ " album_id integer default 0, duration integer default 0, _data text, mime_type text, _size integer default 0,"
				+ " is_music text, date_added integer, date_modified integer)");
		return true;
	}

	private static boolean audio(Uri uri) {
		// Any path containing "/albums" counts as an album query, which answers null.
		return !uri.getPath().contains("/albums");
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		// A numeric last segment names one row. The caller's selection is bracketed, so an "or"
		// inside it cannot widen the match. For example, ".../media/3" with "is_music=1" gives
		// "_id=3 and (is_music=1)".
		if (last != null && last.matches("\\d+")) {
			return "_id=" + last + (selection == null ? "" : " and (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return audio(uri) ? db.query("audio", projection, where(uri, selection), args, null, null, order) : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not looked at; every row goes into the one audio table. A failed insert (-1)
		// gives null.
		long id = db.insert("audio", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("audio", where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("audio", values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
