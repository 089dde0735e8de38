package com.galsaza.action.rhapsody;

/**
 * URL templates for the catalogue and account endpoints. Callers fill the %s slots with
 * String.format, in the order the placeholders appear.
 */
public class RhapsodyConstants {

    // appended to most of the request URLs below
    public static String queryParams = "";
    /**
     * Shared mutable state. Every getter reads queryParams at call time, so setting it changes all
     * URLs built afterwards.
     */
    public static boolean enabled = false;

    public static String getFeaturedTagsUrl() {
        // The only slot is the api key. queryParams goes after it, so it has to begin with "&" to
        // extend the query string.
        return "http://api.rhapsody.com/v1/tags/featured?apikey=%s" + queryParams;
    }

    public static String getTopTracksUrl() {
        // The slots are api key, limit and offset, in that order. The top-artists, top-albums,
        // picks, posts and new-albums templates use the same order.
        return "http://api.rhapsody.com/v1/tracks/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getPostsUrl() {
        return "http://api.rhapsody.com/v1/posts?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getNewAlbumsUrl() {
        return "http://api.rhapsody.com/v1/albums/new?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getTopArtistsUrl() {
        return "http://api.rhapsody.com/v1/artists/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getTopAlbumsUrl() {
        return "http://api.napster.com/v1/albums/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getAlbumPicksUrl() {
        return "http://api.napster.com/v1/albums/picks?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static final String getGenrePostsUrl() {
        // Here the genre id comes first, then the api key and limit. The path-keyed templates
        // below likewise take the path id before the api key.
        return "http://api.napster.com/v1/genres/%s/posts?apikey=%s&limit=%s" + queryParams;
    }

    public static String getAlbumUrl() {
        return "http://api.rhapsody.com/v1/albums/%s?apikey=%s" + queryParams;
    }

    public static String getArtistBioUrl() {
        return "http://api.napster.com/v1/artists/%s/bio?apikey=%s" + queryParams;
    }

    public static String getArtistUrl() {
        return "http://api.napster.com/v1/artists/%s?apikey=%s" + queryParams;
    }

    public static String getGenreUrl() {
        return "http://api.napster.com/v1/genres/%s?apikey=%s" + queryParams;
    }

    public static String getArtistTopAlbumsUrl() {
        return "http://api.napster.com/v1/artists/%s/albums/top?apikey=%s&limit=%s" + queryParams;
    }

    public static final String getArtistTopTracksUrl() {
        return "http://api.rhapsody.com/v1/artists/%s/tracks/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getSimilarArtistsUrl() {
        return "http://api.napster.com/v1/artists/%s/similar?apikey=%s" + queryParams;
    }

    public static final String getTagPlaylistsUrl() {
        return "http://api.napster.com/v1/tags/%s/playlists?apikey=%s&limit=%s" + queryParams;
    }

    public static String getPlaylistTracksUrl() {
        return "http://api.rhapsody.com/v1/playlists/%s/tracks?apikey=%s" + queryParams;
    }

    public static String getGenreNewAlbumsUrl() {
        return "http://api.napster.com/v1/genres/%s/albums/new?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreTopTracksUrl() {
        // This is one of the few genre templates with an offset. It takes four arguments: genre,
        // api key, limit, offset.
        return "http://api.rhapsody.com/v1/genres/%s/tracks/top?apikey=%s&limit=%s&offset=%s" + queryParams;
    }

    public static String getGenreTopAlbumsUrl() {
        return "http://api.napster.com/v1/genres/%s/albums/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreTopArtistsUrl() {
        return "http://api.napster.com/v1/genres/%s/artists/top?apikey=%s&limit=%s" + queryParams;
    }

    public static String getGenreStationsUrl() {
        return "http://api.napster.com/v1/genres/%s/stations?apikey=%s" + queryParams;
    }

    public static String getPostUrl() {
        return "http://api.napster.com/v1/posts/%s?apikey=%s" + queryParams;
    }

