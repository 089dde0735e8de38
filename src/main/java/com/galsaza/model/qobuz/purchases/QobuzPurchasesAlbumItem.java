package com.galsaza.model.qobuz.purchases;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts and ids are strings as received. genreIds holds Integers while genreId is a string.
 */
public class QobuzPurchasesAlbumItem extends QobuzBaseItem {
    public String duration = "";
    public List<Integer> genreIds = new ArrayList<Integer>();
    public String tracksCount = "";
    public String genreId = "";
    public String genreColor = "";
    public String genreName = "";
    public String genreSlug = "";
    /**
     * Starts empty, never null.
     */
    public List<SearchArticlesItem> articles = new ArrayList<SearchArticlesItem>();
    public String imageThumbnail = "";
    public String imageSmall = "";
    public String imageLarge = "";
    public String mediaCount = "";
    public String labelId = "";
    public String labelSupplierId = "";
    public String labelAlbumsCount = "";
    public String labelName = "";
    public String labelSlug = "";
    public String id = "";
    public String releasedAt = "";
    public String artistPicture = "";
    public String artistId = "";
    public String artistAlbumsCount = "";
    public String artistName = "";
    public String artistImage = "";
    public String artistSlug = "";
    public String qobuzId = "";
    public String popularity = "";
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String purchasableAt = "";
    public String streamableAt = "";
    public String maximumSamplingRate = "";
    public String maximumBitDepth = "";
    public boolean hires;
    public String purchasedAt = "";
    public String orderId = "";
    public String orderLineId = "";
    /**
     * A separate flag from hires. One does not set the other.
     */
    public boolean hiresPurchased;
}
