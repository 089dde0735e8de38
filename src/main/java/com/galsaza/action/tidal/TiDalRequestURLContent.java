/*
 * Builds request URL strings for a streaming web API and for cover image paths, and sends nothing
 * itself. Each builder formats a path and query onto BASE. Catalogue, search and paging builders
 * add the shared token. User favourite and playlist builders take a caller-supplied sessionId
 * instead, and a few take both or neither. Most also append the mutable countryCode, so the
 * country used is whatever that field holds at the moment of the call.
 */
package com.galsaza.action.tidal;

public class TiDalRequestURLContent {
    private static final String token = "YOUR_TIDAL_TOKEN";
    /**
     * Read once when the class loads, so setting the tidal.base system property before then
     * overrides the default; IMAGES works the same way with tidal.images.
     */
    private static final String BASE = System.getProperty("tidal.base", "https://api.tidalhifi.com/v1");
    private static final String IMAGES = System.getProperty("tidal.images", "http://resources.wimpmusic.com/images");
    /**
     * Public and mutable: assigning it changes the countryCode of every URL built afterwards.
     */
    public static String countryCode  = "US";

    /**
     * 获取歌手URL地址
     * @param keyword
     * @param offset
     * @param limit
     * @return
     */
    public static final String artistSearchUrl(String keyword, int offset, int limit)
    {
        // For example, keyword abba, offset 0 and limit 20 give
        // BASE/search/artists?query=abba&token=...&offset=0&limit=20&countryCode=US; the track,
        // album and playlist searches differ only in the path segment.
        return String.format(BASE + "/search/artists?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s", keyword, token, offset, limit, countryCode);
    }
    /**
     * 获取歌曲URL地址
     * @param keyword
     * @param offset
     * @param limit
     * @return
     */
    public static final String trackSearchUrl(String keyword, int offset, int limit)
    {
        return String.format(BASE + "/search/tracks?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s", keyword, token, offset, limit, countryCode);
    }
    /**
     * 获取专辑URL
     * @param keyword
     * @param offset
     * @param limit
     * @return
     */
    public static final String albumSearchUrl(String keyword, int offset, int limit)
    {
        return String.format(BASE + "/search/albums?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s", keyword, token, offset, limit, countryCode);
    }
    /**
     * 获取歌曲单URL
     * @param keyword
     * @param offset
     * @param limit
     * @return
     */
    public static final String playlistSearchUrl(String keyword, int offset, int limit)
    {
        return String.format(BASE + "/search/playlists?query=%s&token=%s&offset=%s&limit=%s&countryCode=%s", keyword, token, offset, limit, countryCode);
    }
    /**
     * 获取歌手的URL
     * @param itemId
     * @return
     */
    public static final String artistUrl(String itemId)
    {
        return String.format(BASE + "/artists/%s?token=%s&countryCode=%s", itemId, token, countryCode);
    }
    /**
     * 获取封面图片
     * @param cover
     * @param imageUuid
     * @return
     */
    public static final String imageUrl(String cover, String imageUuid)
    {
        // Dashes in cover become slashes, turning an id like ab-cd into the nested path ab/cd.
        String cv = cover != null ? cover.replaceAll("-", "/") : cover;
        // A null or blank imageUuid yields an empty string instead of a URL, so callers should
        // test for empty before loading an image.
        if (imageUuid == null || imageUuid.trim().length() == 0)
            return "";
        // For example, cover ab-cd and imageUuid img give IMAGES/ab/cd/img.jpg.
        return String.format(IMAGES + "/%s/%s.jpg", cv, imageUuid);
    }

    public static String featuredUrl()
    {
        // The featured, rising, discovery, moods and genres builders share one shape: a fixed path
        // plus token and countryCode, with no paging.
        return String.format(BASE + "/featured?token=%s&countryCode=%s", token, countryCode);
    }

    public static String risingUrl()
    {
        return String.format(BASE + "/rising?token=%s&countryCode=%s", token, countryCode);
    }

    public static String discoveryUrl()
    {
        return String.format(BASE + "/discovery?token=%s&countryCode=%s", token, countryCode);
    }

    public static String moodsUrl()
    {
        return String.format(BASE + "/moods?token=%s&countryCode=%s", token, countryCode);
    }

    public static String genresUrl()
    {
        return String.format(BASE + "/genres?token=%s&countryCode=%s", token, countryCode);
    }

    public static String categoryUrl(String moodsId, String moodsKey, String gengresPath, int offset, int pageSize)
    {
        // The three strings fill consecutive path segments, for example (moods, relax, playlists,
        // 40, 20) gives BASE/moods/relax/playlists?token=...&offset=40&limit=20&countryCode=US.
        return String.format(BASE + "/%s/%s/%s?token=%s&offset=%s&limit=%s&countryCode=%s", moodsId, moodsKey, gengresPath, token, ""+offset, ""+pageSize, countryCode);
    }

