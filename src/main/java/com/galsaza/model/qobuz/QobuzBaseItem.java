/*
 * Common base of the Qobuz album and playlist items; it extends AlbumInfo and holds the shared
 * default image resource id.
 */
package com.galsaza.model.qobuz;

import com.galsaza.R;
import com.galsaza.model.AlbumInfo;

public class QobuzBaseItem extends AlbumInfo {
    public static int DEFAULT_IMAGE = R.drawable.global_images;

    public AlbumInfo toAlbumInfo(QobuzBaseItem item) {
        return null;
    }
}
