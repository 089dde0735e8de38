/*
 * Static methods build a URL from base() plus a path, attach default params and the saved user's
 * id headers, and pass the answer through jsonCallback to a JsonHandler. Any failure, whether no
 * response, a status of 400 or more, bad JSON or an exception in a handler, goes to an
 * ErrorHandler. The errorTo overloads route that error to whichever listener shape the caller
 * passed. List answers are found by list(), parsed by IHeartRadioParser, made non-null, stored in
 * static fields and handed to deliver. Those caches are plain static maps and fields with no
 * locking.
 */
package com.galsaza.action.newiheartradio.newiheartradio_test;

import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.model.newiheartradio.NIHRClientItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioActivity;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.model.newiheartradio.model.LiveRadio;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the iHeartRadio API. The base address is the setting iheartradio.base. Requests are
 * made for the account saved for the current speaker (its profile and session ids go in the
 * X-User-Id and X-Session-Id headers); answers are parsed with IHeartRadioParser. Lists, genres and
 * sub labels are cached in memory: with a true "cached" argument a cached answer is delivered
 * first (fromCache true) and the request still runs to refresh it.
 */
public class IHeartRadioRequestAction {

    /** A list answer; hasMore is true when a full page came back. */
    public interface IHeartRadioListener<T> {
        void onResult(List<T> items, boolean hasMore);

        void onError(Throwable error);
    }

    /** A single value for an id (a sub label, or the details of a live station). */
    public interface IHeartRadioListener1<T> {
        /**
         * With cached set this can fire twice for one call, once from the map and once after the
         * request, so listeners must accept a repeat.
         */
        void onResult(String id, T value, boolean fromCache);

        void onError(Throwable error, String id);
    }

    /** A list answer for an argument (a genre, a category or a search text). */
    public interface IHeartRadioListener2<T, A> {
        /**
         * The flag is the caller's own refreshing or more argument passed back unchanged, not a
         * page-size test.
         */
        void onResult(A argument, List<T> items, boolean hasMore);

        void onError(A argument, Throwable error);
    }

    public interface IHRRegsiterClientResponseListener {
        void onSuccess(NIHRClientItem item);

        void onError(Throwable error);
    }

    /**
     * getStreamUrl passes an NIHeartRadioStreamUrlItem as the result.
     */
    public interface IHeartRadioNetResponse {
        void onResponse(Object result);

        void onError(Throwable error);
    }

    /**
     * Keyed by the caller's uuid, while the request path uses the saved user's profile id; nothing
     * here ties the two together.
     */
    private static final Map<String, List<FavoriteItem>> favoritesCache = new HashMap<String, List<FavoriteItem>>();
    private static final Map<String, List<RecentItem>> recentsCache = new HashMap<String, List<RecentItem>>();
    private static final Map<String, List<ForYouItem>> forYouCache = new HashMap<String, List<ForYouItem>>();
    /**
     * Stays null until the first successful genre request, so the getCached methods return null
     * before then.
     */
    private static List<IHeartRadioType> liveRadioGenres;
    private static List<IHeartRadioType> customRadioGenres;
    private static List<IHeartRadioType> podcastGenres;
    private static final Map<String, String> artistSublabels = new HashMap<String, String>();
    private static final Map<String, String> podcastSublabels = new HashMap<String, String>();
    /**
     * Each value map holds only the "name" and "description" keys, filled by getLiveStation.
     */
    private static final Map<String, Map<String, String>> liveStations = new HashMap<String, Map<String, String>>();

    public static String base() {
        // Every path below starts with "/" and is appended directly, so a base value must not end
        // with a slash.
        return System.getProperty("iheartradio.base", "https://api2.iheart.com");
    }

    private static NIHeartRadioGetUserInfoItem user() {
        return IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
    }

    /**
     * Called for every request, so the saved user is read again each time and a new login applies
     * from the next call onward.
     */
    private static List<OkHttpUtils.Param> headers() {
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        NIHeartRadioGetUserInfoItem user = user();
        headers.add(new OkHttpUtils.Param("X-User-Id", user.profileId));
        headers.add(new OkHttpUtils.Param("X-Session-Id", user.sessionId));
        return headers;
    }

    private static String enc(String s) {
        try {
            // Null becomes ""; for example, "rock & roll" becomes "rock+%26+roll".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            // An encoding failure yields an empty path segment instead of stopping the request.
            return "";
        }
    }

    /** Body handler of a JSON answer; throwing reports the error. */
    private interface JsonHandler {
        void handle(JSONObject json) throws Exception;
    }

