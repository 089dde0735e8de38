package org.lanvalia.mediaserver;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

import java.util.UUID;

/**
 * The phone's UUID: made once, kept in the app's preferences and the same on every later start.
 */
public class PhoneUUIDBuilder {

    private static final String PREFS = "phone_uuid";
    private static final String KEY = "uuid";
    private static String uuid;

    /**
     * Cached for the life of the process. If the first call comes before WAApplication.instance is
     * set, the unstored random UUID stays cached and a later start gets a different one.
     */
    public static synchronized String getUUID() {
        if (uuid == null) {
            uuid = buildUUID();
        }
        return uuid;
    }

    /** Reads the stored UUID, or makes and stores a new one; without a context it is not stored. */
    public static synchronized String buildUUID() {
        Context context = WAApplication.instance;
        if (context == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit() writes before it returns, so the id is stored before it is handed out.
            sp.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
