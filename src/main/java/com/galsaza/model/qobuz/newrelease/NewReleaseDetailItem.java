package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups one release's album info with its entries. The list is typed as the base item, so it can
 * hold mixed subclasses.
 */
public class NewReleaseDetailItem extends QobuzBaseItem
{
    public NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();
    public List<QobuzBaseItem> items = new ArrayList<>();

    // fields the Qobuz/Tidal screens and parsers read and write
    public List<QobuzBaseItem> tracks = new ArrayList<QobuzBaseItem>();
}