    private interface ErrorHandler {
        void handle(Exception e);
    }

    private static void getJson(String path, final JsonHandler handler, final ErrorHandler error) {
        // Argument order differs from OkHttpUtils.postJson: headers come first here, and the URL
        // comes first there.
        OkHttpUtils.getWithHeaders(headers(), base() + path, jsonCallback(handler, error));
    }

    private static void postJson(String path, String body, final JsonHandler handler, final ErrorHandler error) {
        OkHttpUtils.postJson(base() + path, jsonCallback(handler, error), headers(), body);
    }

    private static IOkHttpRequestCallback jsonCallback(final JsonHandler handler, final ErrorHandler error) {
        return new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                // Every exception, including a response that is not an OkHttpResponseItem or a
                // body that is not a JSON object, is sent to onError2. Listeners therefore see it
                // the same way as a transport failure.
                try {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    // A 404 gives the message "iHeartRadio request failed: 404", and a null item
                    // gives the message with no code.
                    if (item == null || item.code >= 400)
                        throw new Exception("iHeartRadio request failed" + (item == null ? "" : ": " + item.code));
                    handler.handle(new JSONObject(item.body));
                } catch (Exception e) {
                    onError2(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (error != null)
                    error.handle(e);
            }
        };
    }

    /** The first array of the answer among the usual list keys. */
    private static JSONArray list(JSONObject json) {
        // Keys are tried in this order and the first array found wins, so an answer with both
        // "values" and "hits" yields "values".
        for (String key : new String[]{"values", "hits", "items", "stations", "events", "data", "results"}) {
            JSONArray a = json.optJSONArray(key);
            if (a != null)
                return a;
        }
        // If no key holds an array, the parsers get an empty array rather than null.
        return new JSONArray();
    }

    private static <T> void deliver(final IHeartRadioListener<T> l, List<T> items, int limit) {
        items = nonNull(items);
        // With limit 20, 20 items give hasMore true and 19 give false; a limit of 0, as used for
        // recents and genres, always gives false.
        if (l != null)
            l.onResult(items, limit > 0 && items.size() >= limit);
    }

    /**
     * Each errorTo overload adapts the ErrorHandler to one listener shape and does nothing when
     * the listener is null.
     */
    private static <T> ErrorHandler errorTo(final IHeartRadioListener<T> l) {
        return new ErrorHandler() {
            public void handle(Exception e) {
                if (l != null)
                    l.onError(e);
            }
        };
    }

    private static <T, A> ErrorHandler errorTo(final IHeartRadioListener2<T, A> l, final A arg) {
        return new ErrorHandler() {
            public void handle(Exception e) {
                if (l != null)
                    l.onError(arg, e);
            }
        };
    }

    private static <T> ErrorHandler errorTo(final IHeartRadioListener1<T> l, final String id) {
        return new ErrorHandler() {
            public void handle(Exception e) {
                if (l != null)
                    l.onError(e, id);
            }
        };
    }

    private static ErrorHandler errorTo(final IOkHttpRequestCallback cb) {
        return new ErrorHandler() {
            public void handle(Exception e) {
                if (cb != null)
                    cb.onError2(e);
            }
        };
    }

    // ---------------------------------------------------------------- client

    public static void registerRadioClient(final IHRRegsiterClientResponseListener listener) {
        // The body is fixed. Each field of the answer falls back to the value NIHRClientItem
        // already holds when its key is missing.
        postJson("/api/v1/account/registerClient", "{\"deviceName\":\"android\"}", new JsonHandler() {
            public void handle(JSONObject json) {
                NIHRClientItem item = new NIHRClientItem();
                item.clientInstanceId = json.optString("clientInstanceId", item.clientInstanceId);
                item.duration = json.optString("duration", item.duration);
                item.errors = json.optString("errors", item.errors);
                item.firstError = json.optString("firstError", item.firstError);
                if (listener != null)
                    listener.onSuccess(item);
            }
        }, new ErrorHandler() {
            public void handle(Exception e) {
                if (listener != null)
                    listener.onError(e);
            }
        });
    }

    // ---------------------------------------------------------------- my stations

    public static List<FavoriteItem> getCachedFavorites(String uuid) {
        return favoritesCache.get(uuid);
    }

