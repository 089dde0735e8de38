/*
 * Builds request URL templates for the music web API. Each getter joins the base address, an
 * endpoint path with %s placeholders and, for most endpoints, the shared queryParams suffix.
 * Callers fill the placeholders in the order they appear, such as apikey, limit and offset.
 * Because the suffix is read on every call, a change to queryParams shows up in every URL built
 * afterwards. Endpoints under /me/ take no apikey placeholder, and several of them add no suffix.
 */
package com.galsaza.action.rhapsody;

public class RhapsodyConstants {

    // appended to most of the request URLs below
    public static String queryParams = "";
    /**
     * Read once at class initialization from the napster.base system property, with the built-in
     * address used when the property is unset; every getter starts with it.
     */
    private static final String BASE = System.getProperty("napster.base", "https://api.napster.com/v1");
    /** The image server: album, artist and playlist pictures. */
    public static final String IMAGES = System.getProperty("napster.images", "http://direct.rhapsody.com/imageserver");
    /**
     * No getter here reads this flag, so the URLs come out the same whatever its value.
     */
    public static boolean enabled = false;

    public static String getFeaturedTagsUrl() {
        // This endpoint has only an apikey placeholder, so a format call takes one argument.
        // queryParams is joined straight after the last parameter with no separator added, so any
        // separator must be part of queryParams itself.
        return BASE + "/tags/featured?apikey=%s" + queryParams;
    }

    public static String getTopTracksUrl() {
        // Placeholders are apikey, limit and offset, in that order; apikey k, limit 20 and offset
        // 40 give .../tracks/top?apikey=k&limit=20&offset=40 followed by queryParams.
        return BASE + "/tracks/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getPostsUrl() {
        return BASE + "/posts?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getNewAlbumsUrl() {
        return BASE + "/albums/new?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getTopArtistsUrl() {
        return BASE + "/artists/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getTopAlbumsUrl() {
        return BASE + "/albums/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getAlbumPicksUrl() {
        return BASE + "/albums/picks?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getGenrePostsUrl() {
        // The genre id comes first, then apikey and limit; unlike the global posts list, this
        // endpoint has no offset placeholder.
        return BASE + "/genres/%s/posts?apikey=%s&limit=%s" + queryParams;
    }

    public static String getAlbumUrl() {
        // The path id comes before apikey here, so format arguments must be passed id first.
        return BASE + "/albums/%s?apikey=%s" + queryParams;
    }

    public static String getArtistBioUrl() {
        return BASE + "/artists/%s/bio?apikey=%s" + queryParams;
    }

    public static String getArtistUrl() {
        return BASE + "/artists/%s?apikey=%s" + queryParams;
    }

    public static String getGenreUrl() {
        return BASE + "/genres/%s?apikey=%s" + queryParams;
    }

    public static String getArtistTopAlbumsUrl() {
        return BASE + "/artists/%s/albums/top?apikey=%s&limit=%s" + queryParams;
    }

    public static final String getArtistTopTracksUrl() {
        return BASE + "/artists/%s/tracks/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getSimilarArtistsUrl() {
        return BASE + "/artists/%s/similar?apikey=%s" + queryParams;
    }

    public static final String getTagPlaylistsUrl() {
        return BASE + "/tags/%s/playlists?apikey=%s&limit=%s" + queryParams;
    }

    public static String getPlaylistTracksUrl() {
        return BASE + "/playlists/%s/tracks?apikey=%s" + queryParams;
    }

    public static String getGenreNewAlbumsUrl() {
        return BASE + "/genres/%s/albums/new?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreTopTracksUrl() {
        return BASE + "/genres/%s/tracks/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getGenreTopAlbumsUrl() {
        return BASE + "/genres/%s/albums/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreTopArtistsUrl() {
        return BASE + "/genres/%s/artists/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreStationsUrl() {
        return BASE + "/genres/%s/stations?apikey=%s" + queryParams;
    }

