/*
 * Holds one playlist search result and copies it into a QobuzPlaylistItem through toPlaylistItem.
 * The image arrays and the tag and genre lists are handed over as references, so the source and
 * the result share them.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsItem extends QobuzBaseItem{
    /**
     * Starts at -1, which lies outside the range of list indexes.
     */
    public int position = -1;

    public String name = "";
    public String description = "";
    public String ownerName = "";
    public String id = "";
    public String title = "";

    /**
     * Each array has four slots, and each slot starts as null until filled.
     */
    public String[] imageUrls = new String[4];
    public String[] imageSmallUrls = new String[4];
    public String[] imageLargeUrls = new String[4];

    public boolean isCollaborative = false;
    public String createdAt = "";
    public String updatedAt = "";
    public String duration = "";
    public boolean isFeatured = false;
    public boolean isPublic = false;
    public boolean isPublished = false;
    public String coverUrl = "";
    public String slug = "";
    public String ownerId = "";
    public String trackCount = "";
    public String type2 = "";
    public String color = "";
    public String shareUrl = "";

    public List<String> tagNames = new ArrayList<String>();
    public List<TagsItem> tags = new ArrayList<TagsItem>();
    public List<GenresItem> genres = new ArrayList<GenresItem>();

    /**
     * Reads only the argument. Arrays and lists are assigned, not copied, so writing into
     * playlistItem.imageUrls or changing playlistItem.tags also changes the source item. duration
     * goes into duration5. position, id, title, coverUrl, tagNames and the field block after this
     * method are not carried over.
     */
    public QobuzPlaylistItem toPlaylistItem(SearchPlaylistsItem item)
    {
        QobuzPlaylistItem playlistItem = new QobuzPlaylistItem();

        playlistItem.name = item.name;
        playlistItem.description = item.description;
        playlistItem.ownerName = item.ownerName;
        playlistItem.imageUrls = item.imageUrls;
        playlistItem.imageSmallUrls = item.imageSmallUrls;
        playlistItem.imageLargeUrls = item.imageLargeUrls;
        playlistItem.isCollaborative = item.isCollaborative;
        playlistItem.createdAt = item.createdAt;
        playlistItem.updatedAt = item.updatedAt;
        playlistItem.duration5 = item.duration;
        playlistItem.isFeatured = item.isFeatured;
        playlistItem.isPublic = item.isPublic;
        playlistItem.slug = item.slug;
        playlistItem.isPublished = item.isPublished;
        playlistItem.ownerId = item.ownerId;
        playlistItem.trackCount = item.trackCount;
        playlistItem.type2 = item.type2;
        playlistItem.color = item.color;
        playlistItem.shareUrl = item.shareUrl;
        playlistItem.tags = item.tags;
        playlistItem.genres = item.genres;
        return playlistItem;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public String[] images = new String[4];
    public String[] images150 = new String[4];
    public String[] images300 = new String[4];
    public String info = "";
    /**
     * Starts at -1, like position.
     */
    public int itemType = -1;
    public String publicAt = "";
    public String publishedFrom = "";
    public String publishedTo = "";
    public String timestampPosition = "";
    public String tracksCount = "";
    public String usersCount = "";
}