    public static void getFavoriteStations(final String uuid, final int limit, int offset, boolean cached, final IHeartRadioListener<FavoriteItem> l) {
        // The cache is keyed by uuid alone, so this delivers the last page fetched for that uuid,
        // whatever its offset.
        if (cached && favoritesCache.containsKey(uuid))
            deliver(l, favoritesCache.get(uuid), limit);
        // The request runs even after a cache hit, so the listener gets a second onResult with the
        // fresh list.
        getJson("/api/v2/profile/" + enc(user().profileId) + "/favorites?limit=" + limit + "&offset=" + offset, new JsonHandler() {
            public void handle(JSONObject json) {
                // favorites() fills contentId before caching, so cached and fresh lists carry the
                // same field.
                List<FavoriteItem> items = favorites(IHeartRadioParser.parseFavoriteList(list(json)));
                favoritesCache.put(uuid, items);
                deliver(l, items, limit);
            }
        }, errorTo(l));
    }

    public static void getRecentStations(final String uuid, boolean cached, final IHeartRadioListener<RecentItem> l) {
        if (cached && recentsCache.containsKey(uuid))
            deliver(l, recentsCache.get(uuid), 0);
        getJson("/api/v2/profile/" + enc(user().profileId) + "/recents", new JsonHandler() {
            public void handle(JSONObject json) {
                List<RecentItem> items = nonNull(IHeartRadioParser.parseRecentList(list(json)));
                recentsCache.put(uuid, items);
                deliver(l, items, 0);
            }
        }, errorTo(l));
    }

    /**
     * Parameter order is offset then limit, the reverse of getFavoriteStations.
     */
    public static void getForYou(final String uuid, int offset, final int limit, boolean cached, final IHeartRadioListener<ForYouItem> l) {
        if (cached && forYouCache.containsKey(uuid))
            deliver(l, forYouCache.get(uuid), limit);
        getJson("/api/v2/recs/" + enc(user().profileId) + "?offset=" + offset + "&limit=" + limit, new JsonHandler() {
            public void handle(JSONObject json) {
                List<ForYouItem> items = nonNull(IHeartRadioParser.parseForYouList(list(json)));
                forYouCache.put(uuid, items);
                deliver(l, items, limit);
            }
        }, errorTo(l));
    }

    public static void getPerfectFor(final IHeartRadioListener<IHeartRadioActivity> l) {
        getJson("/api/v2/content/perfectFor", new JsonHandler() {
            public void handle(JSONObject json) {
                // This list is not cached; every call goes to the network.
                deliver(l, nonNull(IHeartRadioParser.parseActivityList(list(json))), 0);
            }
        }, errorTo(l));
    }

    // ---------------------------------------------------------------- favorites

    public static void addFavoriteStation(String type, String id, IOkHttpRequestCallback cb) {
        // JSONObject.quote adds the quotes and escapes the text, so ids with quotes or backslashes
        // stay valid JSON.
        String body = "{\"stationType\":" + JSONObject.quote(type) + ",\"stationId\":" + JSONObject.quote(id) + "}";
        // Goes straight to OkHttpUtils, so cb gets the raw response with no status check or JSON
        // parsing, unlike the getJson and postJson paths.
        OkHttpUtils.postJson(base() + "/api/v2/profile/" + enc(user().profileId) + "/favorites/add", cb, headers(), body);
    }

    public static void removeFavoriteStation(String type, String id, IOkHttpRequestCallback cb) {
        String body = "{\"stationType\":" + JSONObject.quote(type) + ",\"stationId\":" + JSONObject.quote(id) + "}";
        OkHttpUtils.postJson(base() + "/api/v2/profile/" + enc(user().profileId) + "/favorites/delete", cb, headers(), body);
    }

    public static void addFavorite(String type, String id, IOkHttpRequestCallback cb) {
        addFavoriteStation(type, id, cb);
    }

    public static void removeFavorite(String type, String id, IOkHttpRequestCallback cb) {
        removeFavoriteStation(type, id, cb);
    }

    public static void addLiveFavorite(String id, IOkHttpRequestCallback cb) {
        addFavoriteStation("LR", id, cb);
    }

    /** Adds the live station to the favorites. */
    public static void getLivePlaylist(String id, IOkHttpRequestCallback cb) {
        addLiveFavorite(id, cb);
    }

    /** Answers with the created station's id as the body; it is what addFavoriteStation takes. */
    private static void stationId(String path, final IOkHttpRequestCallback cb) {
        postJson(path, "{}", new JsonHandler() {
            public void handle(JSONObject json) {
                OkHttpResponseItem item = new OkHttpResponseItem();
                // "id" is preferred over "stationId", and if both are missing the body is "". The
                // id is put in the body of a new item so that cb reads it as a raw response.
                item.body = json.optString("id", json.optString("stationId", ""));
                if (cb != null)
                    cb.onSuccess2(item);
            }
        }, errorTo(cb));
    }

