/*
 * Caches, per request URL, an ETag and the response body in the SQLite table tb_tidal_etag of the
 * application's database. saveETag inserts a row for a new URL and updates the existing row
 * otherwise, and getETag reads it back.
 */
package com.galsaza.action.tidal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TidalRequestETagItem;

public class LocalDBTiDalETag {
    private static LocalDBTiDalETag instance = null;
    /**
     * Read once when the singleton is created, so the application's database must be open by the
     * first getInstance call.
     */
    private SQLiteDatabase database = WAApplication.instance.database;

    public static LocalDBTiDalETag getInstance() {

        if (instance == null) {
            instance = new LocalDBTiDalETag();
        }
        return instance;
    }

    public void saveETag(TidalRequestETagItem item) {
        // This check-then-write keeps one row per URL, as long as rows are added only through this
        // method.
        if (hasETag(item.url)) {
            updateETag(item);
            return;
        }

        database.execSQL("insert into " + "tb_tidal_etag"
                        + "(searchurl ,etag, content) values(?,?,?) ",
                new Object[]{item.url, item.eTag, item.payload});
    }

    public TidalRequestETagItem getETag(String searchurl) {
        Cursor c = database.rawQuery("select searchurl ,etag, content from "
                + "tb_tidal_etag" + " where searchurl=?", new String[]{searchurl});
        String eTag = "";
        byte[] payload = null;
        String searchurl_ = "";
        // With no matching row the result has eTag "", url "" and a null payload; with several
        // rows, the last row read wins.
        while (c.moveToNext()) {
            int etag_index = c.getColumnIndex("etag");
            if (etag_index != -1) {
                eTag = c.getString(etag_index);
            }
            int content_index = c.getColumnIndex("content");
            if (content_index != -1) {
                payload = c.getBlob(content_index);
            }
            int searchurl_index = c.getColumnIndex("searchurl");
            if (searchurl_index != -1) {
                searchurl_ = c.getString(searchurl_index);
            }
        }
        c.close();
        TidalRequestETagItem result = new TidalRequestETagItem();
        result.payload = payload;
        result.eTag = eTag;
        result.url = searchurl_;
        return result;
    }

    public void updateETag(TidalRequestETagItem item) {
        database.execSQL("update " + "tb_tidal_etag" + " set "
                + "content=?, etag=? where searchurl=?", new Object[]{item.payload,
                item.eTag, item.url});
    }

    public boolean hasETag(String searchurl) {
        boolean result = false;
        Cursor c;
        c = database.rawQuery("select etag from " + "tb_tidal_etag"
                + " where searchurl=?", new String[]{searchurl});
        // Any matching row counts, even one whose etag is null.
        if (c.getCount() != 0) {
            result = true;
        }
        c.close();
        return result;
    }
}
