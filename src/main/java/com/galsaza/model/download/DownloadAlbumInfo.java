/*
 * AlbumInfo plus a download state, which is -1 until one is assigned.
 */
package com.galsaza.model.download;

import com.galsaza.model.AlbumInfo;

public class DownloadAlbumInfo extends AlbumInfo {
    public int downloadState = -1;
}