    /** Creates a custom station for the artist (or else the track, or else the show). */
    public static void getRadioStationId(String artistId, String trackId, String showId, IOkHttpRequestCallback cb) {
        // artistId wins over trackId. The show path is used when both are null, even if showId is
        // also null, which enc turns into "".
        if (artistId != null)
            stationId("/api/v1/radio/createStation/artistId/" + enc(artistId), cb);
        else if (trackId != null)
            stationId("/api/v1/radio/createStation/trackId/" + enc(trackId), cb);
        else
            stationId("/api/v1/talk/createStation/showId/" + enc(showId), cb);
    }

    public static void getFeaturedRadioStationId(String id, IOkHttpRequestCallback cb) {
        // The playlist path includes the saved user's profile id before the FEATUREDSTATION
        // segment.
        stationId("/api/v2/playlists/" + enc(user().profileId) + "/FEATUREDSTATION/" + enc(id), cb);
    }

    /** Asks for the next track of a custom station; the answer gives the skips left. */
    public static void getStreamUrl(String stationId, String trackId, String playedFrom, final IHeartRadioNetResponse response) {
        getJson("/api/v1/radio/" + enc(stationId) + "/getStreamUrl?trackId=" + enc(trackId) + "&playedFrom=" + enc(playedFrom), new JsonHandler() {
            public void handle(JSONObject json) {
                NIHeartRadioStreamUrlItem item = new NIHeartRadioStreamUrlItem();
                // Skip counts are read from a nested "skipInfo" object when present, otherwise
                // from the top level.
                JSONObject skip = json.optJSONObject("skipInfo");
                if (skip == null)
                    skip = json;
                // Day skips go into length and hour skips into offset. A missing key gives 0.
                item.length = skip.optInt("daySkipsRemaining", 0);
                item.offset = skip.optInt("hourSkipsRemaining", 0);
                if (response != null)
                    response.onResponse(item);
            }
        }, new ErrorHandler() {
            public void handle(Exception e) {
                if (response != null)
                    response.onError(e);
            }
        });
    }

    // ---------------------------------------------------------------- genres and browsing

    public static List<IHeartRadioType> getCachedLiveRadioGenres() {
        return liveRadioGenres;
    }

    public static List<IHeartRadioType> getCachedCustomRadioGenres() {
        return customRadioGenres;
    }

    public static List<IHeartRadioType> getCachedPodcastGenres() {
        return podcastGenres;
    }

    public static void getLiveRadioGenres(boolean cached, final IHeartRadioListener<IHeartRadioType> l) {
        // The genre methods follow the same pattern: serve the static list if asked, then always
        // refetch.
        if (cached && liveRadioGenres != null)
            deliver(l, liveRadioGenres, 0);
        getJson("/api/v2/content/liveStationGenres", new JsonHandler() {
            public void handle(JSONObject json) {
                // Assigned before delivery, so getCachedLiveRadioGenres already returns the new
                // list inside the listener.
                liveRadioGenres = nonNull(IHeartRadioParser.parseLiveRadioGenreList(list(json)));
                deliver(l, liveRadioGenres, 0);
            }
        }, errorTo(l));
    }

    public static void getCustomRadioGenres(boolean cached, final IHeartRadioListener<IHeartRadioType> l) {
        if (cached && customRadioGenres != null)
            deliver(l, customRadioGenres, 0);
        getJson("/api/v2/content/genres", new JsonHandler() {
            public void handle(JSONObject json) {
                customRadioGenres = nonNull(IHeartRadioParser.parseCustomRadioGenreList(list(json)));
                deliver(l, customRadioGenres, 0);
            }
        }, errorTo(l));
    }

    public static void getPodcastGenres(boolean cached, final IHeartRadioListener<IHeartRadioType> l) {
        if (cached && podcastGenres != null)
            deliver(l, podcastGenres, 0);
        getJson("/api/v2/content/podcastCategories", new JsonHandler() {
            public void handle(JSONObject json) {
                podcastGenres = nonNull(IHeartRadioParser.parsePodcastGenreList(list(json)));
                deliver(l, podcastGenres, 0);
            }
        }, errorTo(l));
    }

