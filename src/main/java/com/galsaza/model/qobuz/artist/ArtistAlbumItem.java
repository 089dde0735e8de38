package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;

import java.util.ArrayList;
import java.util.List;

public class ArtistAlbumItem extends QobuzBaseItem {
    public String name = "";
    public String artist = "";
    public String biography = "";
    /**
     * albumCount and albumsCount are separate fields. Neither is derived from the other.
     */
    public String albumCount = "";
    public String imageUrl = "";
    public String picture = "";
    public String id = "";
    public String albumsAsPrimaryComposerCount = "";
    public String albumsCount = "";
    public String albumsAsPrimaryArtistCount = "";
    public String imageSmall = "";
    public String imageMedium = "";
    public String imageLarge = "";
    public String imageExtraLarge = "";
    public String imageMega = "";
    public String slug = "";
    public String biographySummary = "";
    public String biographyContent = "";
    /**
     * An int, unlike the string counts beside it, so it defaults to 0.
     */
    public int mediaCount;
    /**
     * Starts empty, never null, and holds any QobuzBaseItem kind.
     */
    public List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();
}
