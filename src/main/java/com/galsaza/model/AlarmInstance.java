/*
 * Pairs a play-queue source item with the AlbumInfo tracks that belong to it. The two-argument
 * constructor stores both references as passed, while the no-argument one leaves both public
 * fields null.
 */
package com.galsaza.model;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class AlarmInstance
{
    public SourceItemBase sourceItem;

    public List<AlbumInfo> albums;

    public AlarmInstance()
    {
    }

    public AlarmInstance(SourceItemBase sourceItem, List<AlbumInfo> albums)
    {
        this.sourceItem = sourceItem;
        this.albums = albums;
    }
}
