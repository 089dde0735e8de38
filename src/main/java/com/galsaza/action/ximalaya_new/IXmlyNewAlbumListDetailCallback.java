/*
 * Callback that receives an album's detail listing with its items, or the Throwable that ended the
 * request.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

public interface IXmlyNewAlbumListDetailCallback {
    void onAlbumListDetailLoaded(XmlyNewAlbumListItem album, List<XmlyNewBaseItem> items);

    void onError(Throwable error);
}
