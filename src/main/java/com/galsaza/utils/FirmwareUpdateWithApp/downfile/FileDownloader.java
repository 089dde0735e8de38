package com.galsaza.utils.FirmwareUpdateWithApp.downfile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP into a folder, under the name the URL ends with. The constructor
 * asks the server for the file size. threadNum is accepted for the callers (they pass 1); the file
 * is fetched in one stream.
 */
public class FileDownloader {

    private static final int TIMEOUT_MS = 10000;

    private final File saveDir;
    private final File saveFile;
    private long fileSize = -1;

    public FileDownloader(Context context, String url, File saveDir, int threadNum) throws IOException {
        this.saveDir = saveDir;
        this.saveFile = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("HEAD");
            if (conn.getResponseCode() / 100 == 2)
                fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /** The size the server gave, in bytes; -1 when unknown. */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Downloads url into the folder, reporting progress in kilobytes, then onFinish(url, uuid).
     * Returns the number of bytes written.
     */
    public long download(String url, String uuid, DownloadProgressListener listener) throws IOException {
        if (!saveDir.exists())
            saveDir.mkdirs();
        HttpURLConnection conn = open(url);
        long total = 0;
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2)
                throw new IOException("HTTP " + code + " for " + url);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(saveFile);
            try {
                byte[] buf = new byte[8192];
                int n;
                int lastKb = -1;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                    int kb = (int) (total / 1024);
                    if (listener != null && kb != lastKb) {
                        lastKb = kb;
                        listener.onProgress(kb);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (fileSize >= 0 && total != fileSize)
            throw new IOException("incomplete download of " + url + ": " + total + " of " + fileSize);
        if (listener != null)
            listener.onFinish(url, uuid);
        return total;
    }
}
