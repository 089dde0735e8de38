package com.galsaza.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Local files handed to speakers through the phone's media server, and the app's cache. A shared
 * album-art file is served by the media server as /album-art-ALBUMID (its media store album).
 */
public class FileUtils {

    /** Path prefix under which the media server serves album art. */
    private static final String ALBUM_ART = "/album-art-";

    private static FileUtils instance;

    private final Context context;
    private final Map<String, String> shared = new HashMap<String, String>();

    private FileUtils(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later ones are ignored.
     */
    public static synchronized FileUtils getInstance(Context context) {
        if (instance == null)
            instance = new FileUtils(context);
        return instance;
    }

    /** The shared file of path, or null when it has not been added. */
    public synchronized File getSharedFile(String path) {
        // Returns the local file, not the served path.
        return shared.containsKey(path) ? new File(path) : null;
    }

    /** Shares the local file at path: looks up the media store album whose art it is. */
    public synchronized void addSharedFile(String path) {
        if (path == null)
            return;
        String served = path;
        Cursor c = null;
        try {
            // Finds the album whose ALBUM_ART column equals path; album 42 is served as
            // "/album-art-42".
            c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums._ID}, MediaStore.Audio.Albums.ALBUM_ART + "=?",
                    new String[]{path}, null);
            if (c != null && c.moveToFirst())
                served = ALBUM_ART + c.getLong(0);
        } catch (Exception e) {
            // no media store access: the path stays as it is
        } finally {
            if (c != null)
                c.close();
        }
        // Stored even when no album matched, so the file is then served under its own path. Adding
        // again overwrites.
        shared.put(path, served);
    }

    /** The path the media server serves the shared file under ("/album-art-ID"), else path itself. */
    public synchronized String getSharedFilePath(String path) {
        String served = shared.get(path);
        return served != null ? served : path;
    }

    /** Empties the app's cache folders. */
    public static void clearAppCache() {
        Context context = WifiResultsUtil.appContext();
        // Without an app context nothing is cleared.
        if (context == null)
            return;
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a missing or unreadable folder.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            // Contents go first, since File.delete fails on a non-empty folder. Failed deletes are
            // ignored.
            if (f.isDirectory())
                deleteContents(f);
            f.delete();
        }
    }
}
