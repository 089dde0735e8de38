/*
 * Callback that receives a loaded album with its list items, or the error that stopped loading.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

public interface IXmlyNewAlbumListCallback {
    void onAlbumListLoaded(XmlyNewAlbumListItem album, List<XmlyNewBaseItem> items);

    void onError(Throwable error);
}
