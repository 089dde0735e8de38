package org.lanvalia.mediaserver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;

import org.printlog.LogsUpnpSearchUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's media server: answers HTTP GETs for the songs of the media store
 * (/audio-item-ID) and their album art (/album-art-ALBUMID) with their content type, and serves
 * byte ranges so that a speaker can seek. Its port is serverPort; song URLs carry it as "http://##:" + serverPort.
 */
public class MediaServer extends NanoHTTPD {

    private static final String TAG = "MediaServer";
    private static final int DEFAULT_PORT = 8096;

    /** Port the server listens on. */
    public static int serverPort = DEFAULT_PORT;

    private static MediaServer server;
    private final Context context;

    private MediaServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * Starts the server, or restarts it so that it serves the media store as it is now. A null
     * context means the application's. If the port is taken, the next free one is used and serverPort
     * changes to it.
     */
    public static synchronized void restart(Context context) throws IOException {
        Context ctx = context != null ? context.getApplicationContext() : WAApplication.instance;
        if (server != null) {
            // The old server is stopped first so that its port is free to be retried.
            server.stop();
            server = null;
        }
        IOException last = null;
        // Up to 20 ports are tried, starting at serverPort. If 8096 is taken, 8097 through 8115
        // follow. If all fail, the last error is thrown and server stays null.
        for (int port = serverPort; port < serverPort + 20; port++) {
            MediaServer s = new MediaServer(ctx, port);
            try {
                // The listener runs on a daemon thread.
                s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                server = s;
                // Only song URLs built after this point carry the new port.
                serverPort = port;
                LogsUpnpSearchUtil.info(TAG, "media server listening on port " + port);
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    /** Starts the server unless it is already running. */
    public static synchronized void ensureStarted() throws IOException {
        // The server is restarted with the application's context when it was never started or its
        // listener has stopped.
        if (server == null || !server.isAlive()) {
            restart(null);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "GET only");
        }
        String uri = session.getUri();
        // The name is the last path segment with any extension dropped: "/audio-item-42.mp3" gives
        // "audio-item-42", so the id is 42. A name with a leading dot keeps the dot.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        try {
            if (name.startsWith(MusicPageController.AUDIO_ITEM)) {
                return serveSong(session, Long.parseLong(name.substring(MusicPageController.AUDIO_ITEM.length())));
            }
            if (name.startsWith(MusicPageController.ALBUM_ART)) {
                return serveAlbumArt(Long.parseLong(name.substring(MusicPageController.ALBUM_ART.length())));
            }
        } catch (NumberFormatException e) {
        } catch (IOException e) {
            LogsUpnpSearchUtil.error(TAG, "serving " + uri + " failed: " + e);
            // A failed range skip or a failed file open ends here as 500.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "read error");
        }
        return notFound();
    }

    private Response serveSong(IHTTPSession session, long id) throws IOException {
        String[] row = queryRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE},
                MediaStore.Audio.Media._ID + "=?", String.valueOf(id));
        if (row == null || row[0] == null) {
            return notFound();
        }
        File file = new File(row[0]);
        if (!file.isFile()) {
            return notFound();
        }
        String mime = row[1];
        // The media store's MIME type is used first, then a guess from the file name, then a
        // generic binary type.
        if (mime == null || mime.length() == 0) {
            mime = URLConnection.guessContentTypeFromName(file.getName());
        }
        if (mime == null) {
            mime = "application/octet-stream";
        }
        long length = file.length();
        String range = session.getHeaders().get("range");
        long start = 0;
        // Only the first range of a list is served. "bytes=-500" on 1000 bytes gives 500..999.
        // "bytes=100-" gives 100..999. An end past the file is cut to the last byte.
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length()).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(length - Long.parseLong(spec.substring(1)), 0);
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(Long.parseLong(spec.substring(dash + 1)), length - 1);
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                // An unparsable range is answered with the whole file as 200.
                partial = false;
            }
            // A start past the file or after the end is answered with 416 and the full length.
            if (partial && (start >= length || start > end)) {
                Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                r.addHeader("Content-Range", "bytes */" + length);
                return r;
            }
        }
        InputStream in = new FileInputStream(file);
        Response r;
        if (partial) {
            skipFully(in, start);
            // The length is inclusive: a range of 100..199 sends 100 bytes.
            r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        } else {
            r = newFixedLengthResponse(Response.Status.OK, mime, in, length);
        }
        // This header tells the client that it may seek with ranges.
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }

    /** The album's art file from the media store, else the picture embedded in one of its songs. */
    private Response serveAlbumArt(long albumId) throws IOException {
        String[] art = queryRow(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?", String.valueOf(albumId));
        if (art != null && art[0] != null && new File(art[0]).isFile()) {
            File file = new File(art[0]);
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : "image/jpeg",
                    new FileInputStream(file), file.length());
        }
        // The song lookup has no sort order, so the embedded picture comes from whichever of the
        // album's songs the media store returns first.
        String[] song = queryRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.ALBUM_ID + "=?", String.valueOf(albumId));
        if (song == null || song[0] == null) {
            return notFound();
        }
        byte[] picture = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(song[0]);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        if (picture == null) {
            return notFound();
        }
        // The type is guessed from the picture's leading bytes, and JPEG is assumed when the guess
        // fails.
        String mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture));
        return newFixedLengthResponse(Response.Status.OK, mime != null ? mime : "image/jpeg",
                new ByteArrayInputStream(picture), picture.length);
    }

    private String[] queryRow(android.net.Uri table, String[] columns, String where, String arg) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(table, columns, where, new String[]{arg}, null);
            // Only the first matching row is read, and every column is read as a string. Null
            // means no context, no row or a failed query.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = c.getString(i);
            }
            return row;
        } catch (Exception e) {
            LogsUpnpSearchUtil.warn(TAG, "media store query failed: " + e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early return.
            if (c != null) {
                c.close();
            }
        }
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            // skip may skip fewer bytes than asked, so this loops. A return of 0 or less means it
            // cannot advance, which ends the response as 500.
            long skipped = in.skip(n);
            if (skipped <= 0) {
                throw new IOException("cannot skip to range start");
            }
            n -= skipped;
        }
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }
}