    public static void getLiveRadioByGenre(final String genre, final boolean refreshing, final IHeartRadioListener2<LiveRadio, String> l) {
        // Browsing by genre or category is never cached, and no page size is sent.
        getJson("/api/v2/content/liveStations?genreName=" + enc(genre), new JsonHandler() {
            public void handle(JSONObject json) {
                if (l != null)
                    l.onResult(genre, nonNull(IHeartRadioParser.parseLiveRadioList(list(json))), refreshing);
            }
        }, errorTo(l, genre));
    }

    public static void getCustomByGenre(final String genreId, final boolean refreshing, final IHeartRadioListener2<CustomRadio, String> l) {
        getJson("/api/v2/content/artists?genreId=" + enc(genreId), new JsonHandler() {
            public void handle(JSONObject json) {
                if (l != null)
                    l.onResult(genreId, nonNull(IHeartRadioParser.parseCustomRadioList(list(json))), refreshing);
            }
        }, errorTo(l, genreId));
    }

    public static void getPodcastsByCategory(final String category, final boolean refreshing, final IHeartRadioListener2<PodcastRadio, String> l) {
        getJson("/api/v2/content/podcasts?category=" + enc(category), new JsonHandler() {
            public void handle(JSONObject json) {
                if (l != null)
                    l.onResult(category, nonNull(IHeartRadioParser.parsePodcastRadioList(list(json))), refreshing);
            }
        }, errorTo(l, category));
    }

    public static void getPodcastEpisodes(String showId, int offset, final int limit, boolean cached, final IHeartRadioListener<Episode> l) {
        getJson("/api/v3/podcast/podcasts/" + enc(showId) + "/episodes?offset=" + offset + "&limit=" + limit, new JsonHandler() {
            public void handle(JSONObject json) {
                // Only limit affects the result here, through the hasMore test in deliver.
                deliver(l, nonNull(IHeartRadioParser.parseEpisodeList(list(json))), limit);
            }
        }, errorTo(l));
    }

    // ---------------------------------------------------------------- details and sub labels

    public static String getCachedArtistSublabel(String id) {
        return artistSublabels.get(id);
    }

    public static String getCachedPodcastSublabel(String id) {
        return podcastSublabels.get(id);
    }

    public static String getCachedLiveStationName(String id) {
        Map<String, String> m = liveStations.get(id);
        // Null means the station was never fetched; "" means it was fetched without that field.
        return m == null ? null : m.get("name");
    }

    public static String getCachedLiveStationSublabel(String id) {
        Map<String, String> m = liveStations.get(id);
        return m == null ? null : m.get("description");
    }

    /** The name and description of a live station. */
    public static void getLiveStation(final String id, boolean cached, final IHeartRadioListener1<Map<String, String>> l) {
        // The cached answer is skipped when there is no listener, but the request still runs and
        // refreshes the map.
        if (cached && liveStations.containsKey(id) && l != null)
            l.onResult(id, liveStations.get(id), true);
        getJson("/api/v2/content/liveStations/" + enc(id), new JsonHandler() {
            public void handle(JSONObject json) {
                JSONArray hits = list(json);
                // The first element of a list answer is taken as the station, otherwise the
                // top-level object. A first element that is not an object gives null, and the
                // resulting exception reaches the error listener.
                JSONObject station = hits.length() > 0 ? hits.optJSONObject(0) : json;
                Map<String, String> details = new HashMap<String, String>();
                details.put("name", station.optString("name", ""));
                details.put("description", station.optString("description", ""));
                liveStations.put(id, details);
                if (l != null)
                    l.onResult(id, details, false);
            }
        }, errorTo(l, id));
    }

    /** "Feat.A, B, " from the artists similar to the given one. */
    public static void getArtistSublabel(final String id, boolean cached, final IHeartRadioListener1<String> l) {
        if (cached && artistSublabels.containsKey(id) && l != null)
            l.onResult(id, artistSublabels.get(id), true);
        getJson("/api/v1/catalog/artist/" + enc(id) + "/getSimilar", new JsonHandler() {
            public void handle(JSONObject json) {
                JSONArray similar = json.optJSONArray("similarArtists");
                // "similarArtists" is preferred over the generic list keys. A null join becomes
                // "", so the cache never stores null.
                String label = IHeartRadioParser.joinArtistNames(similar != null ? similar : list(json));
                if (label == null)
                    label = "";
                artistSublabels.put(id, label);
                if (l != null)
                    l.onResult(id, label, false);
            }
        }, errorTo(l, id));
    }

