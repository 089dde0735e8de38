/*
 * Looks up a track's album artwork in the Android MediaStore and turns the local art file into an
 * http URL served by the app's media server, so images can be loaded by URL. resolveAlbumArt finds
 * the album id from the track's title and duration, then the art file path for that id.
 * getAlbumArtUrl, and LoadImageTask on another thread, register that path as a shared file, get
 * its served path and prefix it with the Wi-Fi IP and MediaServer.serverPort. LoadImageTask posts
 * the URL with what=1 to its handler, and ShowImageHandler loads it into its ImageView through
 * Glide. The static imageType is read when that message is handled, so it decides the placeholder
 * for every pending load.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import org.lanvalia.mediaserver.MediaServer;

public class ParseImgUrlUtil {
    /**
     * Chooses the placeholder and error drawable for every load: values 0 to 3 pick specific
     * drawables, and any other value falls back to the generic image.
     */
    public static int imageType = 0;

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
                sb.append(wifiIP + ":" + MediaServer.serverPort);
                sb.append(url);
            }
            imgUrl = sb.toString();
        }
        return imgUrl;
    }

    /**
     * Synchronized so lookups from LoadImageTask threads and direct callers run one at a time. It
     * returns null for a null album or an empty title, and otherwise returns the same object with
     * albumId and albumArtUri filled in; if a query throws, the trace is printed and the object is
     * returned with whatever was set before the failure.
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
     * Matches rows on exact title and duration, with the duration passed as its decimal string;
     * the first row in TITLE_KEY order wins, and 0 is returned when nothing matches.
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
                // The id column is read as text and parsed, so a non-numeric value throws
                // NumberFormatException, which resolveAlbumArt catches.
                String albumIdStr = cursor.getString(0);
                albumid = Long.parseLong(albumIdStr);
            }
            cursor.close();
        }
        return albumid;
    }

    private static String queryAlbumArtPath(long id) {
        String rtPath = "";
        String projection[] = {MediaStore.Audio.Albums.ALBUM_ART};

        String url = "content://media/external/audio/albums/" + Long.toString(id);

        Uri uriAudio = Uri.parse(url);

        ContentResolver cr = WAApplication.instance.getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(uriAudio, projection, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                // From the cursor's initial before-first position, one moveToNext lands on the
                // first row.
                cursor.moveToNext();
                rtPath = cursor.getString(0);
            }
            cursor.close();
        }
        return rtPath;
    }

    /**
     * Synchronous counterpart of the LoadImageTask runnable: resolves local art, publishes it
     * through the shared-file server, and returns an http URL or "".
     */
    public static String getAlbumArtUrl(AlbumInfo albumInfo) {

        String audioAlbumUrl = "";

        // A null result means there was no album or no title; otherwise albumArtUri holds a local
        // file path, or is empty or null.
        AlbumInfo am = resolveAlbumArt(albumInfo);
        if (am == null) {
            return "";
        } else {
            if (!StringUtils.isEmpty(am.albumArtUri)) {
                FileUtils fu = FileUtils.getInstance(WAApplication.instance.getApplicationContext());
                // The file is registered only when it is not already shared, so repeated calls
                // reuse one entry.
                if (fu.getSharedFile(am.albumArtUri) == null) {
                    fu.addSharedFile(am.albumArtUri);
                }
                String dmr_dir = fu.getSharedFilePath(am.albumArtUri);
                String ip = WifiIPUtil.getWifiIp(WAApplication.instance);
                String uri = buildImageUrl(ip, dmr_dir);
                am.albumArtUri = uri;
            }
            // A null art path is turned into "" so the result is never null.
            audioAlbumUrl = am.albumArtUri == null ? "" : am.albumArtUri;
        }
        return audioAlbumUrl;
    }

    /**
     * 显示请求的图片 *
     */
    static class ShowImageHandler extends Handler {
        /**
         * Must be set before a what=1 message arrives, because the image is loaded straight into
         * it.
         */
        ImageView imageView;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1 messages, as sent by LoadImageTask, trigger a load; others are ignored.
            if (msg.what == 1) {
                // Both override dimensions come from R.dimen.width_80, so the bitmap is decoded
                // square at that pixel size.
                int dem = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(dem, dem);
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(ParseImgUrlUtil.getPlaceholderResId())
                        .setErrorResId(ParseImgUrlUtil.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();

                // obj holds the URL from LoadImageTask, which may be "" when no art was found.
                String p = (String) msg.obj;
                GlideMgtUtil.loadStringRes(WAApplication.instance.getApplicationContext(), imageView, p, config, null);
            }
        }
    }

    /**
     * 采用线程加载图片 *
     */
    static class LoadImageTask implements Runnable {
        /**
         * Both fields are set by the creator before run; if albumInfo is null, run does nothing.
         */
        AlbumInfo albumInfo;
        Handler handler;

        @Override
        public void run() {
            try {
                if (albumInfo != null) {
                    AlbumInfo am = ParseImgUrlUtil.resolveAlbumArt(albumInfo);
                    if (!StringUtils.isEmpty(am.albumArtUri)) {
                        FileUtils fu = FileUtils.getInstance(WAApplication.instance.getApplicationContext());
                        if (fu.getSharedFile(am.albumArtUri) == null) {
                            fu.addSharedFile(am.albumArtUri);
                        }
                        String dmr_dir = fu.getSharedFilePath(am.albumArtUri);
                        String ip = WifiIPUtil.getWifiIp(WAApplication.instance);
                        String uri = ParseImgUrlUtil.buildImageUrl(ip, dmr_dir);
                        am.albumArtUri = uri;
                    }
                    if (am.albumArtUri == null) {
                        am.albumArtUri = "";
                    }
                    String imgUrl = am.albumArtUri;
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = imgUrl;
                    // The load happens on the handler's own thread, not on this worker thread.
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