    public static String getSearchUrl() {
        // The arguments are api key, limit, query text and type. The query text is placed into the
        // URL exactly as given.
        return "http://api.napster.com/v1/search?apikey=%s&limit=%s&q=%s&type=%s" + queryParams;
    }

    public static String getUserFavoritesUrl() {
        // The account endpoints carry no apikey slot. Here the first slots are limit and offset,
        // then queryParams.
        return "https://api.rhapsody.com/v1/me/favorites?limit=%s&offset=%s" + queryParams;
    }

    public static String getUserListensUrl() {
        // No placeholders and no queryParams, so the URL is fixed. The other bare account URLs
        // below behave the same way.
        return "https://api.rhapsody.com/v1/me/listens";
    }

    public static String getRhapsodyLibraryTracksUrl() {
        return "https://api.rhapsody.com/v1/me/library/tracks?limit=%s&offset=%s" + queryParams;
    }

    public static String getLibraryArtistsUrl() {
        return "https://api.napster.com/v1/me/library/artists";
    }

    public static String getLibraryArtistAlbumsUrl() {
        // The arguments are the artist id, limit and offset. queryParams is appended after them.
        return "https://api.napster.com/v1/me/library/artists/%s/albums?limit=%s&offset=%s" + queryParams;
    }

    public static String getLibraryAlbumsUrl() {
        return "https://api.napster.com/v1/me/library/albums";
    }

    public static String getLibraryAlbumTracksUrl() {
        return "https://api.rhapsody.com/v1/me/library/albums/%s/tracks";
    }

    public static String getUserStationsUrl() {
        return "https://api.napster.com/v1/me/stations";
    }

    public static String getUserPlaylistsUrl() {
        return "https://api.napster.com/v1/me/playlists";
    }

    public static String getUserPlaylistsListUrl() {
        return "https://api.napster.com/v1/me/playlists";
    }

    public static String getUserPlaylistUrl() {
        return "https://api.napster.com/v1/me/playlists/%s";
    }

    public static String getUserPlaylistTracksUrl() {
        // The three playlist-track getters return the same template. Each takes only the playlist
        // id.
        return "https://api.napster.com/v1/me/playlists/%s/tracks";
    }

    public static String getUserPlaylistTrackUrl() {
        return "https://api.napster.com/v1/me/playlists/%s/tracks";
    }

    public static String getUserPlaylistTracksPathUrl() {
        return "https://api.napster.com/v1/me/playlists/%s/tracks";
    }

    public static String getLibraryTrackUrl() {
        return "https://api.napster.com/v1/me/library/tracks/%s";
    }

    public static String getNapsterLibraryTracksUrl() {
        return "https://api.napster.com/v1/me/library/tracks";
    }

    public static String getFavoriteUrl() {
        return "https://api.napster.com/v1/me/favorites/%s";
    }

    public static String getFavoritesUrl() {
        return "https://api.napster.com/v1/me/favorites";
    }

    public static String getFavoriteItemUrl() {
        return "https://api.napster.com/v1/me/favorites/%s";
    }

    public static String getStationUrl() {
        return "https://api.napster.com/v1/me/stations/%s";
    }

    public static String getStationsUrl() {
        return "https://api.napster.com/v1/me/stations";
    }

    public static String getLibraryAlbumsListUrl() {
        return "https://api.napster.com/v1/me/library/albums";
    }

    public static String getLibraryAlbumUrl() {
        return "https://api.napster.com/v1/me/library/albums/%s";
    }

    public static String getStationTracksUrl() {
        // This URL has no query string of its own. Every "&" in queryParams becomes "?", so a
        // leading "&a=1" turns into "?a=1". A queryParams holding several parameters would end up
        // with more than one "?".
        return "https://api.rhapsody.com/v1/stations/%s/tracks" + queryParams.replaceAll("&", "?");
    }

    public static String getAlbumTracksUrl() {
        return "http://api.rhapsody.com/v1/albums/%s/tracks?apikey=%s" + queryParams;
    }

    public static String getTrackUrl() {
        return "http://api.napster.com/v1/tracks/%s?apikey=%s" + queryParams;
    }
}