    /** The description of a podcast. */
    public static void getPodcast(final String id, boolean cached, final IHeartRadioListener1<String> l) {
        if (cached && podcastSublabels.containsKey(id) && l != null)
            l.onResult(id, podcastSublabels.get(id), true);
        getJson("/api/v3/podcast/podcasts/" + enc(id), new JsonHandler() {
            public void handle(JSONObject json) {
                // A missing description is cached as "", which getCachedPodcastSublabel cannot
                // tell apart from an empty one.
                String label = json.optString("description", "");
                podcastSublabels.put(id, label);
                if (l != null)
                    l.onResult(id, label, false);
            }
        }, errorTo(l, id));
    }

    // ---------------------------------------------------------------- search

    private static void search(final String query, int offset, final int limit, String kind, final JsonHandler handler, ErrorHandler error) {
        // One endpoint serves every search, and kind turns on one category: "track" adds
        // "&track=true". offset maps to startIndex and limit to maxRows.
        getJson("/api/v1/catalog/searchAll?keywords=" + enc(query) + "&startIndex=" + offset + "&maxRows=" + limit + "&" + kind + "=true", handler, error);
    }

    public static void searchStations(final String query, int offset, final int limit, final boolean more, final IHeartRadioListener2<SearchStationItem, String> l) {
        search(query, offset, limit, "station", new JsonHandler() {
            public void handle(JSONObject json) {
                // Reads "stations" directly instead of using list(). A missing key hands the
                // parser null, and a null result becomes an empty list.
                List<SearchStationItem> items = IHeartRadioParser.parseSearchStationList(json.optJSONArray("stations"));
                if (l != null)
                    l.onResult(query, items == null ? new ArrayList<SearchStationItem>() : items, more);
            }
        }, errorTo(l, query));
    }

    public static void searchArtists(final String query, int offset, final int limit, final boolean more, final IHeartRadioListener2<SearchArtistItem, String> l) {
        search(query, offset, limit, "artist", new JsonHandler() {
            public void handle(JSONObject json) {
                // Same shape as the station search, reading the "artists" array.
                List<SearchArtistItem> items = IHeartRadioParser.parseSearchArtistList(json.optJSONArray("artists"));
                if (l != null)
                    l.onResult(query, items == null ? new ArrayList<SearchArtistItem>() : items, more);
            }
        }, errorTo(l, query));
    }

    public static void searchSongs(final String query, int offset, final int limit, final boolean more, final IHeartRadioListener2<SearchSongItem, String> l) {
        search(query, offset, limit, "track", new JsonHandler() {
            public void handle(JSONObject json) {
                // Songs come from the "tracks" array, while kind "track" selects them in the
                // query.
                List<SearchSongItem> items = IHeartRadioParser.parseSearchSongList(json.optJSONArray("tracks"));
                if (l != null)
                    l.onResult(query, items == null ? new ArrayList<SearchSongItem>() : items, more);
            }
        }, errorTo(l, query));
    }

    public static void searchPodcasts(final String query, int offset, final int limit, final boolean more, final IHeartRadioListener2<SearchPodcastItem, String> l) {
        search(query, offset, limit, "podcast", new JsonHandler() {
            public void handle(JSONObject json) {
                // Podcasts come from the "podcasts" array.
                List<SearchPodcastItem> items = IHeartRadioParser.parseSearchPodcastList(json.optJSONArray("podcasts"));
                if (l != null)
                    l.onResult(query, items == null ? new ArrayList<SearchPodcastItem>() : items, more);
            }
        }, errorTo(l, query));
    }
    // ---------------------------------------------------------------- helpers

    private static <T> List<T> nonNull(List<T> items) {
        // Lets callers iterate and cache without null checks, and each call gives a new empty
        // list.
        return items != null ? items : new ArrayList<T>();
    }

    private static String or(String value, String fallback) {
        // An empty string counts as missing, just like null, and a null fallback gives "".
        return value != null && value.length() > 0 ? value : (fallback == null ? "" : fallback);
    }

    /** A favourite's content is its seed (artist, track or show), else its own id. */
    private static List<FavoriteItem> favorites(List<FavoriteItem> items) {
        items = nonNull(items);
        for (FavoriteItem f : items) {
            // Null entries are kept in the list but skipped here.
            if (f == null)
                continue;
            // If contentId is "", artistSeed is null and trackSeed is "t1", the result is "t1".
            // With all of them empty it falls to id, or "" if id is empty too.
            f.contentId = or(f.contentId, or(f.artistSeed, or(f.trackSeed, or(f.seedShow, f.id))));
        }
        return items;
    }
}
