package com.galsaza.model.qobuz.newrelease;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The common target shape that the toNewReleaseItem methods fill. Numeric fields default to 0 and
 * strings to "", so unset values are never null unless a source copies one in.
 */
public class QobuzNewReleasesItem extends QobuzBaseItem
{
    public String title = "";
    public int tracksCount = 0;
    public String subtitle = "";
    public String description = "";
    public String artistName = "";
    public int mediaCount = 0;
    /**
     * This is a long, but every converter shown fills it through an int parse, so it only ever
     * holds int-range values.
     */
    public long releasedAt = 0;
    public long numericId = 0;

    public String albumId = "";
    public String label = "";
    public String genre = "";
    public String copyright = "";
    public String identifier = "";
    public String imageUrl = "";
    public String trackId = "";
    public int trackNumber = 0;
    public String artistImageUrl = "";
    public String albumUrl = "";
    public int duration = 0;
    public int discNumber = 0;
    public int mediaNumber = 0;
    public String version = "";
    public String type = "";

    public boolean isExplicit = false;
    public boolean isHires = false;
    public boolean isStreamable = false;
    public boolean isPurchasable = false;
    public boolean isOfficial = false;
    public boolean isPremium = false;

    public String shareUrl = "";
    public int discCount = 0;
    public String performers = "";
    public String link = "";
    public List<Integer> genreIds = new ArrayList<Integer>();
    public boolean isAlbum = false;

    public List<SearchArticlesItem> articles = new ArrayList<SearchArticlesItem>();
}