    public static String orderedTracksUrl(String path, String id, int page, String pageSize)
    {
        // Requests tracks ordered by INDEX ascending; pageSize arrives already as a string.
        return String.format(BASE + "/%s/%s/tracks?order=INDEX&orderDirection=ASC&token=%s&offset=%s&limit=%s&countryCode=%s", path, id, token,""+page, pageSize, countryCode);
    }

    public static String topTracksUrl(String path, String artistId, int page, int pageSize)
    {
        // page is sent as the offset itself, not multiplied by pageSize, so page 2 with pageSize
        // 20 sends offset=2; the other builders with a page argument do the same.
        String url = String.format(BASE + "/%s/%s/toptracks?token=%s&offset=%s&limit=%s&countryCode=%s", path, artistId, token, ""+page, ""+pageSize, countryCode);
        return url;
    }

    public static String albumTracksUrl(String albumId, int page, String pageSize)
    {
        String url = String.format(BASE + "/albums/%s/tracks?token=%s&offset=%s&limit=%s&countryCode=%s", albumId, token,""+page, ""+pageSize, countryCode);
        return url;
    }

    public static String albumsFilterUrl(String path, String id, String filter, int page, int pageSize)
    {
        // The ints go straight to %s, which prints them exactly as the string conversions
        // elsewhere do.
        return String.format(BASE + "/%s/%s/albums?filter=%s&token=%s&offset=%s&limit=%s&countryCode=%s", path, id, filter, token, page, pageSize, countryCode);
    }

    public static String userFavoritesPageUrl(String userId, String path, String sessionId, int page, int pageSize)
    {
        // Authenticates with sessionId instead of token; userFavoritesUrl builds the same path
        // without offset and limit.
        return String.format(BASE + "/users/%s/favorites/%s?sessionId=%s&offset=%s&limit=%s&countryCode=%s", userId, path, sessionId, ""+page, ""+pageSize, countryCode);
    }
    /**
     * 查找相关曲目
     * @param path
     * @param id
     * @param index
     * @param count
     * @return
     */
    public static String itemTracksUrl(String path, String id, int index, String count)
    {
        String url = String.format(BASE + "/%s/%s/tracks?token=%s&offset=%s&limit=%s&countryCode=%s", path, id, token, index, count, countryCode);
        return url;
    }
    /**
     * 查找用户的歌单URL
     * @param userId
     * @param sessionId
     * @return
     */
    public static String userPlaylistsUrl(String userId, String sessionId )
    {
        String url = String.format(BASE + "/users/%s/playlists?sessionId=%s&countryCode=%s", userId, sessionId, countryCode);
        return url;
    }
    /**
     * 查找用户的相关歌曲
     * @param userId
     * @param path
     * @param sessionId
     * @return
     */
    public static String userFavoritesUrl(String userId, String path, String sessionId )
    {
        String url = String.format(BASE + "/users/%s/favorites/%s?sessionId=%s&countryCode=%s", userId, path, sessionId, countryCode);
        return url;
    }
    /**
     * 获取指定的播放提交数据
     * @param playlistId
     * @param etag
     * @param sessionId
     * @return
     */
    public static String playlistTrackUrl(String playlistId, int etag, String sessionId)
    {
        // The int etag becomes a path segment after tracks, and the URL carries token and
        // sessionId but no countryCode.
        String url = String.format(BASE + "/playlists/%s/tracks/%s?token=%s&sessionId=%s", playlistId, ""+etag, token, sessionId);
        return url;
    }
    /**
     * 查找收藏的相关产品
     * @param kindId
     * @param userId
     * @param sessionId
     * @return
     */
    public static String userFavoriteItemUrl(String userId, String kindId, String ltistId,  String sessionId)
    {
        String url = String.format(BASE + "/users/%s/favorites/%s/%s?sessionId=%s&countryCode=%s", userId, kindId, ltistId, sessionId, countryCode);
        return url;
    }

    /**
     * 查找歌单曲目
     * @param playlistId
     * @return
     */
    public static String playlistTracksUrl(String playlistId)
    {
        // No query string is added here, so no token, session or country travels with this URL.
        String url = String.format(BASE + "/playlists/%s/tracks", playlistId);
        return url;
    }
    /**
     * 查找收藏的歌曲
     * @param userId
     * @return
     */
    public static String userFavoriteTracksUrl(String userId)
    {
        // Only countryCode is appended; neither token nor sessionId is included.
        String url = String.format(BASE + "/users/%s/favorites/tracks?&countryCode=%s", userId, countryCode);
        return url;
    }
}