    public static String getPostUrl() {
        return BASE + "/posts/%s?apikey=%s" + queryParams;
    }

    public static String getSearchUrl() {
        // Four placeholders: apikey, limit, query text and type. The query text is inserted as
        // given, so any URL encoding has to be done before formatting.
        return BASE + "/search?apikey=%s&limit=%s&q=%s&type=%s" + queryParams;
    }

    public static String getUserFavoritesUrl() {
        // The user endpoints have no apikey placeholder; this one takes limit, then offset, and
        // still appends queryParams.
        return BASE + "/me/favorites?limit=%s&offset=%s" + queryParams;
    }

    public static String getUserListensUrl() {
        // No placeholders and no suffix, so every call returns the same string.
        return BASE + "/me/listens";
    }

    public static String getRhapsodyLibraryTracksUrl() {
        return BASE + "/me/library/tracks?limit=%s&offset=%s" + queryParams;
    }

    public static String getLibraryArtistsUrl() {
        return BASE + "/me/library/artists";
    }

    public static String getLibraryArtistAlbumsUrl() {
        return BASE + "/me/library/artists/%s/albums?limit=%s&offset=%s" + queryParams;
    }

    public static String getLibraryAlbumsUrl() {
        return BASE + "/me/library/albums";
    }

    public static String getLibraryAlbumTracksUrl() {
        // The album id is the only placeholder, and no suffix is appended.
        return BASE + "/me/library/albums/%s/tracks";
    }

    public static String getUserStationsUrl() {
        return BASE + "/me/stations";
    }

    public static String getUserPlaylistsUrl() {
        return BASE + "/me/playlists";
    }

    public static String getUserPlaylistsListUrl() {
        // Returns the same path as getUserPlaylistsUrl.
        return BASE + "/me/playlists";
    }

    public static String getUserPlaylistUrl() {
        return BASE + "/me/playlists/%s";
    }

    public static String getUserPlaylistTracksUrl() {
        return BASE + "/me/playlists/%s/tracks";
    }

    public static String getUserPlaylistTrackUrl() {
        // getUserPlaylistTracksUrl, this method and getUserPlaylistTracksPathUrl all return the
        // same path with one playlist id placeholder.
        return BASE + "/me/playlists/%s/tracks";
    }

    public static String getUserPlaylistTracksPathUrl() {
        return BASE + "/me/playlists/%s/tracks";
    }

    public static String getLibraryTrackUrl() {
        return BASE + "/me/library/tracks/%s";
    }

    public static String getNapsterLibraryTracksUrl() {
        return BASE + "/me/library/tracks";
    }

    public static String getFavoriteUrl() {
        return BASE + "/me/favorites/%s";
    }

    public static String getFavoritesUrl() {
        return BASE + "/me/favorites";
    }

    public static String getFavoriteItemUrl() {
        return BASE + "/me/favorites/%s";
    }

    public static String getStationUrl() {
        return BASE + "/me/stations/%s";
    }

    public static String getStationsUrl() {
        return BASE + "/me/stations";
    }

    public static String getLibraryAlbumsListUrl() {
        return BASE + "/me/library/albums";
    }

    public static String getLibraryAlbumUrl() {
        return BASE + "/me/library/albums/%s";
    }

    public static String getStationTracksUrl() {
        // This path has no query string of its own, so each & in queryParams becomes ? to start
        // one; with queryParams &lang=en the result ends in /tracks?lang=en.
        return BASE + "/stations/%s/tracks" + queryParams.replaceAll("&", "?");
    }

    public static String getAlbumTracksUrl() {
        // Takes the album id, then apikey.
        return BASE + "/albums/%s/tracks?apikey=%s" + queryParams;
    }

    public static String getTrackUrl() {
        // Takes the track id, then apikey.
        return BASE + "/tracks/%s?apikey=%s" + queryParams;
    }
}
