/*
 * Caches bitmaps as files in a directory that the constructor fixes once: the path from
 * ImageConfig if one is set, otherwise the app's cache directory. put compresses each bitmap into
 * a file named after the URL's hash code.
 */
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.image.ImageConfig;
import com.baidu.duer.net.utils.CloseUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DiskCache implements ImageCache {

    private String cacheDir = null;

    public DiskCache() {
        cacheDir = ImageConfig.getCacheDir();
        if (cacheDir == null) {
            // The default path is given a trailing separator. A configured path is used as given
            // and created with mkdirs if it does not exist.
            cacheDir = getDefaultCacheDir();
        } else {
            try {
                File fDir = new File(cacheDir);
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Ensures a trailing separator on the default cache directory path.
     */
    private String getDefaultCacheDir() {
        String path = NetTool.getInstance().getContext()
                .getCacheDir().getPath();
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    @Override
    public void put(String url, Bitmap bitmap) {

        FileOutputStream fos = null;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            // The format follows the URL suffix: ".png" gives PNG, while ".jpg", ".jpeg" and any
            // other suffix stay JPEG. Both are written at quality 100.
            if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (url.endsWith(".png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            // The file name is the decimal String.hashCode of the whole URL and may be negative,
            // such as "-1482051338". Two URLs with equal hash codes write the same file.
            fos = new FileOutputStream(
                    new File(cacheDir,
                            String.valueOf(url.hashCode())));
            bitmap.compress(format, 100, fos);
        } catch (FileNotFoundException e) {


        } finally {
            if (fos != null)
                CloseUtil.close(fos);
        }
    }
}
