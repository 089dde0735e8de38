package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;

import org.lanvalia.mediaserver.MediaServer;

public class ParseImgUrlUtil {
    /**
     * Global, unsynchronized selector for the placeholder drawable; 0 track, 1 artist, 2 album, 3
     * the generic music icon, anything else the global image.
     */
    public static int imageType = 0;

    /**
     * Read at load-configuration time, so a later change to imageType does not alter requests
     * already built.
     */
    public static int getPlaceholderResId() {
        int resId;
        switch (imageType) {
            case 0:
                resId = R.drawable.sourcemanage_mymusic_track_an;
                break;
            case 1:
                resId = R.drawable.sourcemanage_mymusic_artist_02_an;
                break;
            case 2:
                resId = R.drawable.sourcemanage_mymusic_album_an;
                break;
            case 3:
                resId = R.drawable.sourcemanage_mymusic_001;
                break;
            default:
                resId = R.drawable.global_images;
                break;
        }
        return resId;
    }

    public static String buildImageUrl(String wifiIP, String url) {
        String imgUrl = "";
        if (!StringUtils.isEmpty(url)) {
            StringBuffer sb = new StringBuffer();
            sb.append("");
            if (!url.startsWith("http://")) {
                sb.append("http://");
                sb.append(wifiIP + ":" + MediaServer.a);
                sb.append(url);
            }
            imgUrl = sb.toString();
        }
        return imgUrl;
    }

    /**
     * Fills albumId and albumArtURL in place on the passed object and returns that same object, or
     * null when it is null or has an empty title. Synchronized so concurrent loader threads do not
     * interleave writes.
     */
    public static synchronized AlbumInfo resolveAlbumArt(AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return null;
        }
        long albumId = 0;

        if (TextUtils.isEmpty(albumInfo.title)) {
            return null;
        } else {
            try {
                albumId = queryAlbumId(albumInfo);
                albumInfo.albumId = albumId;
                albumInfo.albumArtUri = queryAlbumArtPath(albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return albumInfo;
    }

    /**
     * Matches the track by exact title and duration in external media; with several matches the
     * first by TITLE_KEY order wins. Returns 0 when nothing matches.
     */
    private static long queryAlbumId(AlbumInfo albumInfo) {
        long albumid = 0;
        String projection[] = {MediaStore.Audio.Media.ALBUM_ID};
        String selection;

        selection = MediaStore.Audio.Media.TITLE + "=? and " + MediaStore.Audio.Media.DURATION + "=?";

        String[] selectionArgs = new String[]{albumInfo.title, String.valueOf(albumInfo.duration)};

        ContentResolver cr = WAApplication.instance.getApplicationContext().getContentResolver();

        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                MediaStore.Audio.Media.TITLE_KEY);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                String albumIdStr = cursor.getString(0);
                // Throws NumberFormatException if the column is not numeric; the caller's catch
                // handles it.
                albumid = Long.parseLong(albumIdStr);
            }
            cursor.close();
        }
        return albumid;
    }

    /**
     * Returns "" when the album row is missing, and null when the row exists without stored art.
     */
    private static String queryAlbumArtPath(long id) {
        String rtPath = "";
        String projection[] = {MediaStore.Audio.Albums.ALBUM_ART};

        String url = "content://media/external/audio/albums/" + Long.toString(id);

        Uri uriAudio = Uri.parse(url);

        ContentResolver cr = WAApplication.instance.getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(uriAudio, projection, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToNext();
                rtPath = cursor.getString(0);
            }
            cursor.close();
        }
        return rtPath;
    }

    /**
     * Synchronous counterpart of the ParseImgUrlUtil$2 runnable: resolves local art, publishes it
     * through the shared-file server, and returns an http URL or "".
     */
    public static String getAlbumArtUrl(AlbumInfo albumInfo) {

        String audioAlbumUrl = "";

        AlbumInfo am = resolveAlbumArt(albumInfo);
        if (am == null) {
            return "";
        } else {
            if (!StringUtils.isEmpty(am.albumArtUri)) {
                FileUtils fu = FileUtils.getInstance(WAApplication.instance.getApplicationContext());
                // Registers the file once, so repeated lookups do not add duplicate shared
                // entries.
                if (fu.getSharedFile(am.albumArtUri) == null) {
                    fu.addSharedFile(am.albumArtUri);
                }
                String dmr_dir = fu.getSharedFilePath(am.albumArtUri);
                String ip = WifiIPUtil.getWifiIp(WAApplication.instance);
                String uri = buildImageUrl(ip, dmr_dir);
                am.albumArtUri = uri;
            }
            audioAlbumUrl = am.albumArtUri == null ? "" : am.albumArtUri;
        }
        return audioAlbumUrl;
    }
}
