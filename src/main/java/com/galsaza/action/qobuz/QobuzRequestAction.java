/*
 * Connects the app to the Qobuz web API and to the DLNA service, and turns JSON replies into
 * QobuzBaseItem models that it hands back through IRequestCallBack or IGetUserInfoListener. Login,
 * logout and user info go through the DlnaServiceProvider and parse the JSON text in its "Result"
 * entry. Every other call builds a GET URL on httpBase, appends the stored user_auth_token and
 * sends it with OkHttpUtils.getWithHeaders. Many catalogue reads first replay a body cached in
 * LocalDBQobuzBody under the exact URL, then fetch, save and parse again, so their callback can
 * run twice. The parsers copy only the keys that are present.
 */
package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.playlist.TagsItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. Apart from constants the class holds no state of its own: the stored
 * user and genre ids live in QobuzSharedPreference, and cached response bodies live in
 * LocalDBQobuzBody. Callers never create an instance; they call the static request methods and
 * wait for the asynchronous callback.
 */
public class QobuzRequestAction {
    /**
     * Result sink for the web requests. The list given to onSuccess can be null, empty, a single
     * wrapper item or a page of items, depending on the request. onError receives the cause and a
     * code. Code 500 marks a JSON parse failure. The negative codes from -1000 to -1030 say which
     * request failed at the HTTP layer; both user-playlist loaders share -1020.
     */
    public interface IRequestCallBack {
        /**
         * Callers should expect null here. Several paths deliver null: missing sections in search
         * replies, favorites without items, playlist details without tracks, and mutation calls
         * such as favorites and playlist edits, which always pass null.
         */
        void onSuccess(List<QobuzBaseItem> items);

        /**
         * errID tells apart a JSON failure (500) from a transport failure, which carries the
         * request-specific negative code.
         */
        void onError(Throwable ex, int errID);
    }

    /**
     * Listener for the three DLNA-backed user calls: login, logout and fetching user info.
     * onSuccess can receive null, because the parsers return null when the result text is not a
     * JSON object.
     */
    public interface IGetUserInfoListener {
        void onSuccess(QobuzGetUserInfoItem userInfoItem);

        /**
         * Gets a fresh Exception carrying a fixed or copied message, never the provider's original
         * Throwable object.
         */
        void onError(Throwable exception);
    }

    /**
     * Supplies the default parameter list from OkHttpDataUtil. Each web request in this class
     * passes it as the first argument of getWithHeaders, so a change here affects every call at
     * once.
     */
    private static List<OkHttpUtils.Param> getCommonParams() {
        return OkHttpDataUtil.defaultParams();
    }

    /**
     * Reads the token from the user stored in QobuzSharedPreference. It falls back to an empty
     * string when no user is stored or the stored token is null. Every URL therefore still gets a
     * user_auth_token parameter, which may be empty, for example a URL ending in
     * "&user_auth_token=". Because the token is part of each URL, it is also part of each cache
     * key.
     */
    private static String getUserAuthToken() {
        String authToken = "";

        QobuzGetUserInfoItem item = QobuzSharedPreference.getInstance().getUserInfo();
        if (item == null) {
            return authToken;
        } else {
            if (item.userAuthToken == null) {
                authToken = "";
            } else {
                authToken = item.userAuthToken;
            }
        }

        return authToken;
    }

    /**
     * Does not call the web API. It passes the token, service and username for the given device
     * UDN to the provider's updateQueueItem call, and the device's reply under "Result" is parsed
     * by parseUserInfo. With a null provider the listener gets an error at once and nothing is
     * sent. A provider failure is replaced by a fixed "User Login Failed." exception, so the
     * original cause is not passed on.
     */
    public static void loginUser(String deviceUdn, String token, String service, String username, final IGetUserInfoListener listener) {
        DlnaServiceProvider serviceProvider = WAApplication.instance.getDlnaServiceProvider();
        if (serviceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
        } else {
            serviceProvider.updateQueueItem(deviceUdn, token, service, username, new IDlnaQueryListener() {

                @Override
                public void onResult(Map result) {
                    // A null listener means the result is not parsed at all, because the parsing
                    // happens inside this check.
                    if (listener != null) {
                        // parseUserInfo returns null for text that is not a JSON object, so
                        // onSuccess can receive null. A "not login" reply yields an item whose
                        // only field is msg.
                        QobuzGetUserInfoItem item = parseUserInfo(result.get("Result").toString());
                        listener.onSuccess(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(new Exception("User Login Failed."));
                    }
                }
            });
        }
    }

    /**
     * Asks the provider to run removeQueue for the device and reports the reply through
     * parseMessage, which reads only msg. As with login, a provider error is replaced by a fixed
     * "User Logout Failed." exception, and a null provider fails at once.
     */
    public static void logoutUser(String udn, final IGetUserInfoListener listener) {
        DlnaServiceProvider serviceProvider = WAApplication.instance.getDlnaServiceProvider();
        if (serviceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
        } else {
            serviceProvider.removeQueue(udn, new IDlnaQueryListener() {

                @Override
                public void onResult(Map result) {
                    if (listener != null) {
                        // The logout reply goes through parseMessage, not parseUserInfo, so the
                        // item carries msg and none of the profile fields.
                        QobuzGetUserInfoItem item = parseMessage(result.get("Result").toString());
                        listener.onSuccess(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onError(new Exception("User Logout Failed."));
                    }
                }
            });
        }
    }

    /**
     * Builds a user-info item that carries only msg. {"msg":"ok"} gives msg "ok", and {} gives an
     * empty msg. Text that is not a JSON object yields null instead of an item, which the logout
     * listener then receives.
     */
    private static QobuzGetUserInfoItem parseMessage(String resultstr) {
        QobuzGetUserInfoItem val = new QobuzGetUserInfoItem();
        try {
            JSONObject json = new JSONObject(resultstr);
            if (json.has("msg")) {
                val.msg = json.getString("msg");
            } else {
                val.msg = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            val = null;
        }

        return val;
    }

    /**
     * Unlike login and logout, the caller supplies the provider, so it can query a provider other
     * than the application's. The reply from fetchQueue goes through the same parseUserInfo as
     * login, so both calls produce the same item shape.
     */
    public static void fetchUserInfo(DlnaServiceProvider serviceProvider, String udn, final IGetUserInfoListener listener) {
        if (serviceProvider == null) {
            if (listener != null) {
                listener.onError(new Exception("dlna service is null"));
            }
        } else {
            serviceProvider.fetchQueue(udn, new IDlnaQueryListener() {

                @Override
                public void onResult(Map result) {
                    if (listener != null) {
                        // The "Result" entry is converted with toString, so whatever object the
                        // provider stores there is treated as JSON text.
                        String strResult = result.get("Result").toString();
                        // the raw result carries the auth token, so only its size is logged
                        LogsUtil.logVerbose("Qobuz", "getUserInfo: result length " + strResult.length());
                        QobuzGetUserInfoItem item = parseUserInfo(strResult);
                        listener.onSuccess(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        // Only the provider's message is kept. The new Exception drops the type
                        // and stack of the original error.
                        listener.onError(new Exception(error.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Reads msg first, defaulting to "Auto_Define" when the key is absent. It then reads the
     * nested user object and the top-level user_auth_token. Each field is copied only if its key
     * is present, so missing keys leave the model's defaults. Text that is not a JSON object, or a
     * value that cannot be read, makes the whole result null and discards the fields already read.
     */
    private static QobuzGetUserInfoItem parseUserInfo(String resultstr) {
        QobuzGetUserInfoItem val = new QobuzGetUserInfoItem();
        try {
            JSONObject json = new JSONObject(resultstr);
            if (json.has("msg")) {
                val.msg = json.getString("msg");
            } else {
                val.msg = "Auto_Define";
            }

            // The replies "not login" and "action timeout" end parsing early, so the caller gets
            // an item whose only field is msg. For example {"msg":"not login","user":{"id":"1"}}
            // returns without reading user or the token. Any other msg, including the
            // "Auto_Define" default, goes on to the profile fields.
            if ((val.msg != null) && (val.msg.equals("not login") || val.msg.equals("action timeout"))) {
                return val;
            }

            // Profile fields live in the nested user object, while the auth token sits at the top
            // level and is read after this block. Every profile value is read as a string.
            if (json.has("user")) {
                JSONObject subJson = json.getJSONObject("user");
                if (subJson != null) {
                    if (subJson.has("id")) {
                        val.id = subJson.getString("id");
                    }
                    if (subJson.has("email")) {
                        val.email = subJson.getString("email");
                    }
                    if (subJson.has("login")) {
                        val.login = subJson.getString("login");
                    }
                    if (subJson.has("firstname")) {
                        val.firstname = subJson.getString("firstname");
                    }
                    if (subJson.has("lastname")) {
                        val.lastname = subJson.getString("lastname");
                    }
                    if (subJson.has("country_code")) {
                        val.countryCode = subJson.getString("country_code");
                    }
                    if (subJson.has("language_code")) {
                        val.languageCode = subJson.getString("language_code");
                    }
                    if (subJson.has("zone")) {
                        val.zone = subJson.getString("zone");
                    }
                    if (subJson.has("store")) {
                        val.store = subJson.getString("store");
                    }
                    if (subJson.has("country")) {
                        val.country = subJson.getString("country");
                    }
                    if (subJson.has("avatar")) {
                        val.avatar = subJson.getString("avatar");
                    }
                    if (subJson.has("username")) {
                        val.username = subJson.getString("username");
                    }
                }
            }

            // getUserAuthToken reads this same userAuthToken field from whichever item
            // QobuzSharedPreference holds. A reply without the key leaves the field at its
            // default, which getUserAuthToken turns into an empty token when it is null.
            if (json.has("user_auth_token")) {
                val.userAuthToken = json.getString("user_auth_token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            val = null;
        }

        return val;
    }

    // get all genres
    public static void getAllGenres(final IRequestCallBack callback) {
        // Loads the full genre list from genre/list; no offset or limit is sent. The formatted
        // URL, token included, is also the LocalDBQobuzBody key. When the token changes, the key
        // changes too and the earlier cached copy is no longer found.
        String url = String.format(httpBase + "genre/list?app_id=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        // Replays a stored body before the network call. content holds the URL the body was saved
        // under, so a non-empty content marks a real hit. The replay is synchronous: onSuccess can
        // run before this method returns and again when the fetch completes.
        if (oldBody != null) {
            if (oldBody.content != null && oldBody.content.length() > 0) {
                // Decodes the bytes with the platform default charset. This matches the getBytes()
                // used when the body is saved, so on one device the round trip gives back the same
                // text.
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // When the body has no genres object, neither onSuccess nor onError is called
                    // for this copy. Only a parse failure reports code 500.
                    if (rootJSON.has("genres")) {
                        JSONObject genres_json = rootJSON.getJSONObject("genres");
                        // parse JSON
                        List<QobuzBaseItem> val = parseGenres(genres_json);
                        // callback is called without a null check here and in the network success
                        // path, so callers must pass a non-null callback. Only onError2 accepts
                        // null.
                        callback.onSuccess(val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // the query string carries the auth token, so it is left out of the log
        LogsUtil.logVerbose("MUZO-UI", "searchAllGenres url = " + url.split("\\?")[0]);
        // The request is sent whether or not a cached copy was just delivered. The UI gets cached
        // data first and fresh data second, or cached data followed by an error if the fetch
        // fails.
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                // A null response goes to onError2, so it ends with the same -1000 code as a
                // transport failure.
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // The object is cast without an instanceof check, so getWithHeaders must hand an
                // OkHttpResponseItem to onSuccess2.
                OkHttpResponseItem bean = (OkHttpResponseItem) obj;
                if (bean == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // update local db
                String bodyStr = bean.body;
                // The raw body is saved before it is parsed. A reply that then fails to parse
                // still replaces the previous cached copy and is what the next call replays.
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.content = url;
                requestBody.bytes = bodyStr.getBytes();
                LocalDBQobuzBody.getInstance().save(requestBody);

                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // Same genres check as the cached path. A fresh reply without genres is saved
                    // but delivers nothing to the callback.
                    if (rootJSON.has("genres")) {
                        JSONObject genres_json = rootJSON.getJSONObject("genres");

                        // parse JSON
                        List<QobuzBaseItem> val = parseGenres(genres_json);
                        callback.onSuccess(val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    // -1000 identifies a failed genre fetch. The null check lets a null callback
                    // pass here, unlike the success path.
                    callback.onError(e, -1000);
                }
            }
        });
    }

    /**
     * Returns null rather than an empty list when json is null or has no items array, so
     * getAllGenres can pass null to onSuccess. Entries that parseGenresItem returns as null are
     * skipped. A JSON error while fetching an entry ends the loop, and the genres collected before
     * it are returned.
     */
    private static List<QobuzBaseItem> parseGenres(JSONObject json) {
        List<QobuzBaseItem> ret = null;
        if (json == null)
            return ret;

        try {
            if (json.has("items")) {
                JSONArray items = json.getJSONArray("items");
                if (items == null)
                    return ret;

                ret = new ArrayList<QobuzBaseItem>();
                int count = items.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = items.getJSONObject(i);
                    GenresItem genresItem = parseGenresItem(item);
                    if (genresItem != null) {
                        ret.add(genresItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // Qobuz new releases
    public static void getNewReleases(int limit, int offset, final IRequestCallBack callback) {
        // The parameter order is limit before offset here, while the other featured loaders take
        // offset first. The genre filter is the id string stored in QobuzSharedPreference, placed
        // into genre_ids without further encoding.
        String parms = QobuzSharedPreference.getInstance().getGenreIds();
        // offset and limit are formatted with %d in that order. For example limit 20 and offset 40
        // give "offset=40&limit=20". Each distinct page, genre set and token gives its own cache
        // key.
        String url = String.format(httpBase + "album/getFeatured?type=new-releases&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, parms.toString(), getUserAuthToken());

        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        // Same cache-first pattern as getAllGenres. parseAlbums2 never returns null, so a cached
        // body without albums delivers an empty list rather than nothing.
        if (oldBody != null) {
            if (oldBody.content != null && oldBody.content.length() > 0) {
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // parse JSON
                    List<QobuzBaseItem> val = parseAlbums2(rootJSON);
                    callback.onSuccess(val);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // the query string carries the auth token, so it is left out of the log
        LogsUtil.logVerbose("MUZO-UI", "releae url = " + url.split("\\?")[0]);
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem bean = (OkHttpResponseItem) obj;
                if (bean == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String bodyStr = bean.body;
                // update local db
                QobuzRequestBody requestBody = new QobuzRequestBody();
                // The body is saved under the same URL string used for the lookup. That is why the
                // next call with the same offset, limit, genres and token finds it.
                requestBody.content = url;
                requestBody.bytes = bodyStr.getBytes();
                LocalDBQobuzBody.getInstance().save(requestBody);

                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // The fresh reply is parsed by the same parseAlbums2 as the cached copy, so
                    // both deliveries have the same item class, QobuzNewReleasesItem.
                    List<QobuzBaseItem> val = parseAlbums2(rootJSON);
                    callback.onSuccess(val);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }

            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    // -1001 marks a failed new-releases fetch. JSON failures in either path report
                    // 500 instead.
                    callback.onError(e, -1001);
                }
            }
        });
    }

    /**
     * Reads albums.items and maps each entry with parseAlbumItem2. A missing albums or items key
     * gives an empty list, never null. A JSON error part way through keeps the items already
     * added. The genre-specific getBestSellerAlbums overload reuses this method, so its results
     * are QobuzNewReleasesItem objects too.
     */
    private static List<QobuzBaseItem> parseAlbums2(JSONObject rootJSON) {
        List<QobuzBaseItem> array = new ArrayList<QobuzBaseItem>();
        if (rootJSON == null)
            return array;

        try {
            // Both levels are checked with has() before they are read, so a reply shaped like
            // {"albums":{}} yields an empty list and no exception.
            JSONObject albumsJson = rootJSON.has("albums") ? rootJSON.getJSONObject("albums") : null;
            JSONArray items = albumsJson != null && albumsJson.has("items") ? albumsJson.getJSONArray("items") : null;
            if (items != null) {
                int count = items.length();
                QobuzBaseItem baseItem = null;
                JSONObject item_json = null;
                for (int i = 0; i < count; i++) {
                    item_json = items.getJSONObject(i);
                    baseItem = parseAlbumItem2(item_json);
                    if (baseItem != null) {
                        array.add(baseItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Always returns a QobuzNewReleasesItem, even for null input, in which case every field keeps
     * its default. Keys are copied one at a time. If a value cannot be read as the requested type,
     * the exception stops parsing at that key and the item comes back with the fields set so far.
     * A half-filled album therefore still appears in the list.
     */
    private static QobuzBaseItem parseAlbumItem2(JSONObject json) {
        QobuzBaseItem val = new QobuzNewReleasesItem();
        if (json == null) {
            return val;
        }

        try {
            // The three image sizes come from a nested image object. A missing size leaves its
            // field at the model default rather than copying another size.
            if (json.has("image")) {
                JSONObject sub = json.getJSONObject("image");
                if (sub.has("thumbnail")) {
                    ((QobuzNewReleasesItem) val).imageThumbnail = sub.getString("thumbnail");
                }

                if (sub.has("small")) {
                    ((QobuzNewReleasesItem) val).imageSmall = sub.getString("small");
                }

                if (sub.has("large")) {
                    ((QobuzNewReleasesItem) val).imageLarge = sub.getString("large");
                }
            }

            if (json.has("media_count")) {
                ((QobuzNewReleasesItem) val).mediaCount = json.getInt("media_count");
            }

            // Artist id and slug are strings while albums_count is an int. The same split applies
            // to the label block below, where the id is an int.
            if (json.has("artist")) {
                JSONObject sub = json.getJSONObject("artist");
                if (sub.has("name")) {
                    ((QobuzNewReleasesItem) val).artistName = sub.getString("name");
                }
                if (sub.has("id")) {
                    ((QobuzNewReleasesItem) val).artistId = sub.getString("id");
                }
                if (sub.has("albums_count")) {
                    ((QobuzNewReleasesItem) val).artistAlbumsCount = sub.getInt("albums_count");
                }
                if (sub.has("slug")) {
                    ((QobuzNewReleasesItem) val).artistSlug = sub.getString("slug");
                }

            }

            if (json.has("label")) {
                JSONObject sub = json.getJSONObject("label");
                if (sub.has("name")) {
                    ((QobuzNewReleasesItem) val).labelName = sub.getString("name");
                }
                if (sub.has("id")) {
                    ((QobuzNewReleasesItem) val).labelId = sub.getInt("id");
                }
                if (sub.has("albums_count")) {
                    ((QobuzNewReleasesItem) val).labelAlbumsCount = sub.getInt("albums_count");
                }
                if (sub.has("supplier_id")) {
                    ((QobuzNewReleasesItem) val).labelSupplierId = sub.getInt("supplier_id");
                }

                if (sub.has("slug")) {
                    ((QobuzNewReleasesItem) val).labelSlug = sub.getString("slug");
                }
            }

            // released_at is read as a long here, whereas the streaming-chart and editor-pick
            // parsers keep it as a String, so the field has a different type in each item class.
            if (json.has("released_at")) {
                ((QobuzNewReleasesItem) val).releasedAt = json.getLong("released_at");
            }

            if (json.has("title")) {
                ((QobuzNewReleasesItem) val).title = json.getString("title");
            }

            // qobuz_id is a long here, while the album id just below is kept as a string.
            if (json.has("qobuz_id")) {
                ((QobuzNewReleasesItem) val).qobuzId = json.getLong("qobuz_id");
            }

            // duration is an int here; the chart parsers read it as a long.
            if (json.has("duration")) {
                ((QobuzNewReleasesItem) val).duration = json.getInt("duration");
            }

            if (json.has("tracks_count")) {
                ((QobuzNewReleasesItem) val).tracksCount = json.getInt("tracks_count");
            }

            if (json.has("popularity")) {
                ((QobuzNewReleasesItem) val).popularity = json.getString("popularity");
            }

            if (json.has("genre")) {
                JSONObject sub = json.getJSONObject("genre");
                if (sub.has("name")) {
                    ((QobuzNewReleasesItem) val).genreName = sub.getString("name");
                }
                if (sub.has("id")) {
                    ((QobuzNewReleasesItem) val).genreId = sub.getInt("id");
                }
                // path is a list of integer genre ids appended in order, so [10, 64] adds 10 then
                // 64. Each call starts from a new item, so the list is filled once per album.
                if (sub.has("path")) {
                    JSONArray arr = sub.getJSONArray("path");
                    if (arr != null) {
                        int count = arr.length();
                        for (int i = 0; i < count; i++) {
                            int pathId = arr.getInt(i);
                            ((QobuzNewReleasesItem) val).genrePath.add(pathId);
                        }
                    }
                }

                if (sub.has("color")) {
                    ((QobuzNewReleasesItem) val).genreColor = sub.getString("color");
                }

                if (sub.has("slug")) {
                    ((QobuzNewReleasesItem) val).genreSlug = sub.getString("slug");
                }
            }

            // The album's own id is stored as albumId, keeping it apart from the artist, label and
            // genre ids set above.
            if (json.has("id")) {
                ((QobuzNewReleasesItem) val).albumId = json.getString("id");
            }

            if (json.has("streamable_at")) {
                ((QobuzNewReleasesItem) val).streamableAt = json.getString("streamable_at");
            }

            if (json.has("purchasable")) {
                ((QobuzNewReleasesItem) val).purchasable = json.getBoolean("purchasable");
            }

            if (json.has("previewable")) {
                ((QobuzNewReleasesItem) val).previewable = json.getBoolean("previewable");
            }

            if (json.has("streamable")) {
                ((QobuzNewReleasesItem) val).streamable = json.getBoolean("streamable");
            }

            if (json.has("sampleable")) {
                ((QobuzNewReleasesItem) val).sampleable = json.getBoolean("sampleable");
            }

            if (json.has("downloadable")) {
                ((QobuzNewReleasesItem) val).downloadable = json.getBoolean("downloadable");
            }

            if (json.has("displayable")) {
                ((QobuzNewReleasesItem) val).displayable = json.getBoolean("displayable");
            }

            if (json.has("maximum_sampling_rate")) {
                ((QobuzNewReleasesItem) val).maximumSamplingRate = json.getString("maximum_sampling_rate");
            }

            if (json.has("maximum_bit_depth")) {
                ((QobuzNewReleasesItem) val).maximumBitDepth = json.getString("maximum_bit_depth");
            }

            // Each article goes through parseArticle, which returns null for an entry it cannot
            // read, and those nulls are skipped. An element that is not an object throws out of
            // the loop and ends the album's parsing.
            if (json.has("articles")) {
                JSONArray arr = json.getJSONArray("articles");
                if (arr != null) {
                    int count = arr.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject sub = arr.getJSONObject(i);
                        SearchArticlesItem item1 = parseArticle(sub);
                        if (item1 != null) {
                            ((QobuzNewReleasesItem) val).articles.add(item1);
                        }
                    }
                }
            }

            if (json.has("hires")) {
                ((QobuzNewReleasesItem) val).hires = json.getBoolean("hires");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Copies id, label, price, type, url, description and currency as strings into a new article.
     * The article is assigned to val only after every read succeeds, so any JSON error returns
     * null rather than a partial article. The purchases parser uses this method as well.
     */
    private static SearchArticlesItem parseArticle(JSONObject json) {
        SearchArticlesItem val = null;
        if (json == null) {
            return val;
        }

        SearchArticlesItem article = new SearchArticlesItem();
        try {
            if (json.has("id")) {
                article.id = json.getString("id");
            }

            if (json.has("label")) {
                article.label = json.getString("label");
            }

            if (json.has("price")) {
                article.price = json.getString("price");
            }

            if (json.has("type")) {
                article.type = json.getString("type");
            }

            if (json.has("url")) {
                article.url = json.getString("url");
            }

            if (json.has("description")) {
                article.description = json.getString("description");
            }

            if (json.has("currency")) {
                article.currency = json.getString("currency");
            }

            val = article;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return val;
    }

    // Qobuz Editor-Picks
    public static void getEditorPlaylists(int offset, int limit, final IRequestCallBack callback) {
        // Fetches featured editor-pick playlists through playlist/getFeatured, not albums.
        // getEditorPicks further down loads the editor-pick albums. The results become
        // QobuzPlaylistItem objects through parsePlaylists, cached first and then refreshed, like
        // the album lists.
        String parms = QobuzSharedPreference.getInstance().getGenreIds();
        // Offset comes before limit in both the parameters and the query. The stored genre ids
        // filter the playlists in the same way as the album lists.
        String url = String.format(httpBase + "playlist/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, parms, getUserAuthToken());

        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        // Same cache-first replay as the album loaders. A cached reply is delivered before the
        // request is even queued.
        if (oldBody != null) {
            if (oldBody.content != null && oldBody.content.length() > 0) {
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    List<QobuzBaseItem> val = parsePlaylists(rootJSON);
                    callback.onSuccess(val);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // the query string carries the auth token, so it is left out of the log
        LogsUtil.logVerbose("MUZO-UI", "searchQobuzPlaylists url = " + url.split("\\?")[0]);
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem bean = (OkHttpResponseItem) obj;
                if (bean == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String bodyStr = bean.body;
                // update local db
                QobuzRequestBody requestBody = new QobuzRequestBody();
                requestBody.content = url;
                requestBody.bytes = bodyStr.getBytes();
                // The playlist reply is saved under its full URL. This cache entry is separate
                // from the user-playlist one used by getCachedUserPlaylists.
                LocalDBQobuzBody.getInstance().save(requestBody);

                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    List<QobuzBaseItem> val = parsePlaylists(rootJSON);
                    callback.onSuccess(val);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    // -1002 marks a failed editor-playlist fetch.
                    callback.onError(e, -1002);
                }
            }
        });
    }

    /**
     * This overload handles the featured-playlist reply and is separate from
     * parsePlaylists(JSONArray, boolean), which handles the user's own playlists. It returns an
     * empty list when playlists is absent or its text form is "null", and keeps the items parsed
     * before any JSON error.
     */
    private static List<QobuzBaseItem> parsePlaylists(JSONObject rootJSON) {
        List<QobuzBaseItem> array = new ArrayList<QobuzBaseItem>();
        if (rootJSON == null)
            return array;

        try {
            JSONObject playJson = rootJSON.has("playlists") ? rootJSON.getJSONObject("playlists") : null;
            // Returns early with the empty list, so a reply without playlist data gives onSuccess
            // an empty list, not null.
            if (playJson == null || playJson.toString().equals("null"))
                return array;

            if (playJson.has("items")) {
                JSONArray items = playJson.getJSONArray("items");
                if (items != null) {
                    int count = items.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject arrItemJSON = items.getJSONObject(i);

                        if (arrItemJSON != null) {
                            QobuzBaseItem item = parsePlaylistItem(arrItemJSON);
                            if (item != null) {
                                array.add(item);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }


    /**
     * Returns null only for null input. Otherwise it returns a QobuzPlaylistItem, which stays
     * partly filled if a key fails to parse. Tags and genres reuse parseTagsItem and
     * parseGenresItem, and entries those return as null are skipped. Both the featured and the
     * user playlist paths call this method.
     */
    private static QobuzBaseItem parsePlaylistItem(JSONObject obj) {
        QobuzBaseItem item = null;
        if (obj != null) {
            item = new QobuzPlaylistItem();
            try {
                JSONArray tags_json = null;
                if (obj.has("tags")) {
                    tags_json = obj.getJSONArray("tags");
                }
                // tags_json stays null when the key is absent, which skips the loop without
                // needing an extra has() check around it.
                if (tags_json != null) {
                    int count = tags_json.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        JSONObject item_obje = tags_json.getJSONObject(item_i);
                        if (item_obje != null) {
                            TagsItem itemTag = parseTagsItem(item_obje);
                            if (itemTag != null) {
                                ((QobuzPlaylistItem) item).tags.add(itemTag);
                            }
                        }
                    }
                }

                // The counts and dates of a playlist (tracks_count, public_at, users_count,
                // updated_at, created_at) are all kept as strings.
                if (obj.has("tracks_count")) {
                    ((QobuzPlaylistItem)item).tracksCount = obj.getString("tracks_count");
                }
                if (obj.has("public_at")) {
                    ((QobuzPlaylistItem)item).publicAt = obj.getString("public_at");
                }

                JSONArray genre_json = null;
                if (obj.has("genres")) {
                    genre_json = obj.getJSONArray("genres");
                }
                if (genre_json != null) {
                    int count = genre_json.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        JSONObject item_obje = genre_json.getJSONObject(item_i);
                        if (item_obje != null) {
                            GenresItem itemTag = parseGenresItem(item_obje);
                            if (itemTag != null) {
                                ((QobuzPlaylistItem)item).genres.add(itemTag);
                            }
                        }
                    }
                }

                // images150, images300 and images are copied by position into fixed arrays on the
                // item: entry i of the JSON array goes to slot i. An entry that
                // StringUtils.isEmpty rejects leaves its slot untouched, and the entries after it
                // keep their own indexes instead of moving up.
                JSONArray imgs = null;
                if (obj.has("images150")) {
                    imgs = obj.getJSONArray("images150");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images150[item_i] = url;
                        }
                    }
                }
                // is_collaborative and the other is_ flags are read as booleans, so a value that
                // is not a boolean throws and stops the rest of the parse.
                if (obj.has("is_collaborative")) {
                    ((QobuzPlaylistItem)item).isCollaborative = obj.getBoolean("is_collaborative");
                }

                imgs = null;
                if (obj.has("images300")) {
                    imgs = obj.getJSONArray("images300");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images300[item_i] = url;
                        }
                    }
                }
                if (obj.has("users_count")) {
                    ((QobuzPlaylistItem)item).usersCount = obj.getString("users_count");
                }
                if (obj.has("id")) {
                    ((QobuzPlaylistItem)item).id = obj.getString("id");
                }
                // The JSON duration goes into the field named duration5, as a string.
                if (obj.has("duration")) {
                    ((QobuzPlaylistItem)item).duration5 = obj.getString("duration");
                }
                if (obj.has("updated_at")) {
                    ((QobuzPlaylistItem)item).updatedAt = obj.getString("updated_at");
                }
                if (obj.has("is_featured")) {
                    ((QobuzPlaylistItem)item).isFeatured = obj.getBoolean("is_featured");
                }
                if (obj.has("is_public")) {
                    ((QobuzPlaylistItem)item).isPublic = obj.getBoolean("is_public");
                }
                if (obj.has("description")) {
                    ((QobuzPlaylistItem)item).description = obj.getString("description");
                }
                if (obj.has("is_published")) {
                    ((QobuzPlaylistItem)item).isPublished = obj.getBoolean("is_published");
                }
                if (obj.has("name")) {
                    ((QobuzPlaylistItem)item).name = obj.getString("name");
                }

                imgs = null;
                if (obj.has("images")) {
                    imgs = obj.getJSONArray("images");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images[item_i] = url;
                        }
                    }
                }
                if (obj.has("created_at")) {
                    ((QobuzPlaylistItem)item).createdAt = obj.getString("created_at");
                }

                // Only the owner's id and name are copied, into ownerId and ownerName. Other owner
                // keys are ignored.
                if (obj.has("owner")) {
                    JSONObject owner_obj = obj.getJSONObject("owner");
                    if (owner_obj.has("id")) {
                        ((QobuzPlaylistItem)item).ownerId = owner_obj.getString("id");
                    }
                    if (owner_obj.has("name")) {
                        ((QobuzPlaylistItem)item).ownerName = owner_obj.getString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Used for the genre list, featured playlists and search playlists alike. id, percent, name,
     * slug and color are read as strings. path holds integer ids: [64, 112] appends 64 then 112 to
     * genrePath, and a non-integer entry throws. Null input returns null.
     */
    private static GenresItem parseGenresItem(JSONObject obj) {
        GenresItem item = null;
        if (obj != null) {
            GenresItem parsed = new GenresItem();
            try {
                if (obj.has("id")) {
                    parsed.id = obj.getString("id");
                }
                if (obj.has("percent")) {
                    parsed.percent = obj.getString("percent");
                }
                if (obj.has("name")) {
                    parsed.name = obj.getString("name");
                }
                if (obj.has("slug")) {
                    parsed.slug = obj.getString("slug");
                }
                if (obj.has("color")) {
                    parsed.color = obj.getString("color");
                }
                if (obj.has("path")) {
                    JSONArray path_json = obj.getJSONArray("path");
                    int count = path_json.length();
                    for (int ia = 0; ia < count; ia++) {
                        int value = path_json.getInt(ia);
                        parsed.genrePath.add(value);
                    }
                }
                // only a fully parsed genre is returned
                item = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Reads featured_tag_id, color, name_json and genre_id as strings. name_json is kept as its
     * raw string value and is not parsed further.
     */
    private static TagsItem parseTagsItem(JSONObject obj) {
        TagsItem tags_item = null;
        if (obj != null) {
            TagsItem parsed = new TagsItem();
            try {
                if (obj.has("featured_tag_id")) {
                    parsed.featuredTagId = obj.getString("featured_tag_id");
                }
                if (obj.has("color")) {
                    parsed.color = obj.getString("color");
                }
                if (obj.has("name_json")) {
                    parsed.nameJson = obj.getString("name_json");
                }
                if (obj.has("genre_id")) {
                    parsed.genreId = obj.getString("genre_id");
                }
                // only a fully parsed tag is returned
                tags_item = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags_item;
    }


    /**
     * Requests album/getFeatured with type most-streamed for the stored genre ids and maps the
     * reply to QobuzStreamingChartsItem objects. The order is the same as for the other lists:
     * cached copy, then network. A failed fetch reports -1003.
     */
    public static void getMostStreamedAlbums(int offset, int limit, final IRequestCallBack callback) {
        final String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format(httpBase + "album/getFeatured?type=most-streamed&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());
        // a cached response is delivered first, then refreshed from the network
        QobuzRequestBody request_body = LocalDBQobuzBody.getInstance().load(url);
        // The cached copy is parsed with the same parseStreamedAlbums as the fresh reply, so both
        // deliveries contain the same item class.
        if (request_body != null) {
            if (request_body.content != null && request_body.content.length() > 0) {
                String body = new String(request_body.bytes);
                try {
                    JSONObject obj = new JSONObject(body);
                    List<QobuzBaseItem> items = parseStreamedAlbums(obj);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        // withoutAuthToken keeps everything before "&user_auth_token=", so offset, limit and the
        // genre ids still appear in the log.
        LogsUtil.logVerbose("MUZO-UI", "searchStreamingCharts url = " + withoutAuthToken(url));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String responseB = responseItem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = responseB.getBytes();
                // The fresh body replaces the cached copy before parsing, so even a reply that
                // will fail with 500 becomes the next cached replay.
                LocalDBQobuzBody.getInstance().save(body);
                try {
                    JSONObject obj1 = new JSONObject(responseB);
                    List<QobuzBaseItem> items = parseStreamedAlbums(obj1);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e, -1003);
                }
            }
        });
    }


    /**
     * Reads albums.items; the local variable named tracks holds the albums object. A missing level
     * gives an empty list, and an error part way through keeps the earlier items.
     */
    private static List<QobuzBaseItem> parseStreamedAlbums(JSONObject obj) {
        List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
        if (obj != null) {
            try {
                JSONObject tracks = null;
                if (obj.has("albums")) {
                    tracks = obj.getJSONObject("albums");
                }
                JSONArray items_json = null;
                if (tracks != null && tracks.has("items")) {
                    items_json = tracks.getJSONArray("items");
                }
                if (items_json != null) {
                    int size = items_json.length();
                    for (int i_i = 0; i_i < size; i_i++) {
                        JSONObject item_obj = items_json.getJSONObject(i_i);
                        QobuzBaseItem item = parseStreamingChartsItem(item_obj);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }


    /**
     * Never returns null; null input yields an empty QobuzStreamingChartsItem. Compared with
     * parseAlbumItem2, released_at stays a String, duration is a long, and the genre path and
     * articles are not read.
     */
    private static QobuzBaseItem parseStreamingChartsItem(JSONObject obj) {
        QobuzStreamingChartsItem item = new QobuzStreamingChartsItem();
        if (obj != null) {
            try {
                if (obj.has("image")) {
                    JSONObject album_has = obj.getJSONObject("image");
                    if (album_has.has("thumbnail")) {
                        item.imageThumbnail = album_has.getString("thumbnail");
                    }
                    if (album_has.has("small")) {
                        item.imageSmall = album_has.getString("small");
                    }
                    if (album_has.has("large")) {
                        item.imageLarge = album_has.getString("large");
                    }
                }

                if (obj.has("media_count")) {
                    item.mediaCount = obj.getInt("media_count");
                }

                if (obj.has("artist")) {
                    JSONObject album_has = obj.getJSONObject("artist");
                    if (album_has.has("name")) {
                        item.artistName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        item.artistId = album_has.getString("id");
                    }
                    if (album_has.has("albums_count")) {
                        item.artistAlbumsCount = album_has.getInt("albums_count");
                    }
                    if (album_has.has("slug")) {
                        item.artistSlug = album_has.getString("slug");
                    }
                }

                if (obj.has("label")) {
                    JSONObject album_has = obj.getJSONObject("label");
                    if (album_has.has("name")) {
                        item.labelName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        item.labelId = album_has.getInt("id");
                    }
                    if (album_has.has("albums_count")) {
                        item.labelAlbumsCount = album_has.getInt("albums_count");
                    }
                    if (album_has.has("supplier_id")) {
                        item.labelSupplierId = album_has.getInt("supplier_id");
                    }
                    if (album_has.has("slug")) {
                        item.labelSlug = album_has.getString("slug");
                    }
                }

                if (obj.has("released_at")) {
                    item.releasedAt = obj.getString("released_at");
                }
                if (obj.has("title")) {
                    item.title = obj.getString("title");
                }
                if (obj.has("qobuz_id")) {
                    item.qobuzId = obj.getLong("qobuz_id");
                }
                if (obj.has("duration")) {
                    item.duration = obj.getLong("duration");
                }
                if (obj.has("tracks_count")) {
                    item.tracksCount = obj.getInt("tracks_count");
                }
                if (obj.has("popularity")) {
                    item.popularity = obj.getString("popularity");
                }
                if (obj.has("genre")) {
                    JSONObject album_has = obj.getJSONObject("genre");
                    if (album_has.has("name")) {
                        item.genreName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        item.genreId = album_has.getInt("id");
                    }
                    if (album_has.has("color")) {
                        item.genreColor = album_has.getString("color");
                    }
                    if (album_has.has("slug")) {
                        item.genreSlug = album_has.getString("slug");
                    }
                }
                // The album's own id is stored as id here, whereas the new-releases parser uses
                // albumId, so code reading ids must know which item class it has.
                if (obj.has("id")) {
                    item.id = obj.getString("id");
                }

                if (obj.has("streamable_at")) {
                    item.streamableAt = obj.getString("streamable_at");
                }

                if (obj.has("maximum_sampling_rate")) {
                    item.maximumSamplingRate = obj.getString("maximum_sampling_rate");
                }
                if (obj.has("maximum_bit_depth")) {
                    item.maximumBitDepth = obj.getString("maximum_bit_depth");
                }

                // hires and the availability flags are booleans. If one fails to parse, the flags
                // after it keep their defaults.
                if (obj.has("hires")) {
                    item.hires = obj.getBoolean("hires");
                }
                if (obj.has("purchasable")) {
                    item.purchasable = obj.getBoolean("purchasable");
                }
                if (obj.has("streamable")) {
                    item.streamable = obj.getBoolean("streamable");
                }
                if (obj.has("previewable")) {
                    item.previewable = obj.getBoolean("previewable");
                }
                if (obj.has("sampleable")) {
                    item.sampleable = obj.getBoolean("sampleable");
                }
                if (obj.has("downloadable")) {
                    item.downloadable = obj.getBoolean("downloadable");
                }
                if (obj.has("displayable")) {
                    item.displayable = obj.getBoolean("displayable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Best-seller albums for the stored genre ids, parsed into QobuzDownloadChartsItem objects. An
     * overload further down takes an explicit genre id and parses with parseAlbums2, so the two
     * return different item classes and are cached under different URLs.
     */
    public static void getBestSellerAlbums(int offset, int limit, final IRequestCallBack callback) {
        final String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format(httpBase + "album/getFeatured?type=best-sellers&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());
        // a cached response is delivered first, then refreshed from the network
        QobuzRequestBody request_body = LocalDBQobuzBody.getInstance().load(url);
        // The cached page is replayed first, exactly as in getMostStreamedAlbums, but it is parsed
        // with parseBestSellerAlbums.
        if (request_body != null) {
            if (request_body.content != null && request_body.content.length() > 0) {
                String body = new String(request_body.bytes);
                try {
                    JSONObject obj = new JSONObject(body);
                    List<QobuzBaseItem> items = parseBestSellerAlbums(obj);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        // Only the token is cut from the logged URL; the type, paging and genre ids stay visible.
        LogsUtil.logVerbose("MUZO-UI", "request url = " + withoutAuthToken(url));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String responseB = responseItem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = responseB.getBytes();
                LocalDBQobuzBody.getInstance().save(body);
                try {
                    JSONObject obj1 = new JSONObject(responseB);
                    List<QobuzBaseItem> items = parseBestSellerAlbums(obj1);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    // -1004 marks a failed best-seller fetch from this overload; the genre-id
                    // overload uses -1015.
                    callback.onError(e, -1004);
                }
            }
        });
    }


    /**
     * Walks albums.items in the same way as parseStreamedAlbums, but each entry becomes a
     * QobuzDownloadChartsItem through parseDownloadChartsItem. It returns an empty list when
     * albums or items is missing.
     */
    private static List<QobuzBaseItem> parseBestSellerAlbums(JSONObject obj) {
        List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
        if (obj != null) {
            try {
                JSONObject data_json = null;
                if (obj.has("albums")) {
                    data_json = obj.getJSONObject("albums");
                }
                JSONArray album_json = null;
                if (data_json != null && data_json.has("items")) {
                    album_json = data_json.getJSONArray("items");
                }
                if (album_json != null) {
                    int count = album_json.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item_obj = album_json.getJSONObject(i);
                        QobuzBaseItem item = parseDownloadChartsItem(item_obj);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }


    /**
     * Loads the editor-pick albums. A cached response, if any, is delivered first,
     * then the response from the network.
     *
     * @param offset offset
     * @param limit limit
     * @param callBack
     */
    public static void getEditorPicks(int offset, int limit, final IRequestCallBack callBack) {
        // Unlike getEditorPlaylists, this calls album/getFeatured, so the reply holds albums,
        // which are parsed into QobuzSelectedByQobuzItem objects. Offset comes first, as in the
        // other featured album calls.
        String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format(httpBase + "album/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());

        QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(url);
        // The three checks are folded into one condition. The cached replay runs synchronously,
        // before the request below is queued.
        if (reqBody!=null && reqBody.content!=null && reqBody.content.length()>0) {
            String content = new String(reqBody.bytes);
            try {
                JSONObject root = new JSONObject(content);
                List<QobuzBaseItem> arrItem = parseAlbumItems(root);
                callBack.onSuccess(arrItem);
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Exception("json error"), 500);
            }
        };
        LogsUtil.logVerbose("MUZO-UI", "request url = "+withoutAuthToken(url));

        // Transport failures end in onError2 with -1005. A null response is sent there too, so it
        // cannot reach the parser.
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem httpResItem = (OkHttpResponseItem)response;
                if (httpResItem == null){
                    onError2(new Exception("err"));
                    return;
                }
                String strResp = httpResItem.body;
                QobuzRequestBody reqBody = new QobuzRequestBody();
                reqBody.content = url;
                reqBody.bytes = strResp.getBytes();
                // The body is saved first and parsed second, so the cache always holds the most
                // recent raw reply.
                LocalDBQobuzBody.getInstance().save(reqBody);
                try {
                    JSONObject root = new JSONObject(strResp);
                    List<QobuzBaseItem> arrItem = parseAlbumItems(root);
                    callBack.onSuccess(arrItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callBack != null) {
                    callBack.onError(error, -1005);
                }
            }
        });

    }


    /**
     * Cuts the URL at the first "&user_auth_token=", which drops the token and anything after it.
     * Every URL here puts the token last, so no other parameter is lost. For example
     * "...?app_id=x&user_auth_token=abc" becomes "...?app_id=x". A URL without the marker is
     * returned unchanged.
     */
    private static String withoutAuthToken(String url) {
        int idx = url.indexOf("&user_auth_token=");
        return idx < 0 ? url : url.substring(0, idx);
    }


    /**
     * Reads albums.items and parses each entry with parseSelectedByQobuzItem. A missing albums or
     * items key gives an empty list, and an error part way through keeps the albums already added.
     */
    private static List<QobuzBaseItem> parseAlbumItems(JSONObject root) {
        List<QobuzBaseItem> arrAlbum = new ArrayList<QobuzBaseItem>();
        if (root != null) {
            JSONArray arrIt = null;
            JSONObject albums = null;
            try {
                if (root != null && root.has("albums")) {
                    albums = root.getJSONObject("albums");
                }

                if (albums != null) {
                    if (albums.has("items")) {
                        arrIt = albums.getJSONArray("items");
                    }
                }

                // parse selectedByQobuzItems
                if (arrIt != null) {
                    int nSize = arrIt.length();
                    for (int i = 0; i < nSize; i++) {
                        QobuzBaseItem item = parseSelectedByQobuzItem(
                                arrIt.getJSONObject(i));
                        if (item != null) {
                            arrAlbum.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrAlbum;
    }

    /**
     * Always returns a QobuzSelectedByQobuzItem, with only default fields for null input.
     * released_at stays a String. Of the availability flags, displayable is the only one not read
     * here.
     */
    private static QobuzBaseItem parseSelectedByQobuzItem(JSONObject root) {
        QobuzSelectedByQobuzItem item = new QobuzSelectedByQobuzItem();
        if (root != null) {
            try {
                /**
                 image
                 thumbnail
                 small
                 large
                 **/
                if (root.has("image")) {
                    JSONObject image = root.getJSONObject("image");
                    if (image.has("thumbnail")) {
                        item.imageThumbnail = image.getString("thumbnail");
                    }
                    if (image.has("small")) {
                        item.imageSmall = image.getString("small");
                    }
                    if (image.has("large")) {
                        item.imageLarge = image.getString("large");
                    }
                }

                /**
                 media_count
                 **/
                if (root.has("media_count")) {
                    item.mediaCount = root.getInt("media_count");
                }

                /**
                 artist
                 name
                 id
                 albums_count
                 slug
                 **/
                if (root.has("artist")) {
                    JSONObject artist = root.getJSONObject("artist");
                    if (artist.has("name")) {
                        item.artistName = artist.getString("name");
                    }
                    if (artist.has("id")) {
                        item.artistId = artist.getString("id");
                    }
                    if (artist.has("albums_count")) {
                        item.artistAlbumsCount = artist.getInt("albums_count");
                    }
                    if (artist.has("slug")) {
                        item.artistSlug = artist.getString("slug");
                    }
                }

                /**
                 released_at
                 */
                if (root.has("released_at")) {
                    // Kept as a string in this model, unlike the long used by the new-releases
                    // item.
                    item.releasedAt = root.getString("released_at"); // String
                }

                /**
                 label
                 name
                 id
                 albums_count
                 supplier_id
                 slug
                 */
                if (root.has("label")) {
                    JSONObject label = root.getJSONObject("label");
                    if (label.has("name")) {
                        item.labelName = label.getString("name");
                    }
                    if (label.has("id")) {
                        item.labelId = label.getInt("id");
                    }
                    if (label.has("albums_count")) {
                        item.labelAlbumsCount = label.getInt("albums_count");
                    }
                    if (label.has("supplier_id")) {
                        item.labelSupplierId = label.getInt("supplier_id");
                    }
                    if (label.has("slug")) {
                        item.labelSlug = label.getString("slug");
                    }
                }

                /**
                 title
                 */
                if (root.has("title")) {
                    item.title = root.getString("title");
                }

                if (root.has("duration")) {
                    item.duration = root.getLong("duration");
                }

                if (root.has("popularity")) {
                    item.popularity = root.getString("popularity");
                }

                /**
                 tracks_count
                 */
                if (root.has("tracks_count")) {
                    item.tracksCount = root.getInt("tracks_count");
                }

                /**
                 genre
                 name
                 id
                 color
                 slug
                 */
                if (root.has("genre")) {
                    JSONObject genre = root.getJSONObject("genre");
                    if (genre.has("name")) {
                        item.genreName = genre.getString("name");
                    }
                    if (genre.has("id")) {
                        item.genreId = genre.getInt("id");
                    }
                    if (genre.has("color")) {
                        item.genreColor = genre.getString("color");
                    }
                    if (genre.has("slug")) {
                        item.genreSlug = genre.getString("slug");
                    }
                }

                /**
                 id
                 */
                if (root.has("id")) {
                    item.id = root.getString("id");
                }

                /**
                 qobuz_id
                 */
                if (root.has("qobuz_id")) {
                    item.qobuzId = root.getLong("qobuz_id");
                }

                /**
                 purchasable
                 streamable
                 previewable
                 sampleable
                 downloadable
                 */
                if (root.has("purchasable")) {
                    item.purchasable = root.getBoolean("purchasable");
                }

                if (root.has("streamable")) {
                    item.streamable = root.getBoolean("streamable");
                }

                if (root.has("previewable")) {
                    item.previewable = root.getBoolean("previewable");
                }

                if (root.has("sampleable")) {
                    item.sampleable = root.getBoolean("sampleable");
                }

                if (root.has("downloadable")) {
                    item.downloadable = root.getBoolean("downloadable");
                }

                /**
                 streamable_at
                 */
                if (root.has("streamable_at")) {
                    item.streamableAt = root.getString("streamable_at");
                }

                /**
                 maximum_sampling_rate
                 maximum_bit_depth
                 hires
                 */
                if (root.has("maximum_sampling_rate")) {
                    item.maximumSamplingRate = root.getString("maximum_sampling_rate");
                }

                if (root.has("maximum_bit_depth")) {
                    item.maximumBitDepth = root.getString("maximum_bit_depth");
                }

                if (root.has("hires")) {
                    item.hires = root.getBoolean("hires");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return item;
    }


    /**
     * Loads the press-award albums. A cached response, if any, is delivered first,
     * then the response from the network.
     */
    public static void getPressAwards(int offset, int limit,final IRequestCallBack callBack) {
        // Press-award albums from album/getFeatured with type press-awards, parsed into
        // QobuzSelectedByTheMediaItem objects. The sequence is cached copy first, network second,
        // and -1006 on a failed fetch.
        String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format(httpBase + "album/getFeatured?type=press-awards&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());

        QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(url);
        // Same single combined guard as getEditorPicks. A stored body with empty content is
        // treated as no cache.
        if (reqBody!=null && reqBody.content!=null && reqBody.content.length()>0) {
            String content = new String(reqBody.bytes);
            try {
                JSONObject root = new JSONObject(content);
                List<QobuzBaseItem> arrItem = parsePressAwardItems(root);
                callBack.onSuccess(arrItem);
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Exception("json error"), 500);
            }
        };

        // The log label differs from the method name, but the token is removed in the same way.
        LogsUtil.logVerbose("MUZO-UI", "searchSelectedByTheMedia url = "+withoutAuthToken(url));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem httpResItem = (OkHttpResponseItem)response;
                if (httpResItem == null){
                    onError2(new Exception("err"));
                    return;
                }
                String strResp = httpResItem.body;
                QobuzRequestBody reqBody = new QobuzRequestBody();
                reqBody.content = url;
                reqBody.bytes = strResp.getBytes();
                LocalDBQobuzBody.getInstance().save(reqBody);
                try {
                    JSONObject root = new JSONObject(strResp);
                    List<QobuzBaseItem> arrItem = parsePressAwardItems(root);
                    callBack.onSuccess(arrItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callBack != null) {
                    callBack.onError(error, -1006);
                }
            }
        });
    }


    /**
     * Walks albums.items like parseAlbumItems, but each entry becomes a
     * QobuzSelectedByTheMediaItem. It returns an empty list when either key is missing.
     */
    private static List<QobuzBaseItem> parsePressAwardItems(JSONObject root) {
        List<QobuzBaseItem> arrAlbum = new ArrayList<>();
        if (root != null) {
            JSONArray arrIt = null;
            JSONObject albums = null;
            try {
                if (root != null && root.has("albums")) {
                    albums = root.getJSONObject("albums");
                }

                if (albums != null) {
                    if (albums.has("items")) {
                        arrIt = albums.getJSONArray("items");
                    }
                }

                // parse selectedByTheMediaItems
                if (arrIt != null) {
                    int nSize = arrIt.length();
                    for (int i = 0; i < nSize; i++) {
                        QobuzBaseItem item = parseSelectedByTheMediaItem(arrIt
                                .getJSONObject(i));
                        if (item != null) {
                            arrAlbum.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrAlbum;
    }


    /**
     * Builds a QobuzDownloadChartsItem from the same album keys as the other chart parsers,
     * including displayable. It is reached only through parseBestSellerAlbums. It never returns
     * null, and a read error leaves the fields that follow at their defaults.
     */
    private static QobuzBaseItem parseDownloadChartsItem(JSONObject itObj) {
        QobuzDownloadChartsItem item = new QobuzDownloadChartsItem();
        if (itObj != null) {
            try {
                if (itObj.has("tracks_count")) {
                    item.tracksCount = itObj.getInt("tracks_count");
                }

                if (itObj.has("genre")) {
                    JSONObject genre = itObj.getJSONObject("genre");
                    if (genre.has("name")) {
                        item.genreName = genre.getString("name");
                    }
                    if (genre.has("id")) {
                        item.genreId = genre.getInt("id");
                    }
                    if (genre.has("color")) {
                        item.genreColor = genre.getString("color");
                    }
                    if (genre.has("slug")) {
                        item.genreSlug = genre.getString("slug");
                    }
                }

                if (itObj.has("image")) {
                    JSONObject image = itObj.getJSONObject("image");
                    if (image.has("thumbnail")) {
                        item.imageThumbnail = image.getString("thumbnail");
                    }
                    if (image.has("small")) {
                        item.imageSmall = image.getString("small");
                    }
                    if (image.has("large")) {
                        item.imageLarge = image.getString("large");
                    }
                }

                if (itObj.has("media_count")) {
                    item.mediaCount = itObj.getInt("media_count");
                }

                if (itObj.has("label")) {
                    JSONObject label = itObj.getJSONObject("label");
                    if (label.has("name")) {
                        item.labelName = label.getString("name");
                    }
                    if (label.has("id")) {
                        item.labelId = label.getInt("id");
                    }
                    if (label.has("albums_count")) {
                        item.labelAlbumsCount = label.getInt("albums_count");
                    }
                    if (label.has("supplier_id")) {
                        item.labelSupplierId = label.getInt("supplier_id");
                    }
                    if (label.has("slug")) {
                        item.labelSlug = label.getString("slug");
                    }
                }

                if (itObj.has("id")) {
                    item.id = itObj.getString("id");
                }

                if (itObj.has("duration")) {
                    item.duration = itObj.getLong("duration");
                }

                if (itObj.has("released_at")) {
                    item.releasedAt = itObj.getString("released_at");
                }

                if (itObj.has("title")) {
                    item.title = itObj.getString("title");
                }

                if (itObj.has("qobuz_id")) {
                    item.qobuzId = itObj.getLong("qobuz_id");
                }

                if (itObj.has("artist")) {
                    JSONObject artist = itObj.getJSONObject("artist");
                    if (artist.has("name")) {
                        item.artistName = artist.getString("name");
                    }
                    if (artist.has("id")) {
                        item.artistId = artist.getString("id");
                    }
                    if (artist.has("albums_count")) {
                        item.artistAlbumsCount = artist.getInt("albums_count");
                    }
                    if (artist.has("slug")) {
                        item.artistSlug = artist.getString("slug");
                    }
                }

                if (itObj.has("popularity")) {
                    item.popularity = itObj.getString("popularity");
                }

                if (itObj.has("purchasable")) {
                    item.purchasable = itObj.getBoolean("purchasable");
                }

                if (itObj.has("streamable")) {
                    item.streamable = itObj.getBoolean("streamable");
                }

                if (itObj.has("previewable")) {
                    item.previewable = itObj.getBoolean("previewable");
                }

                if (itObj.has("sampleable")) {
                    item.sampleable = itObj.getBoolean("sampleable");
                }

                if (itObj.has("downloadable")) {
                    item.downloadable = itObj.getBoolean("downloadable");
                }

                if (itObj.has("displayable")) {
                    item.displayable = itObj.getBoolean("displayable");
                }

                if (itObj.has("streamable_at")) {
                    item.streamableAt = itObj.getString("streamable_at");
                }

                if (itObj.has("maximum_sampling_rate")) {
                    item.maximumSamplingRate = itObj.getString("maximum_sampling_rate");
                }

                if (itObj.has("maximum_bit_depth")) {
                    item.maximumBitDepth = itObj.getString("maximum_bit_depth");
                }

                if (itObj.has("hires")) {
                    item.hires = itObj.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * Image URLs go into thumbnail, smallImage and largeImage here, not the imageThumbnail-style
     * names the other album items use, so code reading images must use the fields of this class.
     * Null input returns an empty item.
     */
    private static QobuzBaseItem parseSelectedByTheMediaItem(JSONObject json) {
        QobuzSelectedByTheMediaItem item = new QobuzSelectedByTheMediaItem();
        if (json == null) {
            return item;
        }
        try {
            if (json.has("tracks_count")) {
                item.tracksCount = json.getInt("tracks_count");
            }

            if (json.has("genre")) {
                JSONObject object = json.getJSONObject("genre");
                if (object.has("name")) {
                    item.genreName = object.getString("name");
                }
                if (object.has("id")) {
                    item.genreId = object.getInt("id");
                }
                if (object.has("color")) {
                    item.genreColor = object.getString("color");
                }
                if (object.has("slug")) {
                    item.genreSlug = object.getString("slug");
                }
            }

            if (json.has("image")) {
                JSONObject object = json.getJSONObject("image");
                if (object.has("thumbnail")) {
                    item.thumbnail = object.getString("thumbnail");
                }
                if (object.has("small")) {
                    item.smallImage = object.getString("small");
                }
                if (object.has("large")) {
                    item.largeImage = object.getString("large");
                }
            }

            if (json.has("media_count")) {
                item.mediaCount = json.getInt("media_count");
            }

            if (json.has("label")) {
                JSONObject object = json.getJSONObject("label");
                if (object.has("name")) {
                    item.labelName = object.getString("name");
                }
                if (object.has("id")) {
                    item.labelId = object.getInt("id");
                }
                if (object.has("albums_count")) {
                    item.labelAlbumsCount = object.getInt("albums_count");
                }
                if (object.has("supplier_id")) {
                    item.labelSupplierId = object.getInt("supplier_id");
                }
                if (object.has("slug")) {
                    item.labelSlug = object.getString("slug");
                }
            }

            if (json.has("id")) {
                item.id = json.getString("id");
            }

            if (json.has("title")) {
                item.title = json.getString("title");
            }

            if (json.has("duration")) {
                item.duration = json.getLong("duration");
            }

            if (json.has("released_at")) {
                item.releasedAt = json.getString("released_at");
            }

            if (json.has("artist")) {
                JSONObject object = json.getJSONObject("artist");
                if (object.has("name")) {
                    item.artistName = object.getString("name");
                }
                if (object.has("id")) {
                    item.artistId = object.getString("id");
                }
                if (object.has("albums_count")) {
                    item.artistAlbumsCount = object.getInt("albums_count");
                }
                if (object.has("slug")) {
                    item.artistSlug = object.getString("slug");
                }
            }

            if (json.has("qobuz_id")) {
                item.qobuzId = json.getLong("qobuz_id");
            }

            if (json.has("purchasable")) {
                item.purchasable = json.getBoolean("purchasable");
            }

            if (json.has("streamable")) {
                item.streamable = json.getBoolean("streamable");
            }

            if (json.has("previewable")) {
                item.previewable = json.getBoolean("previewable");
            }

            if (json.has("downloadable")) {
                item.downloadable = json.getBoolean("downloadable");
            }

            if (json.has("sampleable")) {
                item.sampleable = json.getBoolean("sampleable");
            }

            if (json.has("displayable")) {
                item.displayable = json.getBoolean("displayable");
            }

            if (json.has("popularity")) {
                item.popularity = json.getString("popularity");
            }

            if (json.has("streamable_at")) {
                item.streamableAt = json.getString("streamable_at");
            }

            if (json.has("maximum_sampling_rate")) {
                item.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }

            if (json.has("maximum_bit_depth")) {
                item.maximumBitDepth = json.getString("maximum_bit_depth");
            }

            if (json.has("hires")) {
                item.hires = json.getBoolean("hires");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * 查询all搜索.
     */
    public static void searchForQuery(int offset, int limit, String param, IRequestCallBack callBack) {
        // Runs the combined catalog/search. The query is URL-encoded as UTF-8, so "a b&c" becomes
        // a+b%26c and cannot break the query string; the empty fallback applies only if encoding
        // throws. Search results are never cached, so each call produces one callback.
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(httpBase + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", limit, offset, encodedParam, "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        // lastIndexOf finds the token marker, and the log keeps everything before it, including
        // the encoded query and the paging values.
        LogsUtil.logVerbose("MUZO-UI", "searchForQuery url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem item = (OkHttpResponseItem) o;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = item.body;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // parseSearchMain wraps all sections in one SearchMainItem, so a successful
                    // reply yields a one-element list even when nothing matched. Callers should
                    // check hasResults. The list is empty only when a section fails to parse.
                    List<QobuzBaseItem> list = parseSearchMain(jsonObject);
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    // -1008 marks a failed combined search.
                    callBack.onError(e, -1008);
                }
            }
        });
    }


    /**
     * 查询all列表artist.
     */
    public static void searchAllArtists(String param, int offset, int limit, IRequestCallBack callBack) {
        // Paged artist search. The argument order (query, offset, limit) differs from
        // searchForQuery (offset, limit, query). The artists object of the reply becomes one
        // SearchArtistsData, whose items hold the page.
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(httpBase + "artist/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "searchAllArtists url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem item = (OkHttpResponseItem) o;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = item.body;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A reply without artists gives onSuccess(null). If the artists section has no
                    // items, parseSearchArtistsData returns null, nothing is added, and the
                    // callback gets an empty list.
                    if (!jsonObject.has("artists")) {
                        callBack.onSuccess(null);
                        return;
                    }
                    List<QobuzBaseItem> list = new ArrayList<>();
                    SearchArtistsData searchArtistsData = parseSearchArtistsData(jsonObject.getJSONObject("artists"));
                    if (searchArtistsData != null) {
                        list.add(searchArtistsData);
                    }
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    // -1010 marks a failed artist search.
                    callBack.onError(e, -1010);
                }
            }
        });
    }


    /**
     * 查询all列表track.
     */
    public static void searchAllTracks(String param, int offset, int limit, IRequestCallBack callBack) {
        // Paged track search against track/search. It takes the same argument order as
        // searchAllArtists, and the query is encoded the same way.
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(httpBase + "track/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "searchAllTracks url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem item = (OkHttpResponseItem) o;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = item.body;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A missing tracks section gives null. A section without items gives an empty
                    // list, because parseSearchTracksData returns null then.
                    if (!jsonObject.has("tracks")) {
                        callBack.onSuccess(null);
                        return;
                    }
                    List<QobuzBaseItem> list = new ArrayList<>();
                    SearchTracksData searchTracksData = parseSearchTracksData(jsonObject.getJSONObject("tracks"));
                    if (searchTracksData != null) {
                        list.add(searchTracksData);
                    }
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    // -1011 marks a failed track search.
                    callBack.onError(e, -1011);
                }
            }
        });
    }


    /**
     * 查询all列表album.
     */
    public static void searchAllAlbums(String param, int offset, int limit, IRequestCallBack callBack) {
        // Paged album search against album/search. The reply's albums object becomes one
        // SearchAlbumsData.
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format(httpBase + "album/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "searchAllAlbums url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem item = (OkHttpResponseItem) o;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = item.body;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The outcomes are the same as for artists: null when albums is absent, an
                    // empty list when it has no items, otherwise one wrapper item.
                    if (!jsonObject.has("albums")) {
                        callBack.onSuccess(null);
                        return;
                    }
                    List<QobuzBaseItem> list = new ArrayList<>();
                    SearchAlbumsData searchAlbumsData = parseSearchAlbumsData(jsonObject.getJSONObject("albums"));
                    if (searchAlbumsData != null) {
                        list.add(searchAlbumsData);
                    }
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    // -1012 marks a failed album search.
                    callBack.onError(e, -1012);
                }
            }
        });
    }


    /**
     * 查询all列表playlist.
     */
    public static void searchAllPlaylists(String keyword, int offset, int limit, IRequestCallBack callBack) {
        // The keyword is encoded in the same way as the other search terms. An encoding failure
        // leaves an empty query.
        String param = "";
        try {
            param = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Playlists come from catalog/search with type=playlists rather than from a separate
        // playlist path, but the reply is read like the other per-type searches.
        String url = String.format(httpBase + "catalog/search?app_id=%s&type=playlists&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", param, limit, offset, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "searchAllPlaylists url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem item = (OkHttpResponseItem) o;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String body = item.body;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // The outcomes are the same as for the other sections: null without playlists,
                    // an empty list when it has no items, otherwise one SearchPlaylistsData.
                    if (!jsonObject.has("playlists")) {
                        callBack.onSuccess(null);
                        return;
                    }
                    List<QobuzBaseItem> list = new ArrayList<>();
                    SearchPlaylistsData searchPlaylistsData = parseSearchPlaylistsData(jsonObject.getJSONObject("playlists"));
                    if (searchPlaylistsData != null) {
                        list.add(searchPlaylistsData);
                    }
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    // -1013 marks a failed playlist search.
                    callBack.onError(e, -1013);
                }
            }
        });
    }


    /**
     * Builds one SearchMainItem for the combined search. Each section is attached and flagged only
     * when it parsed to at least one item, and hasResults is true if any section did.
     */
    private static List<QobuzBaseItem> parseSearchMain(JSONObject json) {
        // Null input returns null, which differs from the empty list returned after a JSON error
        // below.
        if (json == null) {
            return null;
        }
        List<QobuzBaseItem> list = new ArrayList<>();
        SearchMainItem searchMainItem = new SearchMainItem();
        try {
            // query echoes the search text from the reply, so the UI can show what was actually
            // searched.
            if (json.has("query")) {
                searchMainItem.query = json.getString("query");
            }

            // Each section parser returns null when its items array is missing or empty; the size
            // check also guards against an empty list. A JSON error in any section returns an
            // empty list and drops the main item, even if earlier sections were attached.
            if (json.has("artists")) {
                SearchArtistsData searchArtistsData = parseSearchArtistsData(json.getJSONObject("artists"));
                if (searchArtistsData != null && searchArtistsData.items != null && searchArtistsData.items.size() > 0) {
                    searchMainItem.hasResults = true;
                    searchMainItem.hasArtists = true;
                    searchMainItem.artistsData = searchArtistsData;
                }
            }

            if (json.has("tracks")) {
                SearchTracksData searchTracksData = parseSearchTracksData(json.getJSONObject("tracks"));
                if (searchTracksData != null && searchTracksData.items != null && searchTracksData.items.size() > 0) {
                    searchMainItem.hasResults = true;
                    searchMainItem.hasTracks = true;
                    searchMainItem.tracksData = searchTracksData;
                }
            }

            if (json.has("albums")) {
                SearchAlbumsData searchAlbumsData = parseSearchAlbumsData(json.getJSONObject("albums"));
                if (searchAlbumsData != null && searchAlbumsData.items != null && searchAlbumsData.items.size() > 0) {
                    searchMainItem.hasResults = true;
                    searchMainItem.hasAlbums = true;
                    searchMainItem.albumsData = searchAlbumsData;
                }
            }

            if (json.has("articles")) {
                SearchArticlesData searchArticlesData = parseSearchArticlesData(json.getJSONObject("articles"));
                if (searchArticlesData != null && searchArticlesData.items != null && searchArticlesData.items.size() > 0) {
                    searchMainItem.hasResults = true;
                    searchMainItem.hasArticles = true;
                    searchMainItem.articlesData = searchArticlesData;
                }
            }

            if (json.has("playlists")) {
                SearchPlaylistsData searchPlaylistsData = parseSearchPlaylistsData(json.getJSONObject("playlists"));
                if (searchPlaylistsData != null && searchPlaylistsData.items != null && searchPlaylistsData.items.size() > 0) {
                    searchMainItem.hasResults = true;
                    searchMainItem.hasPlaylists = true;
                    searchMainItem.playlistsData = searchPlaylistsData;
                }
            }
            // The item is added only after every section parsed, so callers get either one
            // complete item or none.
            list.add(searchMainItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Paging numbers (limit, offset, total) are read first, but null is returned when items is
     * missing or empty, so callers never see a data object with an empty list. A JSON error after
     * the loop has started keeps the entries already added and still returns the object.
     */
    private static SearchArtistsData parseSearchArtistsData(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchArtistsData artistsData = new SearchArtistsData();
        try {
            if (json.has("limit")) {
                artistsData.limit = json.getInt("limit");
            }

            if (json.has("offset")) {
                artistsData.offset = json.getInt("offset");
            }

            if (json.has("total")) {
                artistsData.total = json.getInt("total");
            }

            JSONArray jsonArray = null;
            if (json.has("items")) {
                jsonArray = json.getJSONArray("items");
            }
            // This early return is what tells an empty search apart from a populated one, both in
            // parseSearchMain and in the per-type searches.
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                SearchArtistsItem item = parseSearchArtistsItem(jsonArray.getJSONObject(i));
                if (item != null) {
                    artistsData.items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return artistsData;
    }


    /**
     * Returns null on any JSON error, so a bad artist is dropped rather than kept half-filled.
     * parseArtistList also calls it for favorite artists. albums_count is kept as a string.
     */
    private static SearchArtistsItem parseSearchArtistsItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchArtistsItem item = new SearchArtistsItem();
        try {
            if (json.has("id")) {
                item.id = json.getString("id");
            }

            if (json.has("slug")) {
                item.slug = json.getString("slug");
            }

            if (json.has("picture")) {
                item.picture = json.getString("picture");
            }

            if (json.has("albums_count")) {
                item.albumsCount = json.getString("albums_count");
            }

            if (json.has("name")) {
                item.name = json.getString("name");
            }

            if (json.has("favorited_at")) {
                item.favoritedAt = json.getString("favorited_at");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }


    /**
     * Works like parseSearchArtistsData for tracks: paging numbers, then null when items is
     * missing or empty, otherwise the parsed entries. An entry that throws keeps the earlier ones.
     */
    private static SearchTracksData parseSearchTracksData(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchTracksData tracksData = new SearchTracksData();
        try {
            if (json.has("limit")) {
                tracksData.limit = json.getInt("limit");
            }

            if (json.has("offset")) {
                tracksData.offset = json.getInt("offset");
            }

            if (json.has("total")) {
                tracksData.total = json.getInt("total");
            }

            JSONArray jsonArray = null;
            if (json.has("items")) {
                jsonArray = json.getJSONArray("items");
            }
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                SearchTracksItem item = parseSearchTracksItem(jsonArray.getJSONObject(i));
                if (item != null) {
                    tracksData.items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tracksData;
    }


    /**
     * Flattens a track and its nested album, genre, label, artist and performer into one
     * SearchTracksItem; the album's sub-fields carry an album prefix. Ids, counts and numbers are
     * mostly strings, while duration is a long. Any JSON error returns null. parseTrackList reuses
     * it for favorite tracks.
     */
    private static SearchTracksItem parseSearchTracksItem(JSONObject json){
        if(json == null) return  null;
        SearchTracksItem bean = new SearchTracksItem();
        try {
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("composer")){
                JSONObject jsonComposer = json.getJSONObject("composer");
                // A present key whose value is not an object makes getJSONObject throw before the
                // null check, so that throw, not the check, is what ends the parse.
                if (jsonComposer != null){
                    if (jsonComposer.has("id")){
                        bean.composerId = jsonComposer.getString("id");
                    }
                    if (jsonComposer.has("name")){
                        bean.composerName = jsonComposer.getString("name");
                    }
                }
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("performers")){
                bean.performers = json.getString("performers");
            }
            if (json.has("duration")){
                bean.duration = json.getLong("duration");
            }
            if (json.has("album")){
                JSONObject jsonAlbum = json.getJSONObject("album");
                if (jsonAlbum != null){
                    if (jsonAlbum.has("tracks_count")){
                        bean.albumTracksCount = jsonAlbum.getString("tracks_count");
                    }
                    if (jsonAlbum.has("genre")){
                        JSONObject jsonGenre = jsonAlbum.getJSONObject("genre");
                        if (jsonGenre != null){
                            //genre
                            if (jsonGenre.has("path")){
                                // Genre path ids are appended in JSON order to albumGenrePath.
                                JSONArray jsonPath = jsonGenre.getJSONArray("path");
                                if (jsonPath != null){
                                    int size_path = jsonPath.length();
                                    for (int i = 0; i < size_path; i++){
                                        int path = jsonPath.getInt(i);
                                        bean.albumGenrePath.add(path);
                                    }
                                }
                            }
                            if (jsonGenre.has("id")){
                                bean.albumGenreId = jsonGenre.getString("id");
                            }
                            if (jsonGenre.has("slug")){
                                bean.albumGenreSlug = jsonGenre.getString("slug");
                            }
                            if (jsonGenre.has("color")){
                                bean.albumGenreColor = jsonGenre.getString("color");
                            }
                            if (jsonGenre.has("name")){
                                bean.albumGenreName = jsonGenre.getString("name");
                            }
                        }
                    }
                    if (jsonAlbum.has("image")){
                        JSONObject jsonImage = jsonAlbum.getJSONObject("image");
                        if (jsonImage != null){
                            if (jsonImage.has("small")){
                                bean.albumImageSmall = jsonImage.getString("small");
                            }
                            if (jsonImage.has("large")){
                                bean.albumImageLarge = jsonImage.getString("large");
                            }
                            if (jsonImage.has("thumbnail")){
                                bean.albumImageThumbnail = jsonImage.getString("thumbnail");
                            }
                        }
                    }
                    if (jsonAlbum.has("media_count")){
                        bean.albumMediaCount = jsonAlbum.getString("media_count");
                    }
                    if (jsonAlbum.has("label")){
                        JSONObject jsonLabel = jsonAlbum.getJSONObject("label");
                        if (jsonLabel != null){
                            if (jsonLabel.has("id")){
                                bean.albumLabelId = jsonLabel.getString("id");
                            }
                            if (jsonLabel.has("slug")){
                                bean.albumLabelSlug = jsonLabel.getString("slug");
                            }
                            if (jsonLabel.has("supplier_id")){
                                bean.albumLabelSupplierId = jsonLabel.getString("supplier_id");
                            }
                            if (jsonLabel.has("albums_count")){
                                bean.albumLabelAlbumsCount = jsonLabel.getString("albums_count");
                            }
                            if (jsonLabel.has("name")){
                                bean.albumLabelName = jsonLabel.getString("name");
                            }
                        }
                    }
                    if (jsonAlbum.has("id")){
                        bean.albumId = jsonAlbum.getString("id");
                    }
                    if (jsonAlbum.has("released_at")){
                        bean.albumReleasedAt = jsonAlbum.getString("released_at");
                    }
                    if (jsonAlbum.has("title")){
                        bean.albumTitle = jsonAlbum.getString("title");
                    }
                    if (jsonAlbum.has("duration")){
                        bean.albumDuration = jsonAlbum.getString("duration");
                    }
                    if (jsonAlbum.has("artist")){
                        JSONObject jsonArtist = jsonAlbum.getJSONObject("artist");
                        if (jsonArtist != null){
                            if (jsonArtist.has("id")){
                                bean.albumArtistId = jsonArtist.getString("id");
                            }
                            if (jsonArtist.has("slug")){
                                bean.albumArtistSlug = jsonArtist.getString("slug");
                            }
                            if (jsonArtist.has("albums_count")){
                                bean.albumArtistAlbumsCount = jsonArtist.getString("albums_count");
                            }
                            if (jsonArtist.has("name")){
                                bean.albumArtistName = jsonArtist.getString("name");
                            }
                        }
                    }
                    // The album's qobuz_id is kept as a string on this item, even though the chart
                    // items store it as a long.
                    if (jsonAlbum.has("qobuz_id")){
                        bean.albumQobuzId = jsonAlbum.getString("qobuz_id");
                    }
                    if (jsonAlbum.has("purchasable")){
                        bean.albumPurchasable = jsonAlbum.getBoolean("purchasable");
                    }
                    if (jsonAlbum.has("streamable")){
                        bean.albumStreamable = jsonAlbum.getBoolean("streamable");
                    }
                    if (jsonAlbum.has("previewable")){
                        bean.albumPreviewable = jsonAlbum.getBoolean("previewable");
                    }
                    if (jsonAlbum.has("sampleable")){
                        bean.albumSampleable = jsonAlbum.getBoolean("sampleable");
                    }
                    if (jsonAlbum.has("downloadable")){
                        bean.albumDownloadable = jsonAlbum.getBoolean("downloadable");
                    }
                    if (jsonAlbum.has("displayable")){
                        bean.albumDisplayable = jsonAlbum.getBoolean("displayable");
                    }
                    if (jsonAlbum.has("purchasable_at")){
                        bean.albumPurchasableAt = jsonAlbum.getString("purchasable_at");
                    }
                    if (jsonAlbum.has("popularity")){
                        bean.albumPopularity = jsonAlbum.getString("popularity");
                    }
                    if (jsonAlbum.has("streamable_at")){
                        bean.albumStreamableAt = jsonAlbum.getString("streamable_at");
                    }
                    if (jsonAlbum.has("maximum_sampling_rate")){
                        bean.albumMaximumSamplingRate = jsonAlbum.getString("maximum_sampling_rate");
                    }
                    if (jsonAlbum.has("maximum_bit_depth")){
                        bean.albumMaximumBitDepth = jsonAlbum.getString("maximum_bit_depth");
                    }

                }

            }
            // The single performer object is flattened into performerId and performerName. The
            // free-text performers value was copied above.
            if (json.has("performer")){
                JSONObject jsonPerformer = json.getJSONObject("performer");
                if (jsonPerformer != null){
                    if (jsonPerformer.has("id")){
                        bean.performerId = jsonPerformer.getString("id");
                    }
                    if (jsonPerformer.has("name")){
                        bean.performerName = jsonPerformer.getString("name");
                    }
                }
            }
            if (json.has("media_number")){
                bean.mediaNumber = json.getString("media_number");
            }
            if (json.has("copyright")){
                bean.copyright = json.getString("copyright");
            }
            if (json.has("track_number")){
                bean.trackNumber = json.getString("track_number");
            }
            if (json.has("version")){
                bean.version = json.getString("version");
            }
            if (json.has("purchasable")){
                bean.purchasable = json.getBoolean("purchasable");
            }
            if (json.has("streamable")){
                bean.streamable = json.getBoolean("streamable");
            }
            if (json.has("previewable")){
                bean.previewable = json.getBoolean("previewable");
            }
            if (json.has("sampleable")){
                bean.sampleable = json.getBoolean("sampleable");
            }
            if (json.has("downloadable")){
                bean.downloadable = json.getBoolean("downloadable");
            }
            if (json.has("displayable")){
                bean.displayable = json.getBoolean("displayable");
            }
            if (json.has("purchasable_at")){
                bean.purchasableAt = json.getString("purchasable_at");
            }
            if (json.has("streamable_at")){
                bean.streamableAt = json.getString("streamable_at");
            }
            if (json.has("maximum_sampling_rate")){
                bean.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }
            if (json.has("maximum_bit_depth")){
                bean.maximumBitDepth = json.getString("maximum_bit_depth");
            }
            if (json.has("hires")){
                bean.hires = json.getBoolean("hires");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }


    /**
     * Same shape as the other search sections: limit, offset and total, then null when items is
     * missing or empty. Entries that parseSearchArticlesItem returns as null are skipped.
     */
    private static SearchArticlesData parseSearchArticlesData(JSONObject json){
        if (json == null) return null;
        SearchArticlesData bean = new SearchArticlesData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                 jsonItems = json.getJSONArray("items");
            }
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchArticlesItem item = parseSearchArticlesItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }


    private static SearchArticlesItem parseSearchArticlesItem(JSONObject json){
        if (json == null) return null;
        SearchArticlesItem bean = new SearchArticlesItem();
        return bean;
    }


    /**
     * Works like the other search sections for playlists. Each entry goes through
     * parseSearchPlaylistsItem, and null results are skipped.
     */
    private static SearchPlaylistsData parseSearchPlaylistsData(JSONObject json){
        if (json == null) return null;
        SearchPlaylistsData bean = new SearchPlaylistsData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                jsonItems = json.getJSONArray("items");
            }
            // With no playlist items the whole section is null, which keeps hasPlaylists false in
            // parseSearchMain.
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchPlaylistsItem item = parseSearchPlaylistsItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }


    /**
     * Reads more keys than parsePlaylistItem, including published_from, published_to,
     * timestamp_position and title. Its image arrays are copied without skipping empty entries.
     * Any JSON error returns null, so a bad playlist is left out of the search page.
     */
    private static SearchPlaylistsItem parseSearchPlaylistsItem(JSONObject json){
        if (json == null) return null;
        SearchPlaylistsItem bean = new SearchPlaylistsItem();
        try {
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
            if (json.has("public_at")){
                bean.publicAt = json.getString("public_at");
            }
            if (json.has("genres")){
                JSONArray jsonGenres = json.getJSONArray("genres");
                if (jsonGenres != null){
                    int size_genres = jsonGenres.length();
                    for (int i = 0; i < size_genres; i++){
                        JSONObject jsonGenre = jsonGenres.getJSONObject(i);
                        GenresItem item = parseGenresItem(jsonGenre);
                        if (item != null) {
                            bean.genres.add(item);
                        }
                    }
                }
            }
            if (json.has("images150")){
                JSONArray jsonImages150 = json.getJSONArray("images150");
                if (jsonImages150 != null){
                    int size_images_150 = jsonImages150.length();
                    for (int i = 0; i < size_images_150; i++){
                        String image150 = jsonImages150.getString(i);
                        // Entry i of images150 goes into slot i of the item's array. images300 and
                        // images below follow the same rule.
                        bean.images150[i] = image150;
                    }
                }
            }
            if (json.has("published_from")){
                bean.publishedFrom = json.getString("published_from");
            }
            if (json.has("published_to")){
                bean.publishedTo = json.getString("published_to");
            }
            if (json.has("is_collaborative")){
                bean.isCollaborative = json.getBoolean("is_collaborative");
            }
            if (json.has("images300")){
                JSONArray jsonImages300 = json.getJSONArray("images300");
                if (jsonImages300 != null){
                    int size_images_300 = jsonImages300.length();
                    for (int i = 0; i < size_images_300; i++){
                        String image300 = jsonImages300.getString(i);
                        bean.images300[i] = image300;
                    }
                }
            }
            if (json.has("users_count")){
                bean.usersCount = json.getString("users_count");
            }
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("duration")){
                bean.duration = json.getString("duration");
            }
            if (json.has("updated_at")){
                bean.updatedAt = json.getString("updated_at");
            }
            if (json.has("is_featured")){
                bean.isFeatured = json.getBoolean("is_featured");
            }
            if (json.has("featured_artists")){
            }
            if (json.has("is_public")){
                bean.isPublic = json.getBoolean("is_public");
            }
            if (json.has("description")){
                bean.description = json.getString("description");
            }
            if (json.has("name")){
                bean.name = json.getString("name");
            }
            // The owner is flattened into ownerId and ownerName, as in parsePlaylistItem.
            if (json.has("owner")){
                JSONObject jsonOwner = json.getJSONObject("owner");
                if (jsonOwner != null){
                    if (jsonOwner.has("id")){
                        bean.ownerId = jsonOwner.getString("id");
                    }
                    if (jsonOwner.has("name")){
                        bean.ownerName = jsonOwner.getString("name");
                    }
                }
            }
            if (json.has("images")){
                JSONArray jsonImages = json.getJSONArray("images");
                if (jsonImages != null){
                    int size_images = jsonImages.length();
                    for (int i = 0; i < size_images; i++){
                        String image = jsonImages.getString(i);
                        bean.images[i] = image;
                    }
                }
            }
            if (json.has("created_at")){
                bean.createdAt = json.getString("created_at");
            }
            if (json.has("timestamp_position")){
                bean.timestampPosition = json.getString("timestamp_position");
            }
            if (json.has("is_published")){
                bean.isPublished = json.getBoolean("is_published");
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }


    /**
     * Works like the other search sections for albums: paging numbers, then null when items is
     * missing or empty, otherwise the parsed albums.
     */
    private static SearchAlbumsData parseSearchAlbumsData(JSONObject json){
        if (json == null) return null;
        SearchAlbumsData bean = new SearchAlbumsData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                jsonItems = json.getJSONArray("items");
            }
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchAlbumsItem item = parseSearchAlbumsItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }


    /**
     * parseAlbumList(JSONArray) also calls it for favorite albums. Ids, counts and qobuz_id are
     * strings here, and duration is a long. Any JSON error returns null, so callers skip that
     * album.
     */
    private static SearchAlbumsItem parseSearchAlbumsItem(JSONObject json){
        if (json == null) return null;
        SearchAlbumsItem bean = new SearchAlbumsItem();
        try {
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("genre")){
                JSONObject jsonGenre = json.getJSONObject("genre");
                if (jsonGenre != null){
                    // The genre path ids are appended in order to genrePath, as in the other album
                    // parsers.
                    if (jsonGenre.has("path")){
                        JSONArray jsonPath = jsonGenre.getJSONArray("path");
                        if (jsonPath != null){
                            int size_path = jsonPath.length();
                            for (int i = 0; i < size_path; i++){
                                int path = jsonPath.getInt(i);
                                bean.genrePath.add(path);
                            }
                        }
                    }
                    if (jsonGenre.has("id")){
                        bean.genreId = jsonGenre.getString("id");
                    }
                    if (jsonGenre.has("name")){
                        bean.genreName = jsonGenre.getString("name");
                    }
                    if (jsonGenre.has("color")){
                        bean.genreColor = jsonGenre.getString("color");
                    }
                    if (jsonGenre.has("slug")){
                        bean.genreSlug = jsonGenre.getString("slug");
                    }
                }
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
            if (json.has("released_at")){
                bean.releasedAt = json.getString("released_at");
            }
            if (json.has("duration")){
                bean.duration = json.getLong("duration");
            }
            if (json.has("media_count")){
                bean.mediaCount = json.getString("media_count");
            }
            if (json.has("image")){
                JSONObject jsonImage = json.getJSONObject("image");
                if (jsonImage != null){
                    if (jsonImage.has("small")){
                        bean.imageSmall = jsonImage.getString("small");
                    }
                    if (jsonImage.has("large")){
                        bean.imageLarge = jsonImage.getString("large");
                    }
                    if (jsonImage.has("thumbnail")){
                        bean.imageThumbnail = jsonImage.getString("thumbnail");
                    }
                }
            }
            if (json.has("label")){
                JSONObject jsonLabel = json.getJSONObject("label");
                if (jsonLabel != null){
                    if (jsonLabel.has("id")){
                        bean.labelId = jsonLabel.getString("id");
                    }
                    if (jsonLabel.has("slug")){
                        bean.labelSlug = jsonLabel.getString("slug");
                    }
                    if (jsonLabel.has("supplier_id")){
                        bean.labelSupplierId = jsonLabel.getString("supplier_id");
                    }
                    if (jsonLabel.has("albums_count")){
                        bean.labelAlbumsCount = jsonLabel.getString("albums_count");
                    }
                    if (jsonLabel.has("name")){
                        bean.labelName = jsonLabel.getString("name");
                    }
                }
            }
            if (json.has("artist")){
                JSONObject jsonArtist = json.getJSONObject("artist");
                if (jsonArtist != null){
                    if (jsonArtist.has("id")){
                        bean.artistId = jsonArtist.getString("id");
                    }
                    if (jsonArtist.has("slug")){
                        bean.artistSlug = jsonArtist.getString("slug");
                    }
                    if (jsonArtist.has("albums_count")){
                        bean.artistAlbumsCount = jsonArtist.getString("albums_count");
                    }
                    if (jsonArtist.has("name")){
                        bean.artistName = jsonArtist.getString("name");
                    }
                }
            }
            if (json.has("qobuz_id")){
                bean.qobuzId = json.getString("qobuz_id");
            }
            if (json.has("purchasable")){
                bean.purchasable = json.getBoolean("purchasable");
            }
            if (json.has("previewable")){
                bean.previewable = json.getBoolean("previewable");
            }
            if (json.has("sampleable")){
                bean.sampleable = json.getBoolean("sampleable");
            }
            if (json.has("downloadable")){
                bean.downloadable = json.getBoolean("downloadable");
            }
            if (json.has("displayable")){
                bean.displayable = json.getBoolean("displayable");
            }
            if (json.has("streamable")){
                bean.streamable = json.getBoolean("streamable");
            }
            if (json.has("popularity")){
                bean.popularity = json.getString("popularity");
            }
            if (json.has("purchasable_at")){
                bean.purchasableAt = json.getString("purchasable_at");
            }
            if (json.has("streamable_at")){
                bean.streamableAt = json.getString("streamable_at");
            }
            if (json.has("maximum_sampling_rate")){
                bean.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }
            if (json.has("maximum_bit_depth")){
                bean.maximumBitDepth = json.getString("maximum_bit_depth");
            }
            if (json.has("hires")){
                bean.hires = json.getBoolean("hires");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }


    /**
     * 获取专辑详情
     */
    public static void getAlbumDetail(String albumId, final IRequestCallBack callBack) {
        // Loads album detail from album/get. The album id is logged instead of the URL, which
        // keeps the token out of the log. The sequence is cached copy first, then network, and
        // -1014 for a failed fetch.
        final String url = String.format(httpBase + "album/get?album_id=%s&app_id=%s&user_auth_token=%s", albumId,
                "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "release detail album_id = " + albumId);

        // Deliver the cached response first, then refresh from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        // The cache key includes the album id and token, so each album's detail is cached on its
        // own.
        if (body != null) {
            if (body.content != null && body.content.length() > 0) {
                String str = new String(body.bytes);
                try {
                    // parseAlbumList(JSONObject) wraps the single detail item in a list. The
                    // JSONArray overload with the same name serves favorites.
                    List<QobuzBaseItem> list = parseAlbumList(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }
        }

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem hitem = (OkHttpResponseItem) item;
                if (hitem == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String str = hitem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = str.getBytes();

                // The body is saved before it is parsed, as in every cached loader here.
                LocalDBQobuzBody.getInstance().save(body);

                try {
                    List<QobuzBaseItem> list = parseAlbumList(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception arg0) {
                if (callBack != null) {
                    callBack.onError(arg0, -1014);
                }
            }
        });

    }



    /**
     * This overload takes the whole album reply and returns a one-element list. The list is empty
     * only when parseAlbumDetail returns null, which happens only for null input.
     */
    private static List<QobuzBaseItem> parseAlbumList(JSONObject json) {
        List<QobuzBaseItem> list = new ArrayList<>();
        QobuzBaseItem item = parseAlbumDetail(json);
        if (item != null) {
            list.add(item);
        }
        return list;
    }



    /**
     * Fills the albumInfo of a NewReleaseDetailItem with the album's scalar fields, then attaches
     * its track list. Every numeric field is kept as a string here. A JSON error keeps the fields
     * read so far; if it comes before the tracks block, no track list is attached.
     */
    private static QobuzBaseItem parseAlbumDetail(JSONObject json) {
        if (json == null) {
            return null;
        }

        QobuzBaseItem newReleaseItem = new NewReleaseDetailItem();
        try {
            if (json.has("genre")) {
                JSONObject objGenre = json.getJSONObject("genre");
                if (objGenre.has("id")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.genreId = objGenre.getString("id");
                }
                if (objGenre.has("color")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.genreColor = objGenre.getString("color");
                }
                if (objGenre.has("name")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.genreName = objGenre.getString("name");
                }
                if (objGenre.has("slug")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.genreSlug = objGenre.getString("slug");
                }
            }

            if (json.has("goodies")) {
                JSONArray jagoodies = json.getJSONArray("goodies");
                // Only the first goodies entry is read; any further entries are ignored. An empty
                // array is skipped.
                if (jagoodies != null && jagoodies.length() > 0) {
                    JSONObject objGoodies = jagoodies.getJSONObject(0);
                    if (objGoodies.has("id")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesId = objGoodies.getString("id");
                    }
                    if (objGoodies.has("original_url")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesOriginalUrl = objGoodies.getString("original_url");
                    }
                    if (objGoodies.has("description")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesDescription = objGoodies.getString("description");
                    }
                    if (objGoodies.has("name")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesName = objGoodies.getString("name");
                    }
                    if (objGoodies.has("file_format_id")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesFileFormatId = objGoodies.getString("file_format_id");
                    }
                    if (objGoodies.has("url")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.goodiesUrl = objGoodies.getString("url");
                    }
                }
            }

            if (json.has("tracks_count")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.tracksCount = json.getString("tracks_count");
            }

            if (json.has("id")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.id = json.getString("id");
            }

            if (json.has("title")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.title = json.getString("title");
            }

            if (json.has("description")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.description = json.getString("description");
            }

            if (json.has("created_at")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.createdAt = json.getString("created_at");
            }

            if (json.has("artist")) {
                JSONObject objArtist = json.getJSONObject("artist");
                if (objArtist.has("id")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.artistId = objArtist.getString("id");
                }
                if (objArtist.has("albums_count")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.artistAlbumsCount = objArtist.getString("albums_count");
                }
                if (objArtist.has("name")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.artistName = objArtist.getString("name");
                }
                if (objArtist.has("slug")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.artistSlug = objArtist.getString("slug");
                }
            }

            if (json.has("image")) {
                JSONObject objImage = json.getJSONObject("image");
                if (objImage.has("thumbnail")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.imageThumbnail = objImage.getString("thumbnail");
                }
                if (objImage.has("small")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.imageSmall = objImage.getString("small");
                }
                if (objImage.has("large")) {
                    ((NewReleaseDetailItem) newReleaseItem).albumInfo.imageLarge = objImage.getString("large");
                }
            }

            if (json.has("media_count")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.mediaCount = json.getString("media_count");
            }

            if (json.has("copyright")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.copyright = json.getString("copyright");
            }

            if (json.has("product_url")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.productUrl = json.getString("product_url");
            }

            if (json.has("url")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.url = json.getString("url");
            }

            if (json.has("duration")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.duration = json.getString("duration");
            }

            if (json.has("released_at")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.releasedAt = json.getString("released_at");
            }

            if (json.has("slug")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.slug = json.getString("slug");
            }

            if (json.has("relative_url")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.relativeUrl = json.getString("relative_url");
            }

            if (json.has("qobuz_id")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.qobuzId = json.getString("qobuz_id");
            }

            if (json.has("product_sales_factors_yearly")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.productSalesFactorsYearly = json.getString("product_sales_factors_yearly");
            }

            if (json.has("purchasable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.purchasable = json.getBoolean("purchasable");
            }

            if (json.has("streamable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.streamable = json.getBoolean("streamable");
            }

            if (json.has("previewable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.previewable = json.getBoolean("previewable");
            }

            if (json.has("sampleable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.sampleable = json.getBoolean("sampleable");
            }

            if (json.has("downloadable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.downloadable = json.getBoolean("downloadable");
            }

            if (json.has("displayable")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.displayable = json.getBoolean("displayable");
            }

            if (json.has("streamable_at")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.streamableAt = json.getString("streamable_at");
            }

            if (json.has("maximum_sampling_rate")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }

            if (json.has("maximum_bit_depth")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.maximumBitDepth = json.getString("maximum_bit_depth");
            }

            if (json.has("hires")) {
                ((NewReleaseDetailItem) newReleaseItem).albumInfo.hires = json.getBoolean("hires");
            }

            // The tracks offset, limit and total are copied before parseTracks walks the items, so
            // the paging information survives even when parseTracks returns null.
            if (json.has("tracks")) {
                JSONObject objTracks = json.getJSONObject("tracks");
                if (objTracks != null) {
                    if (objTracks.has("offset")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.tracksOffset = objTracks.getString("offset");
                    }
                    if (objTracks.has("limit")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.tracksLimit = objTracks.getString("limit");
                    }
                    if (objTracks.has("total")) {
                        ((NewReleaseDetailItem) newReleaseItem).albumInfo.tracksTotal = objTracks.getString("total");
                    }

                    ((NewReleaseDetailItem) newReleaseItem).tracks = parseTracks(objTracks);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newReleaseItem;
    }



    /**
     * Returns null for null input and on any JSON error, discarding the tracks already read. A
     * tracks object without items gives an empty list. Each entry becomes a NewReleaseDetailTracks
     * with its composer and performer flattened and its duration kept as a string.
     */
    private static List<QobuzBaseItem> parseTracks(JSONObject objTracks) {
        if (objTracks == null) {
            return null;
        }

        List<QobuzBaseItem> list = new ArrayList<>();
        try {
            if (objTracks.has("items")) {
                JSONArray itemsArray = objTracks.getJSONArray("items");
                if (itemsArray == null) {
                    return null;
                }

                int count = itemsArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject objItem = itemsArray.getJSONObject(i);
                    // Entries that are not objects make getJSONObject throw rather than return
                    // null, so that throw, not this check, ends the parse.
                    if (objItem != null) {
                        NewReleaseDetailTracks item = new NewReleaseDetailTracks();
                        if (objItem.has("id")) {
                            item.trackId = objItem.getString("id");
                        }
                        if (objItem.has("composer")) {
                            JSONObject objComposer = objItem.getJSONObject("composer");
                            if (objComposer.has("id")) {
                                item.composerId = objComposer.getString("id");
                            }
                            if (objComposer.has("name")) {
                                item.composerName = objComposer.getString("name");
                            }
                        }
                        if (objItem.has("performers")) {
                            item.performers = objItem.getString("performers");
                        }
                        if (objItem.has("duration")) {
                            item.duration = objItem.getString("duration");
                        }
                        if (objItem.has("title")) {
                            item.title = objItem.getString("title");
                        }

                        if (objItem.has("performer")) {
                            JSONObject objPerformer = objItem.getJSONObject("performer");
                            if (objPerformer.has("id")) {
                                item.performerId = objPerformer.getString("id");
                            }
                            if (objPerformer.has("name")) {
                                item.performerName = objPerformer.getString("name");
                            }
                        }

                        if (objItem.has("copyright")) {
                            item.copyright = objItem.getString("copyright");
                        }
                        if (objItem.has("media_number")) {
                            item.mediaNumber = objItem.getString("media_number");
                        }
                        if (objItem.has("track_number")) {
                            item.trackNumber = objItem.getString("track_number");
                        }
                        if (objItem.has("version")) {
                            item.version = objItem.getString("version");
                        }
                        if (objItem.has("purchasable")) {
                            item.purchasable = objItem.getBoolean("purchasable");
                        }
                        if (objItem.has("streamable")) {
                            item.streamable = objItem.getBoolean("streamable");
                        }
                        if (objItem.has("previewable")) {
                            item.previewable = objItem.getBoolean("previewable");
                        }
                        if (objItem.has("sampleable")) {
                            item.sampleable = objItem.getBoolean("sampleable");
                        }
                        if (objItem.has("downloadable")) {
                            item.downloadable = objItem.getBoolean("downloadable");
                        }
                        if (objItem.has("displayable")) {
                            item.displayable = objItem.getBoolean("displayable");
                        }
                        if (objItem.has("streamable_at")) {
                            item.streamableAt = objItem.getString("streamable_at");
                        }
                        if (objItem.has("maximum_sampling_rate")) {
                            item.maximumSamplingRate = objItem.getString("maximum_sampling_rate");
                        }
                        if (objItem.has("maximum_bit_depth")) {
                            item.maximumBitDepth = objItem.getString("maximum_bit_depth");
                        }
                        if (objItem.has("hires")) {
                            item.hires = objItem.getBoolean("hires");
                        }

                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }



    /**
     * 获取专辑列表
     */
    public static void getBestSellerAlbums(int genreId, int offset, int limit, final IRequestCallBack callBack) {
        // Overload with an explicit genre id, formatted with %d, instead of the stored genre ids.
        // The cache key includes it, so each genre has its own cached pages. Results are
        // QobuzNewReleasesItem objects from parseAlbums2, and nothing is logged for this call.
        final String url = String.format(httpBase + "album/getFeatured?genre_ids=%d&offset=%d&limit=%d&type=best-sellers&app_id=%s&user_auth_token=%s",
                genreId, offset, limit, "YOUR_QOBUZ_APP_ID", getUserAuthToken());

        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content != null && body.content.length() > 0) {
                String str = new String(body.bytes);
                try {
                    // Uses parseAlbums2, which never returns null, so a cached body without albums
                    // still delivers an empty list.
                    List<QobuzBaseItem> list = parseAlbums2(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }
        }

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem hitem = (OkHttpResponseItem) item;
                if (hitem == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String str = hitem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = str.getBytes();

                LocalDBQobuzBody.getInstance().save(body);

                try {
                    List<QobuzBaseItem> list = parseAlbums2(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception arg0) {
                if (callBack != null) {
                    // -1015 marks a failed fetch by this genre-id overload.
                    callBack.onError(arg0, -1015);
                }
            }
        });

    }


    public static void getSimilarArtists(String artistId, int offset, int limit, final IRequestCallBack callBack) {
        // Pages the artists similar to artistId by offset and limit. The log lists the arguments
        // rather than the URL, which keeps the token out of the log.
        final String url = String.format(httpBase + "artist/getSimilarArtists?app_id=%s&offset=%d&limit=%d&artist_id=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, artistId, getUserAuthToken());

        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content != null && body.content.length() > 0) {
                String str = new String(body.bytes);
                try {
                    List<QobuzBaseItem> list = parseSimilarArtists(new JSONObject(str));
                    // parseSimilarArtists can return null, so the cached delivery may be
                    // onSuccess(null) when the stored reply has no artists.
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }
        }

        LogsUtil.logVerbose("MUZO-UI", "searchSimilarArtists artist_id = " + artistId + ", offset = " + offset + ", limit = " + limit);

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem hitem = (OkHttpResponseItem) item;
                if (hitem == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String str = hitem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = str.getBytes();

                LocalDBQobuzBody.getInstance().save(body);

                try {
                    List<QobuzBaseItem> list = parseSimilarArtists(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception arg0) {
                if (callBack != null) {
                    // -1016 marks a failed similar-artists fetch.
                    callBack.onError(arg0, -1016);
                }
            }
        });

    }



    /**
     * Returns null when json is null or lacks artists or artists.items, so onSuccess can receive
     * null. Otherwise it returns a list of SimilarArtistItem, keeping the earlier entries if a
     * later one throws.
     */
    private static List<QobuzBaseItem> parseSimilarArtists(JSONObject json) {
        if (json == null) {
            return null;
        }


        List<QobuzBaseItem> list = new ArrayList<>();
        try {
            if (!json.has("artists")) {
                return null;
            }

            JSONObject objArtists = json.getJSONObject("artists");
            if (!objArtists.has("items")) {
                return null;
            }

            JSONArray jItems = objArtists.getJSONArray("items");
            if (jItems == null) {
                return null;
            }

            int count = jItems.length();
            for (int i = 0; i < count; i++) {
                JSONObject objItem = jItems.getJSONObject(i);
                QobuzBaseItem item = parseSimilarArtist(objItem);
                if (item != null) {
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Copies id, name, slug, the counts, picture, hires and up to five image sizes from the nested
     * image object. The counts stay strings. It returns null only for null input; a read error
     * leaves a partly filled item.
     */
    private static QobuzBaseItem parseSimilarArtist(JSONObject objItem) {
        if (objItem == null) {
            return null;
        }

        QobuzBaseItem item = new SimilarArtistItem();

        try {
            if (objItem.has("id")) {
                ((SimilarArtistItem) item).id = objItem.getString("id");
            }
            if (objItem.has("name")) {
                ((SimilarArtistItem) item).name = objItem.getString("name");
            }
            if (objItem.has("slug")) {
                ((SimilarArtistItem) item).slug = objItem.getString("slug");
            }
            if (objItem.has("albums_count")) {
                ((SimilarArtistItem) item).albumsCount = objItem.getString("albums_count");
            }
            if (objItem.has("picture")) {
                ((SimilarArtistItem) item).picture = objItem.getString("picture");
            }
            if (objItem.has("media_count")) {
                ((SimilarArtistItem) item).mediaCount = objItem.getString("media_count");
            }
            if (objItem.has("hires")) {
                ((SimilarArtistItem) item).hires = objItem.getBoolean("hires");
            }
            if (objItem.has("image")) {
                JSONObject objImage = objItem.getJSONObject("image");
                if (objImage.has("small")) {
                    ((SimilarArtistItem) item).imageSmall = objImage.getString("small");
                }
                if (objImage.has("medium")) {
                    ((SimilarArtistItem) item).imageMedium = objImage.getString("medium");
                }
                if (objImage.has("large")) {
                    ((SimilarArtistItem) item).imageLarge = objImage.getString("large");
                }
                if (objImage.has("extralarge")) {
                    ((SimilarArtistItem) item).imageExtraLarge = objImage.getString("extralarge");
                }
                if (objImage.has("mega")) {
                    ((SimilarArtistItem) item).imageMega = objImage.getString("mega");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }


	/**
	 * App id sent by the favorite, user-playlist, playlist-creation, add-tracks and artist calls.
	 * The other calls format their app_id from a literal or from DEFAULT_APP_ID instead.
	 */
	private final static String qobuzAppId = "QOBUZ_APP_ID";


	/**
	 * Base of every request URL: the qobuz.base system property when it is set, otherwise the
	 * built-in host, followed by the API path. The value is read once when the class is
	 * initialised, so setting the property afterwards has no effect.
	 */
	public static final String httpBase = System.getProperty("qobuz.base", "https://www.qobuz.com") + "/api.json/0.2/";


	/**
	 * Get favorites by type. Cached content, if any, is delivered first,
	 * then the favorites are fetched again from the server.
	 * 
	 * @param type
	 *            - albums, artists or tracks
	 */
	public static void getUserFavorites(String type, final IRequestCallBack callBack)
	{
		// Loads up to 500 favorites of the given type in one page (offset 0, limit 500). The cache
		// key includes the type, so albums, artists and tracks are cached separately.
		final String bodyContent = String.format(httpBase + "favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s"
				+ "&user_auth_token=%s", qobuzAppId, type, getUserAuthToken());
		
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			String tContent = new String(reqBody.bytes); 
			
	   		 JSONObject json = null;
				try
				{
					json = new JSONObject(tContent);
			           List<QobuzBaseItem> listItems = null;
			           // The reply is handled by the first of albums, artists or tracks that is
			           // present, in that order. If none is present, listItems stays null and
			           // onSuccess(null) is called.
			           if(json.has("albums"))
			           {
			        	   json = json.getJSONObject("albums");
			        	   
			        	   // Favorite albums become SearchAlbumsItem objects, favorite artists
			        	   // SearchArtistsItem and favorite tracks SearchTracksItem, reusing the
			        	   // search parsers.
			        	   listItems = parseAlbums(json);
			           }
			           else if(json.has("artists"))
			           {
			        	   json = json.getJSONObject("artists");
			        	   
			        	   listItems = parseArtists(json);
			           }
			           else if(json.has("tracks"))
			           {
			        	   json = json.getJSONObject("tracks");
			        	   
			        	   listItems = parseTracks2(json);
			           }
			           
			           callBack.onSuccess(listItems);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}			
		}		
		
		// Only the token is removed from the logged URL; the type stays visible.
		LogsUtil.logVerbose("MUZO-UI", "getUserFavorites url = " + withoutAuthToken(bodyContent));
		
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (httpRet == null)
				{
					onError2(new Exception("err"));
					return;
				}
				
				OkHttpResponseItem response = (OkHttpResponseItem) httpRet;
				if (response == null)
				{
					onError2(new Exception("err"));
					return;
				}
				
				String responseStr = response.body;
				
	    		 QobuzRequestBody reqBody = new QobuzRequestBody();
	    		 reqBody.content = bodyContent; 
	    		 reqBody.bytes = responseStr.getBytes();
	    		 
	    		 // The fresh body replaces the cached one for this type before it is parsed.
	    		 LocalDBQobuzBody.getInstance().save(reqBody);
	    		 
	    		 JSONObject json = null;
					try
					{
						json = new JSONObject(responseStr);
				           List<QobuzBaseItem> listItems = null;
				           // The same branch order as the cached path, so both deliveries pick the
				           // same section for the same reply.
				           if(json.has("albums"))
				           {
				        	   json = json.getJSONObject("albums");
				        	   
				        	   listItems = parseAlbums(json);
				           }
				           else if(json.has("artists"))
				           {
				        	   json = json.getJSONObject("artists");
				        	   
				        	   listItems = parseArtists(json);
				           }
				           else if(json.has("tracks"))
				           {
				        	   json = json.getJSONObject("tracks");				        	   
				        	   
				        	   listItems = parseTracks2(json);
				           }
				           
				           callBack.onSuccess(listItems);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						callBack.onError(new Exception("json error"), 500);
					}
			}
			
			@Override
			public void onError2(Exception e)
			{
				// -1017 marks a failed favorites fetch.
				if (callBack != null)
					callBack.onError(e, -1017);
			}
		});		
		
	}

	
    /**
     * Reads items from a favorites section and passes it to parseAlbumList(JSONArray). It returns
     * null when items is absent, so a section without items yields null rather than an empty list.
     */
    private static List<QobuzBaseItem> parseAlbums(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseAlbumList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }

    
    /**
     * Reads the artist favorites' items through parseArtistList. It returns null when items is
     * absent and keeps the partial list that parseArtistList produced on errors.
     */
    private static List<QobuzBaseItem> parseArtists(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseArtistList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }

    
    /**
     * Reads the track favorites' items through the JSONArray overload of parseTrackList. It
     * returns null when items is absent.
     */
    private static List<QobuzBaseItem> parseTracks2(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseTrackList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }

    
    /**
     * Java picks this overload for a JSONArray argument (favorites); the JSONObject overload
     * further down serves purchases and builds a different item class. Null input returns null,
     * and a JSON error keeps the items before it.
     */
    private static List<QobuzBaseItem> parseTrackList(JSONArray jsonArray)
    {
		if (jsonArray != null)
		{
			List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
			int count = jsonArray.length();
			try
			{
				for (int i = 0; i < count; i++)
				{
					JSONObject object = jsonArray.getJSONObject(i);
					SearchTracksItem item = parseSearchTracksItem(object);
					if (item != null)
					{
						list.add(item);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}
		return null;
    }

    
    /**
     * Maps each favorite artist with parseSearchArtistsItem and skips entries that come back null.
     * Null input returns null, and a non-object entry ends the loop with the artists parsed so
     * far.
     */
    private static List<QobuzBaseItem> parseArtistList(JSONArray jsonArray)
    {
		if (jsonArray != null)
		{
			List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
			int count = jsonArray.length();
			try
			{
				for (int i = 0; i < count; i++)
				{
					JSONObject object = jsonArray.getJSONObject(i);
					SearchArtistsItem item = parseSearchArtistsItem(object);
					if (item != null)
					{
						list.add(item);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}
		return null;
    }


    /**
     * Maps each favorite album with parseSearchAlbumsItem. Null input gives null, and an error
     * keeps the albums already added.
     */
    private static List<QobuzBaseItem> parseAlbumList(JSONArray jsonArray) {            
        if (jsonArray != null) {
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int count = jsonArray.length();
            try {
                for (int i = 0; i< count; i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    SearchAlbumsItem item = parseSearchAlbumsItem(object);
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
         
            return list;
        }
        return null;
    }

	
    /**
     * Delete a favorite (album, artist, track)
     *
     * @param type name of the id parameter
     * @param id id of the object to be removed from favorites
     */
    
    public static void deleteFavorite(String type, String id, final IRequestCallBack callBack)
    {
    	// type becomes the parameter name and id its value, so a type of "k" and id "42" add
    	// "&k=42" to favorite/delete. The reply body is not read: any HTTP success is reported as
    	// onSuccess(null), and failure as -1018. Nothing is cached or logged.
    	final String bodyContent = String.format(httpBase + "favorite/delete?app_id=%s&%s=%s&user_auth_token=%s", qobuzAppId, type, id, getUserAuthToken());
    	
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				// A non-null response is not required. The callback is told of success even when
				// getWithHeaders passes null.
				if(callBack != null)
				{
					callBack.onSuccess(null);
				}
			}
			
			@Override
			public void onError2(Exception e)
			{
				if(callBack != null)
				{
					callBack.onError(e, -1018);
				}
			}
		});
    }

	
	/**
	 * Create a favorite (album, artist or track).
	 * 
	 * @param type
	 *            - name of the id parameter
	 * @param id
	 *            - id of artist, album or track
	 */
	
	public static void createFavorite(String type, String id, final IRequestCallBack callBack)
	{
		// Same parameter scheme as deleteFavorite, sent to favorite/create. Success is
		// onSuccess(null), and a transport failure is -1019.
		final String bodyContent = String.format(httpBase + "favorite/create?app_id=%s&%s=%s&user_auth_token=%s", qobuzAppId, type, id, getUserAuthToken());
		
		LogsUtil.logVerbose("MUZO-UI", "createFavorites url = " + withoutAuthToken(bodyContent));
		
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if(callBack != null)
				{
					callBack.onSuccess(null);
				}
			}
			
			@Override
			public void onError2(Exception e)
			{
				if(callBack != null)
				{
					callBack.onError(e, -1019);
				}
			}
		});
	}

	
	/**
	 * Get all user's play lists
	 * 
	 * @param filterByFavorites
	 *            - true to display favorite playlists, false to display all
	 */
	public static void getUserPlaylists(final boolean filterByFavorites, final IRequestCallBack callBack)
	{
		// Fetches up to 500 of the user's playlists without replaying the cache first, but still
		// saves the reply. getCachedUserPlaylists builds the identical URL, so it replays what
		// this method stored.
		final String bodyContent = String.format(httpBase + "playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s", qobuzAppId, getUserAuthToken());
		LogsUtil.logVerbose("MUZO-UI", "getUserPlaylists url = " + withoutAuthToken(bodyContent));
		
		 OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
	            @Override
	            public void onSuccess2(Object httpRet) {
	            	if (httpRet == null)
	            	{
	            		onError2(new Exception("err"));
	    				return;
	            	}
	            	
	            	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	            	if (response == null)
	            	{
	            		onError2(new Exception("err"));
	    				return;
	            	}
	            	
	            	String tContent = response.body;
	            	
	            	QobuzRequestBody reqBody = new QobuzRequestBody();
	            	reqBody.content = bodyContent;
	            	reqBody.bytes = tContent.getBytes();
	            	
	            	// This save feeds the cache read of getCachedUserPlaylists, since both use the
	            	// same key.
	            	LocalDBQobuzBody.getInstance().save(reqBody);
	            	
                   JSONObject json = null;
   					try
   					{
   						json = new JSONObject(tContent);
   				           List<QobuzBaseItem> listItems = null;
   				           if(!json.has("playlists") && callBack != null) 
   				           {
   				        	   callBack.onSuccess(null);
   				        	   
   				           }
   				           
			        	   json = json.getJSONObject("playlists");
			        	   
			        	   if(!json.has("items") && callBack != null)
			        	   {
				        	    callBack.onSuccess(null);
			        	   }
			        	   
			        	   // parsePlaylists(JSONArray, boolean) applies the favorites filter; with
			        	   // filterByFavorites false every playlist is kept.
			        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
			        	   if(callBack != null)
			        	   {
			        		   callBack.onSuccess(listItems);
			        	   }
   				           
   					}
   					catch (JSONException e)
   					{
   						e.printStackTrace();
   						if(callBack != null)
   				        {
   				        	callBack.onError(new Exception("json error"), 500);
   				        }
   					}
              
	            }
	            @Override
	            public void onError2(Exception e) {
	            	if(callBack != null)
	            	{
	            		// Both user-playlist loaders report transport failures with the same -1020
	            		// code, so the code alone does not say which one failed.
	            		callBack.onError(e, -1020);
	            	}
	            }
	        });		
	}

	
	/**
	 * Delivers the cached user playlists first, if any, then fetches them again from the server.
	 */
	public static void getCachedUserPlaylists(final boolean filterByFavorites, final IRequestCallBack callBack)
	{
		// Builds the same request as getUserPlaylists but replays the cached copy first. The
		// cached and parse paths call callback without null checks, so it must not be null.
		final String bodyContent = String.format(httpBase + "playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s", qobuzAppId, getUserAuthToken());
		
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			String tContent = new String(reqBody.bytes);
			
            JSONObject json = null;
			try
			{
				json = new JSONObject(tContent);
		           List<QobuzBaseItem> listItems = null;
		           if(!json.has("playlists")) 
		           {
		        	   callBack.onSuccess(null);
		        	   
		           }
		           
	        	   json = json.getJSONObject("playlists");
	        	   
	        	   if(!json.has("items"))
	        	   {
		        	    callBack.onSuccess(null);
	        	   }
	        	   
	        	   // The cached body is filtered with the same filterByFavorites flag as the fresh
	        	   // one, so both deliveries apply the same selection.
	        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
	        	   callBack.onSuccess(listItems);     				           
				}
			catch (JSONException e)
			{
				e.printStackTrace();
				callBack.onError(new Exception("json error"), 500);
			}
		}		
		
		LogsUtil.logVerbose("MUZO-UI", "getUserPlaylists url = " + withoutAuthToken(bodyContent));
		
	    OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
	        @Override
	        public void onSuccess2(Object httpRet) {
	        	if (httpRet == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	        	if (response == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	String tContent = response.body;
	        	
	        	QobuzRequestBody reqBody = new QobuzRequestBody();
	        	reqBody.content = bodyContent;
	        	reqBody.bytes = tContent.getBytes();
	        	
	        	// This save refreshes the entry that the next call reads first.
	        	LocalDBQobuzBody.getInstance().save(reqBody);
	        	
               JSONObject json = null;
				try
				{
					json = new JSONObject(tContent);
			           List<QobuzBaseItem> listItems = null;
			           if(!json.has("playlists")) 
			           {
			        	   callBack.onSuccess(null);
			        	   
			           }
			           
		        	   json = json.getJSONObject("playlists");
		        	   
		        	   if(!json.has("items"))
		        	   {
			        	    callBack.onSuccess(null);
		        	   }
		        	   
		        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
		        	   callBack.onSuccess(listItems);
		        	   			           
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}
          
	        }
	        @Override
	        public void onError2(Exception e) {
	        	if(callBack != null)
	        	{
	        		callBack.onError(e, -1020);
	        	}
	        }
	    });			
		
	}

	
    /**
     * Each element goes through parsePlaylistItem. With filterByFavorites true, an item is kept
     * only if its shareUrl appears in favoritePlaylists of the stored user, so a stored user must
     * exist in that case. With false every parsed playlist is kept. A JSON error ends the loop
     * with the items collected so far.
     */
    private static List<QobuzBaseItem> parsePlaylists(JSONArray jsonArray, final boolean filterByFavorites) {            
        if (jsonArray != null) {
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int count = jsonArray.length();
            try {
                for (int i = 0; i< count; i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                	QobuzBaseItem item = parsePlaylistItem(object);
                	// parsePlaylistItem always builds a QobuzPlaylistItem for non-null input, so
                	// the instanceof test passes for every item it returns.
                	if (item != null && item instanceof QobuzPlaylistItem) {
               			if(filterByFavorites)
               			{
               				if(QobuzSharedPreference.getInstance().getUserInfo().favoritePlaylists.contains(((QobuzPlaylistItem) item).shareUrl))
               				{
               					list.add(item);
               				}
               			}
               			else
               			{
               				list.add(item);
               			}                		
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
         
            return list;
        }
        return null;
    }

    
           /**
         * Create a playlist from an album
         *
         * @param name The playlist's name
         * @param description The playlist's description
         * @param isPublic value of is_public
         * @param isCollaborative value of is_collaborative
         * @param album_id id of the album
         * @param callBack called on response from server.
         */
        public static void createPlaylist(String name, String description, int isPublic, int isCollaborative, String album_id, final IRequestCallBack callBack) {
        // Creates a playlist through playlist/create, starting from the tracks of album_id.
        // isPublic and isCollaborative are sent as the given integers. The reply body is ignored,
        // and any HTTP success becomes onSuccess(null).
        String bodyContent = null;
           try
		{
			// The name is URL-encoded as UTF-8, so "My List" is sent as My+List.
			bodyContent = String.format(httpBase + "playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&album_id=%s&user_auth_token=%s",
				        qobuzAppId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, album_id, getUserAuthToken());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

           LogsUtil.logVerbose("MUZO-UI", "createPlaylist url = " + withoutAuthToken(bodyContent));
           
           OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
               @Override
               public void onSuccess2(Object httpRet) {
             	 if(callBack != null)
             	 {
             		callBack.onSuccess(null);
             	 }
               }
               @Override
               public void onError2(Exception e) {
               	if(callBack != null)
               	{
               		// -1021 marks a failed album-based playlist creation.
               		callBack.onError(e, -1021);
               	}
               }
           });
           
       }

       

    /**
     * Same endpoint as createPlaylist, but seeded with trackIDs, which is passed as one
     * preformatted string. Success is onSuccess(null), and failure is -1022.
     */
    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative, String trackIDs, final IRequestCallBack callBack)
    {
    	String bodyContent = null;
		try
		{
			bodyContent = String.format(httpBase + "playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d" + "&&track_ids=%s&user_auth_token=%s",
					qobuzAppId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, trackIDs, getUserAuthToken());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		LogsUtil.logVerbose("MUZO-UI", "createPlaylist url = " + withoutAuthToken(bodyContent));

		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (callBack != null)
				{
					callBack.onSuccess(null);
				}
			}

			@Override
			public void onError2(Exception e)
			{
				if (callBack != null)
				{
					callBack.onError(e, -1022);
				}
			}
		});
		
	}


	/**
	 * Add one or more tracks to a playlist.
	 * 
	 * @param playListId
	 *            id of playlist to update
	 * @param tracksIds
	 *            ids of the tracks to add to the playlist
	 */
	public static void addTracksToPlaylist(String playListId, String tracksIds, final IRequestCallBack callBack)
	{
		// Adds the tracks listed in tracksIds to playListId through playlist/addTracks. Both
		// values are formatted into the URL as given, so tracksIds must already be in the form the
		// API expects. Success is onSuccess(null), and failure is -1023.
		String bodyContent = String.format(httpBase + "playlist/addTracks?app_id=%s&playlist_id=%s&track_ids=%s&user_auth_token=%s", qobuzAppId, playListId, tracksIds, getUserAuthToken());

		LogsUtil.logVerbose("MUZO-UI", "add tracks url = " + withoutAuthToken(bodyContent));

		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (callBack != null)
				{
					callBack.onSuccess(null);
				}
			}

			@Override
			public void onError2(Exception e)
			{
				if (callBack != null)
				{
					callBack.onError(e, -1023);
				}
			}
		});
	}

    
	/**
	 * Get an artist with its albums. Cached content, if any, is delivered first,
	 * then the artist is fetched again from the server.
	 * @param artistId id of the artist
	 * @param extra optional information to append
	 */
	
	public static void getArtistAlbums(String artistId, String extra, int offset, int limit, final IRequestCallBack callBack)
	{
		// Loads one artist with the caller's extra value and pages its albums by offset and limit.
		// The artist becomes one ArtistAlbumItem whose albums list is filled from albums.items,
		// and the callback always gets a one-element list.
		final String bodyContent = String.format(httpBase + "artist/get?app_id=%s&artist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", qobuzAppId, artistId, extra, offset, limit, getUserAuthToken());
		
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			String tContent = new String(reqBody.bytes);
			
			JSONObject json;
            try
            {
				List<QobuzBaseItem> listItems = new ArrayList<QobuzBaseItem>();
                json = new JSONObject(tContent);
                QobuzBaseItem item = parseArtist(json);
                // When albums or albums.items is missing, the item is still delivered, with its
                // albums left unset.
                if(json.has("albums") && item != null)
                {
             	   json = json.getJSONObject("albums");
             	   if(json.has("items"))
             	   {
             		   ((ArtistAlbumItem)item).albums = parseArtistAlbums(json.getJSONArray("items"));
             	   }
             	   
                }
				// parseArtist returns null only for null JSON, which cannot happen here, so the
				// list always holds one artist.
				listItems.add(item);
				callBack.onSuccess(listItems);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onError(new Exception("json error"), 500);
            }			
			
		}
		
		LogsUtil.logVerbose("MUZO-UI", "seeAristsAlbums url = " + withoutAuthToken(bodyContent));
		
	    OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
	    {
	        @Override
	        public void onSuccess2(Object httpRet)
	        {
	        	if (httpRet == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	        	if (response == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	String tContent = response.body;
	        	
	        	QobuzRequestBody reqBody = new QobuzRequestBody();
	        	reqBody.content = bodyContent;
	        	reqBody.bytes = tContent.getBytes();
	        	
	        	// The fresh body is saved under the same key that includes extra, offset and
	        	// limit, so each page of albums is cached on its own.
	        	LocalDBQobuzBody.getInstance().save(reqBody);
	        	
				JSONObject json;
				try
				{
					List<QobuzBaseItem> listItems = new ArrayList<QobuzBaseItem>();
					json = new JSONObject(tContent);
					QobuzBaseItem item = parseArtist(json);
					if(json.has("albums") && item != null)
					{
						json = json.getJSONObject("albums");
						if(json.has("items"))
						{
							((ArtistAlbumItem)item).albums = parseArtistAlbums(json.getJSONArray("items"));
						}
						
					}
					listItems.add(item);
					callBack.onSuccess(listItems);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}			        	
	        }
	        
	        @Override
	        public void onError2(Exception e)
	        {
	        	if(callBack != null)
	        	{
	        		// -1024 marks a failed artist-albums fetch.
	        		callBack.onError(e, -1024);
	        	}
	        }
	    });		
	}

	
    /**
     * Returns null only for null input; otherwise an ArtistAlbumItem that stays partly filled if a
     * key fails. The counts are strings except media_count, which is an int. The biography summary
     * and content are copied from the nested biography object.
     */
    private static QobuzBaseItem parseArtist(JSONObject json)
    {
        if(json == null)
        {
            return null;
        }
        
        ArtistAlbumItem item = new ArtistAlbumItem();
        
        try
        {
			if(json.has("picture")){
                item.picture = json.getString("picture");
            }
            if(json.has("id")){
               item.id = json.getString("id");
            }
            if(json.has("albums_as_primary_composer_count")){
               item.albumsAsPrimaryComposerCount = json.getString("albums_as_primary_composer_count");
            }
            if(json.has("albums_count")){
               item.albumsCount = json.getString("albums_count");
            }
            if(json.has("albums_as_primary_artist_count")){
               item.albumsAsPrimaryArtistCount = json.getString("albums_as_primary_artist_count");
            }
            if(json.has("name")){
               item.name = json.getString("name");
            }
            // Up to five image sizes are copied, from small to mega; a missing size leaves its
            // field unset.
            if(json.has("image"))
            {
               JSONObject imageObject = json.getJSONObject("image");
               if(imageObject.has("small")){
                   item.imageSmall = imageObject.getString("small");   
               }
               if(imageObject.has("medium")){
                   item.imageMedium = imageObject.getString("medium");   
               }
               if(imageObject.has("large")){
                  item.imageLarge = imageObject.getString("large");     
               }
               if(imageObject.has("extralarge")){
                  item.imageExtraLarge = imageObject.getString("extralarge");     
               }
               if(imageObject.has("mega")){
                  item.imageMega = imageObject.getString("mega");     
               }
            }
            if(json.has("slug")){
           	  item.slug = json.getString("slug");
            }
            if(json.has("biography")){
           	 JSONObject biographyObject = json.getJSONObject("biography");
           	 if(biographyObject.has("summary")){
                 item.biographySummary = biographyObject.getString("summary");  
           	 }
           	 if(biographyObject.has("content")){
                 item.biographyContent = biographyObject.getString("content");  
           	 }
            }
            if(json.has("media_count")){
               item.mediaCount = json.getInt("media_count");
            }
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}
            
        return item;
    }

    
    /**
     * Returns null for a null array or on any JSON error, discarding the albums already parsed,
     * because the list is returned only from inside the try block.
     */
    private static List<QobuzBaseItem> parseArtistAlbums(JSONArray jsonArray)
    {
        if(jsonArray != null)
        {
            int count = jsonArray.length();                    
            try
            {
                List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
                for(int i=0; i<count; i++)
                {
               	 	QobuzBaseItem newItem = parseAlbum(jsonArray.getJSONObject(i));
               	 	if(newItem != null)
               	 	{
               	 		list.add(newItem);
               	 	}
                }
                return list;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        return null;
    }


    /**
     * Every numeric field is stored as a string here. On any JSON error the item becomes null, so
     * parseArtistAlbums skips the album instead of showing it half-filled.
     */
    private static QobuzBaseItem parseAlbum(JSONObject obj) {
        QobuzBaseItem item = new ArtistAlbumTracks();
        if (obj == null) return item;
        try {
            if (obj.has("image")) {
                JSONObject imageObj = obj.getJSONObject("image");
                if (imageObj.has("thumbnail")) ((ArtistAlbumTracks) item).imageThumbnail = imageObj.getString("thumbnail");
                if (imageObj.has("small")) ((ArtistAlbumTracks) item).imageSmall = imageObj.getString("small");
                if (imageObj.has("large")) ((ArtistAlbumTracks) item).imageLarge = imageObj.getString("large");
            }
            if (obj.has("tracks_count")) ((ArtistAlbumTracks) item).tracksCount = obj.getString("tracks_count");
            if (obj.has("artist")) {
                JSONObject artistObj = obj.getJSONObject("artist");
                if (artistObj.has("name")) ((ArtistAlbumTracks) item).artistName = artistObj.getString("name");
                if (artistObj.has("id")) ((ArtistAlbumTracks) item).artistId = artistObj.getString("id");
                if (artistObj.has("albums_count")) ((ArtistAlbumTracks) item).artistAlbumsCount = artistObj.getString("albums_count");
                if (artistObj.has("slug")) ((ArtistAlbumTracks) item).artistSlug = artistObj.getString("slug");
            }
            if (obj.has("media_count")) ((ArtistAlbumTracks) item).mediaCount = obj.getString("media_count");
            if (obj.has("released_at")) ((ArtistAlbumTracks) item).releasedAt = obj.getString("released_at");
            if (obj.has("label")) {
                JSONObject labelObj = obj.getJSONObject("label");
                if (labelObj.has("name")) ((ArtistAlbumTracks) item).labelName = labelObj.getString("name");
                if (labelObj.has("id")) ((ArtistAlbumTracks) item).labelId = labelObj.getString("id");
                if (labelObj.has("albums_count")) ((ArtistAlbumTracks) item).labelAlbumsCount = labelObj.getString("albums_count");
                if (labelObj.has("supplier_id")) ((ArtistAlbumTracks) item).labelSupplierId = labelObj.getString("supplier_id");
                if (labelObj.has("slug")) ((ArtistAlbumTracks) item).labelSlug = labelObj.getString("slug");
            }
            if (obj.has("title")) ((ArtistAlbumTracks) item).title = obj.getString("title");
            if (obj.has("duration")) ((ArtistAlbumTracks) item).duration = obj.getString("duration");
            if (obj.has("popularity")) ((ArtistAlbumTracks) item).popularity = obj.getString("popularity");
            if (obj.has("tracks_count")) ((ArtistAlbumTracks) item).tracksCount = obj.getString("tracks_count");
            if (obj.has("genre")) {
                JSONObject genreObj = obj.getJSONObject("genre");
                if (genreObj.has("name")) ((ArtistAlbumTracks) item).genreName = genreObj.getString("name");

                if (genreObj.has("id")) ((ArtistAlbumTracks) item).genreId = genreObj.getString("id");
                if (genreObj.has("color")) ((ArtistAlbumTracks) item).genreColor = genreObj.getString("color");
                if (genreObj.has("slug")) ((ArtistAlbumTracks) item).genreSlug = genreObj.getString("slug");
            }
            if (obj.has("id")) ((ArtistAlbumTracks) item).id = obj.getString("id");
            if (obj.has("qobuz_id")) ((ArtistAlbumTracks) item).qobuzId = obj.getString("qobuz_id");
            if (obj.has("streamable_at")) ((ArtistAlbumTracks) item).streamableAt = obj.getString("streamable_at");
            if (obj.has("purchasable")) ((ArtistAlbumTracks) item).purchasable = obj.getBoolean("purchasable");
            if (obj.has("streamable")) ((ArtistAlbumTracks) item).streamable = obj.getBoolean("streamable");
            if (obj.has("previewable")) ((ArtistAlbumTracks) item).previewable = obj.getBoolean("previewable");
            if (obj.has("sampleable")) ((ArtistAlbumTracks) item).sampleable = obj.getBoolean("sampleable");
            if (obj.has("downloadable")) ((ArtistAlbumTracks) item).downloadable = obj.getBoolean("downloadable");
            if (obj.has("displayable")) ((ArtistAlbumTracks) item).displayable = obj.getBoolean("displayable");
            if (obj.has("purchasable_at")) ((ArtistAlbumTracks) item).purchasableAt = obj.getString("purchasable_at");
            if (obj.has("hires")) ((ArtistAlbumTracks) item).hires = obj.getBoolean("hires");
            if (obj.has("maximum_sampling_rate")) ((ArtistAlbumTracks) item).maximumSamplingRate = obj.getString("maximum_sampling_rate");
            if (obj.has("maximum_bit_depth")) ((ArtistAlbumTracks) item).maximumBitDepth = obj.getString("maximum_bit_depth");
        }catch (JSONException e) {
            e.printStackTrace();
            item=null;
        }
        return item;
    }


    public static void getPlaylistDetail(String type, String pId, final IRequestCallBack callback) {
        // Loads one playlist with the type argument sent as extra and delivers only its tracks,
        // parsed into PlaylistDetailItem objects. dl stays null when tracks or tracks.items is
        // missing, so onSuccess(null) is possible.
        final String url=String.format(httpBase + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s", "YOUR_APP_ID", pId, type, getUserAuthToken());

        // Deliver the cached response first, then refresh it from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        // The cached copy is replayed first, as in the catalogue loaders, and its parse failures
        // report 500.
        if (body != null) {
            if (body.content!=null && body.content.length()>0) {
                String items=new String(body.bytes);
                try {
                    JSONObject itemObj = new JSONObject(items);
                    List<QobuzBaseItem> dl = null;
                    if (itemObj.has("tracks")) {
                        JSONObject trackObj=itemObj.getJSONObject("tracks");
                        if (trackObj.has("items")) {
                            dl=parseItemList(trackObj.getJSONArray("items"));
                        }
                    }
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // The regex replaces the token value, up to the next &, with ***. For example
        // "...&user_auth_token=abc123" is logged as "...&user_auth_token=***", and the rest of the
        // URL stays visible.
        LogsUtil.logVerbose("MUZO-UI", "getPlaylistDetail url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response==null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem itm=((OkHttpResponseItem)response);
                if (itm==null) {
                    onError2(new Exception("err"));
                    return;
                }

                String body=itm.body;
                QobuzRequestBody qbody = new QobuzRequestBody();
                qbody.content=url;
                qbody.bytes = body.getBytes();
                // The fresh body replaces the cached one before parsing, so the next call replays
                // this reply.
                LocalDBQobuzBody.getInstance().save(qbody);

                try {
                    JSONObject itemObj = new JSONObject(body);
                    List<QobuzBaseItem> dl = null;
                    if (itemObj.has("tracks")) {
                        JSONObject trackObj=itemObj.getJSONObject("tracks");
                        if (trackObj.has("items")) {
                            dl=parseItemList(trackObj.getJSONArray("items"));
                        }
                    }
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                // -1025 marks a failed playlist-detail fetch.
                if (callback!=null)
                    callback.onError(e, -1025);
            }
        });
    }


    /**
     * Stops at the first element that is not a JSON object and returns the tracks before it. Null
     * input gives null, and an empty array gives an empty list.
     */
    private static List<QobuzBaseItem> parseItemList(JSONArray jsonArray) {
        List<QobuzBaseItem> dl=null;
        if (jsonArray==null) return null;
        int cnt=jsonArray.length();
        dl=new ArrayList<>();
        for (int i=0; i<cnt; i++) {
            try {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                QobuzBaseItem item = parsePlaylistTrack(itemObj);
                if (item!=null) dl.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return dl;
    }


    /**
     * Flattens a playlist track, its album with the nested genre, image, artist and label, and its
     * performer into one PlaylistDetailItem. The playlist keys position, created_at and
     * playlist_track_id are kept as strings. It returns null only for null input, and a partly
     * filled item on error.
     */
    private static QobuzBaseItem parsePlaylistTrack(JSONObject obj) {
        if (obj==null) return null;
        QobuzBaseItem item=new PlaylistDetailItem();
        try {
            if (obj.has("id")) ((PlaylistDetailItem) item).id = obj.getString("id");
            if (obj.has("composer")) {
                JSONObject array=obj.getJSONObject("composer");
                if (array.has("id")) ((PlaylistDetailItem) item).composerId = array.getString("id");
                if (array.has("name")) ((PlaylistDetailItem) item).composerName = array.getString("name");
            }
            if (obj.has("title")) ((PlaylistDetailItem) item).title = obj.getString("title");
            if (obj.has("duration")) ((PlaylistDetailItem) item).duration = obj.getString("duration");
            if (obj.has("performers")) ((PlaylistDetailItem) item).performers = obj.getString("performers");
            // Album sub-fields are prefixed with album; the availability flags are booleans, while
            // the ids and counts stay strings.
            if (obj.has("album")) {
                JSONObject array=obj.getJSONObject("album");
                if (array.has("id")) ((PlaylistDetailItem) item).albumId = array.getString("id");
                if (array.has("genre")) {
                     JSONObject arr2 = array.getJSONObject("genre");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumGenreId = arr2.getString("id");
                    if (arr2.has("slug")) ((PlaylistDetailItem) item).albumGenreSlug = arr2.getString("slug");
                    if (arr2.has("color")) ((PlaylistDetailItem) item).albumGenreColor = arr2.getString("color");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumGenreName = arr2.getString("name");
                }
                if (array.has("tracks_count")) ((PlaylistDetailItem) item).albumTracksCount = array.getString("tracks_count");
                if (array.has("title")) ((PlaylistDetailItem) item).albumTitle = array.getString("title");
                if (array.has("duration")) ((PlaylistDetailItem) item).albumDuration = array.getString("duration");
                if (array.has("released_at")) ((PlaylistDetailItem) item).albumReleasedAt = array.getString("released_at");
                if (array.has("image")) {
                    JSONObject arr2 = array.getJSONObject("image");
                    if (arr2.has("small")) ((PlaylistDetailItem) item).albumImageSmall = arr2.getString("small");
                    if (arr2.has("large")) ((PlaylistDetailItem) item).albumImageLarge = arr2.getString("large");
                    if (arr2.has("thumbnail")) ((PlaylistDetailItem) item).albumImageThumbnail = arr2.getString("thumbnail");
                }
                if (array.has("artist")) {
                    JSONObject arr2 = array.getJSONObject("artist");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumArtistId = arr2.getString("id");
                    if (arr2.has("albums_count")) ((PlaylistDetailItem) item).albumArtistAlbumsCount = arr2.getString("albums_count");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumArtistName = arr2.getString("name");
                }
                if (array.has("label")) {
                    JSONObject arr2 = array.getJSONObject("label");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumLabelId = arr2.getString("id");
                    if (arr2.has("supplier_id")) ((PlaylistDetailItem) item).albumLabelSupplierId = arr2.getString("supplier_id");
                    if (arr2.has("albums_count")) ((PlaylistDetailItem) item).albumLabelAlbumsCount = arr2.getString("albums_count");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumLabelName = arr2.getString("name");
                }
                if (array.has("qobuz_id")) ((PlaylistDetailItem) item).albumQobuzId = array.getString("qobuz_id");
                if (array.has("popularity")) ((PlaylistDetailItem) item).albumPopularity = array.getString("popularity");
                if (array.has("purchasable")) ((PlaylistDetailItem) item).albumPurchasable = array.getBoolean("purchasable");
                if (array.has("streamable")) ((PlaylistDetailItem) item).albumStreamable = array.getBoolean("streamable");
                if (array.has("previewable")) ((PlaylistDetailItem) item).albumPreviewable = array.getBoolean("previewable");
                if (array.has("sampleable")) ((PlaylistDetailItem) item).albumSampleable = array.getBoolean("sampleable");
                if (array.has("downloadable")) ((PlaylistDetailItem) item).albumDownloadable = array.getBoolean("downloadable");
                if (array.has("displayable")) ((PlaylistDetailItem) item).albumDisplayable = array.getBoolean("displayable");
                if (array.has("purchasable_at")) ((PlaylistDetailItem) item).albumPurchasableAt = array.getString("purchasable_at");
                if (array.has("streamable_at")) ((PlaylistDetailItem) item).albumStreamableAt = array.getString("streamable_at");
                if (array.has("maximum_sampling_rate")) ((PlaylistDetailItem) item).albumMaximumSamplingRate = array.getString("maximum_sampling_rate");
                if (array.has("maximum_bit_depth")) ((PlaylistDetailItem) item).albumMaximumBitDepth = array.getString("maximum_bit_depth");
                if (array.has("hires")) ((PlaylistDetailItem) item).albumHires = array.getBoolean("hires");
            }
            if (obj.has("performer")) {
                JSONObject array=obj.getJSONObject("performer");
                if (array.has("id")) ((PlaylistDetailItem) item).performerId = array.getString("id");
                if (array.has("name")) ((PlaylistDetailItem) item).performerName = array.getString("name");
            }
            if (obj.has("copyright")) ((PlaylistDetailItem) item).copyright = obj.getString("copyright");
            if (obj.has("media_number")) ((PlaylistDetailItem) item).mediaNumber = obj.getString("media_number");
            if (obj.has("track_number")) ((PlaylistDetailItem) item).trackNumber = obj.getString("track_number");
            if (obj.has("version")) ((PlaylistDetailItem) item).version = obj.getString("version");
            if (obj.has("purchasable")) ((PlaylistDetailItem) item).purchasable = obj.getBoolean("purchasable");
            if (obj.has("streamable")) ((PlaylistDetailItem) item).streamable = obj.getBoolean("streamable");
            if (obj.has("previewable")) ((PlaylistDetailItem) item).previewable = obj.getBoolean("previewable");
            if (obj.has("sampleable")) ((PlaylistDetailItem) item).sampleable = obj.getBoolean("sampleable");
            if (obj.has("downloadable")) ((PlaylistDetailItem) item).downloadable = obj.getBoolean("downloadable");
            if (obj.has("displayable")) ((PlaylistDetailItem) item).displayable = obj.getBoolean("displayable");
            if (obj.has("purchasable_at")) ((PlaylistDetailItem) item).purchasableAt = obj.getString("purchasable_at");
            if (obj.has("streamable_at")) ((PlaylistDetailItem) item).streamableAt = obj.getString("streamable_at");
            if (obj.has("maximum_sampling_rate")) ((PlaylistDetailItem) item).maximumSamplingRate = obj.getString("maximum_sampling_rate");
            if (obj.has("maximum_bit_depth")) ((PlaylistDetailItem) item).maximumBitDepth = obj.getString("maximum_bit_depth");
            if (obj.has("hires")) ((PlaylistDetailItem) item).hires = obj.getBoolean("hires");
            if (obj.has("position")) ((PlaylistDetailItem) item).position = obj.getString("position");
            if (obj.has("created_at")) ((PlaylistDetailItem) item).createdAt = obj.getString("created_at");
            if (obj.has("playlist_track_id")) ((PlaylistDetailItem) item).playlistTrackId = obj.getString("playlist_track_id");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * Subscribes the user to playlist pId. The reply is ignored: success is onSuccess(null), and
     * failure is -1026.
     */
    public static void subscribePlaylist(String pId, final IRequestCallBack callback) {
        String url=String.format(httpBase + "playlist/subscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", "YOUR_APP_ID", pId, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "Subscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (callback!=null) callback.onSuccess(null);
            }

            @Override
            public void onError2(Exception e) {
                if (callback!=null) callback.onError(e, -1026);
            }
        });
    }


    /**
     * The counterpart of subscribePlaylist, sent to playlist/unsubscribe. Success is
     * onSuccess(null), and failure is -1027.
     */
    public static void unsubscribePlaylist(String pId, final IRequestCallBack callback) {
        String url=String.format(httpBase + "playlist/unsubscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", "YOUR_APP_ID", pId, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "Unsubscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (callback!=null) callback.onSuccess(null);
            }

            @Override
            public void onError2(Exception e) {
                if (callback!=null) callback.onError(e, -1027);
            }
        });

    }


    public static void searchPurchases(final IRequestCallBack callback) {
        // Loads the user's purchases and wraps them in one QobuzPurchasesItem that holds album and
        // track lists. A JSON failure in the cached or the network path is only printed, so the
        // callback is not called for it. callback must not be null in those paths.
        final String url=String.format(httpBase + "purchase/getUserPurchases?app_id=%s&user_auth_token=%s", "YOUR_APP_ID", getUserAuthToken());

        // Deliver the cached response first, then refresh it from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content!=null && body.content.length()>0) {
                String items=new String(body.bytes);
                try {
                    JSONObject itemObj = new JSONObject(items);
                    List<QobuzBaseItem> dl = new ArrayList<>();
                    // If parsePurchases returns null, which happens when a section is not an
                    // object, an empty list is delivered.
                    QobuzBaseItem itm=parsePurchases(itemObj);
                    if (itm!=null) dl.add(itm);
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        LogsUtil.logVerbose("MUZO-UI", "searchPurchases url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response==null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem itm=((OkHttpResponseItem)response);
                if (itm==null) {
                    onError2(new Exception("err"));
                    return;
                }

                String body=itm.body;
                QobuzRequestBody qbody = new QobuzRequestBody();
                qbody.content=url;
                qbody.bytes = body.getBytes();
                // The fresh purchases body replaces the cached copy before parsing.
                LocalDBQobuzBody.getInstance().save(qbody);
                try {
                    JSONObject itemObj = new JSONObject(body);
                    List<QobuzBaseItem> dl = new ArrayList<>();
                    QobuzBaseItem itm2=parsePurchases(itemObj);
                    if (itm2!=null) dl.add(itm2);
                    callback.onSuccess(dl);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError2(Exception e) {
                // -1028 marks a failed purchases fetch.
                if (callback!=null) callback.onError(e, -1028);
            }
        });
    }


    /**
     * albums and tracks are read through the purchase helpers that take a JSONObject, and either
     * list stays unset when its key is absent. A section that is not an object makes the whole
     * result null.
     */
    private static QobuzBaseItem parsePurchases(JSONObject obj) {
        if (obj==null) return null;

        QobuzPurchasesItem item=new QobuzPurchasesItem();
        try {
            if (obj.has("albums")) {
                // parseAlbumList2 returns null when any album fails, so item.albums can be null
                // even when the key is present.
                item.albums = parseAlbumList2(obj.getJSONObject("albums"));
            }

            if (obj.has("tracks")) {
                item.tracks=parseTrackList(obj.getJSONObject("tracks"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item=null;
        }
        return item;
    }


    /**
     * app_id used by deletePlaylist and updatePlaylist.
     */
    private static final String DEFAULT_APP_ID = "YOUR_QOBUZ_APP_ID";

    /**
     * Log tag for deletePlaylist and updatePlaylist; the other calls pass the same text literally.
     */
    private static final String TAG = "MUZO-UI";


    /**
     * 删除歌单
     *
     * @param playlistId 歌单Id
     * @param listener   回调
     */
    public static void deletePlaylist(String playlistId, final IRequestCallBack listener) {
        // https://www.qobuz.com/api.json/0.2/playlist/delete?app_id=****&playlist_id=****&user_auth_token=****
        String url = String.format(httpBase + "playlist/delete?app_id=%s&playlist_id=%s&user_auth_token=%s",
                DEFAULT_APP_ID, encodeParam(playlistId), getUserAuthToken());

        // the auth token is kept out of the log
        LogsUtil.log(TAG, "delPlaylist url = " + url.substring(0, url.indexOf("&user_auth_token=")));
        // playlistId goes through encodeParam, so special characters cannot change the query. The
        // reply is ignored: success becomes onSuccess(null), and failure -1029.
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (listener != null) {
                    listener.onError(e, -1029);
                }
            }
        });
    }


    /**
     * 修改歌单名称
     *
     * @param playlistId
     * @param name
     * @param isPublic
     * @param listener
     */
    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, final IRequestCallBack listener) {
        // https://www.qobuz.com/api.json/0.2/playlist/update?app_id=******&playlist_id=******&name=******&is_public=1&is_collaborative=1&user_auth_token=******#
        int publicFlag = isPublic ? 1 : 0;
        // The booleans become 1 or 0, so isPublic true and isCollaborative false give
        // is_public=1&is_collaborative=0.
        int collaborativeFlag = isCollaborative ? 1 : 0;

        // Both the id and the name are URL-encoded, so a name "Road Trip" is sent as Road+Trip.
        // The flags are boxed for %d.
        String url = String.format(httpBase + "playlist/update?app_id=%s&playlist_id=%s&name=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s",
                DEFAULT_APP_ID, encodeParam(playlistId), encodeParam(name), Integer.valueOf(publicFlag), Integer.valueOf(collaborativeFlag), getUserAuthToken());

        // the auth token is kept out of the log
        LogsUtil.log(TAG, "updatePlaylistName url = " + url.substring(0, url.indexOf("&user_auth_token=")));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (listener != null) {
                    // -1030 marks a failed playlist update. Success always delivers null.
                    listener.onError(e, -1030);
                }
            }
        });
    }



    /**
     * URL-encodes as UTF-8 after String.valueOf, so null becomes the four-letter text "null" and
     * "a&b" becomes a%26b. Every Java platform must support UTF-8, so the raw fallback is not
     * expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }


    /**
     * Purchase variant. It returns null when items is absent or any element fails, because the
     * collected list is published only after the loop. Otherwise it returns a list of
     * QobuzPurchasesAlbumItem.
     */
    private static List<QobuzBaseItem> parseAlbumList2(JSONObject jsonObj) {
        List<QobuzBaseItem> list = null;
        QobuzBaseItem album = null;
        if (jsonObj != null && jsonObj.has("items")) {
            try {
                JSONArray array = jsonObj.getJSONArray("items");
                if (array != null) {
                    List<QobuzBaseItem> items = new ArrayList<>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        album = parseAlbumItem(array.getJSONObject(i));
                        if (album != null) {
                            items.add(album);
                        }
                    }
                    list = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Java picks this overload for a JSONObject argument. It reads items and builds
     * QobuzPurchasesTrackItem entries. It returns null when items is absent or any element throws,
     * since the list is assigned only after the loop.
     */
    private static List<QobuzBaseItem> parseTrackList(JSONObject jsonObj) {
        List<QobuzBaseItem> list = null;
        QobuzBaseItem track = null;
        if (jsonObj != null && jsonObj.has("items")) {
            try {
                JSONArray array = jsonObj.getJSONArray("items");
                if (array != null) {
                    List<QobuzBaseItem> items = new ArrayList<>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        track = parseTrackItem(array.getJSONObject(i));
                        if (track != null) {
                            items.add(track);
                        }
                    }
                    list = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Builds a QobuzPurchasesAlbumItem with the catalogue fields plus purchase data: purchased_at,
     * order_id, order_line_id and hires_purchased. Articles reuse parseArticle. It returns null
     * only for null input; an error part way through returns the fields read so far.
     */
    private static QobuzBaseItem parseAlbumItem(JSONObject jsonObj) {
        QobuzBaseItem album = null;
        JSONObject tmp;
        if (jsonObj != null) {
            try {
                album = new QobuzPurchasesAlbumItem();
                if (jsonObj.has("tracks_count")) {
                    ((QobuzPurchasesAlbumItem) album).tracksCount = jsonObj.getString("tracks_count");
                }
                if (jsonObj.has("genre")) {
                    tmp = jsonObj.getJSONObject("genre");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).genreId = tmp.getString("id");
                    }
                    if (tmp.has("color")) {
                        ((QobuzPurchasesAlbumItem) album).genreColor = tmp.getString("color");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).genreName = tmp.getString("name");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).genreSlug = tmp.getString("slug");
                    }
                }
                // Articles that parseArticle cannot read come back null and are skipped. A
                // non-object entry throws and ends the album's parsing.
                if (jsonObj.has("articles")) {
                    JSONArray array = jsonObj.getJSONArray("articles");
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            SearchArticlesItem item = parseArticle(array.getJSONObject(i));
                            if (item != null) {
                                ((QobuzPurchasesAlbumItem) album).articles.add(item);
                            }
                        }
                    }
                }
                if (jsonObj.has("image")) {
                    tmp = jsonObj.getJSONObject("image");
                    if (tmp.has("thumbnail")) {
                        ((QobuzPurchasesAlbumItem) album).imageThumbnail = tmp.getString("thumbnail");
                    }
                    if (tmp.has("small")) {
                        ((QobuzPurchasesAlbumItem) album).imageSmall = tmp.getString("small");
                    }
                    if (tmp.has("large")) {
                        ((QobuzPurchasesAlbumItem) album).imageLarge = tmp.getString("large");
                    }
                }
                if (jsonObj.has("media_count")) {
                    ((QobuzPurchasesAlbumItem) album).mediaCount = jsonObj.getString("media_count");
                }
                if (jsonObj.has("label")) {
                    tmp = jsonObj.getJSONObject("label");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).labelId = tmp.getString("id");
                    }
                    if (tmp.has("supplier_id")) {
                        ((QobuzPurchasesAlbumItem) album).labelSupplierId = tmp.getString("supplier_id");
                    }
                    if (tmp.has("albums_count")) {
                        ((QobuzPurchasesAlbumItem) album).labelAlbumsCount = tmp.getString("albums_count");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).labelName = tmp.getString("name");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).labelSlug = tmp.getString("slug");
                    }
                }
                if (jsonObj.has("id")) {
                    ((QobuzPurchasesAlbumItem) album).id = jsonObj.getString("id");
                }
                if (jsonObj.has("duration")) {
                    ((QobuzPurchasesAlbumItem) album).duration = jsonObj.getString("duration");
                }
                if (jsonObj.has("released_at")) {
                    ((QobuzPurchasesAlbumItem) album).releasedAt = jsonObj.getString("released_at");
                }
                if (jsonObj.has("title")) {
                    ((QobuzPurchasesAlbumItem) album).title = jsonObj.getString("title");
                }
                // The artist's picture and image are copied as strings next to its id, count, name
                // and slug.
                if (jsonObj.has("artist")) {
                    tmp = jsonObj.getJSONObject("artist");
                    if (tmp.has("picture")) {
                        ((QobuzPurchasesAlbumItem) album).artistPicture = tmp.getString("picture");
                    }
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).artistId = tmp.getString("id");
                    }
                    if (tmp.has("albums_count")) {
                        ((QobuzPurchasesAlbumItem) album).artistAlbumsCount = tmp.getString("albums_count");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).artistName = tmp.getString("name");
                    }
                    if (tmp.has("image")) {
                        ((QobuzPurchasesAlbumItem) album).artistImage = tmp.getString("image");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).artistSlug = tmp.getString("slug");
                    }
                }
                if (jsonObj.has("qobuz_id")) {
                    ((QobuzPurchasesAlbumItem) album).qobuzId = jsonObj.getString("qobuz_id");
                }
                if (jsonObj.has("popularity")) {
                    ((QobuzPurchasesAlbumItem) album).popularity = jsonObj.getString("popularity");
                }
                if (jsonObj.has("purchasable")) {
                    ((QobuzPurchasesAlbumItem) album).purchasable = jsonObj.getBoolean("purchasable");
                }
                if (jsonObj.has("streamable")) {
                    ((QobuzPurchasesAlbumItem) album).streamable = jsonObj.getBoolean("streamable");
                }
                if (jsonObj.has("previewable")) {
                    ((QobuzPurchasesAlbumItem) album).previewable = jsonObj.getBoolean("previewable");
                }
                if (jsonObj.has("sampleable")) {
                    ((QobuzPurchasesAlbumItem) album).sampleable = jsonObj.getBoolean("sampleable");
                }
                if (jsonObj.has("downloadable")) {
                    ((QobuzPurchasesAlbumItem) album).downloadable = jsonObj.getBoolean("downloadable");
                }
                if (jsonObj.has("displayable")) {
                    ((QobuzPurchasesAlbumItem) album).displayable = jsonObj.getBoolean("displayable");
                }
                if (jsonObj.has("purchasable_at")) {
                    ((QobuzPurchasesAlbumItem) album).purchasableAt = jsonObj.getString("purchasable_at");
                }
                if (jsonObj.has("streamable_at")) {
                    ((QobuzPurchasesAlbumItem) album).streamableAt = jsonObj.getString("streamable_at");
                }
                if (jsonObj.has("maximum_sampling_rate")) {
                    ((QobuzPurchasesAlbumItem) album).maximumSamplingRate = jsonObj.getString("maximum_sampling_rate");
                }
                if (jsonObj.has("maximum_bit_depth")) {
                    ((QobuzPurchasesAlbumItem) album).maximumBitDepth = jsonObj.getString("maximum_bit_depth");
                }
                if (jsonObj.has("hires")) {
                    ((QobuzPurchasesAlbumItem) album).hires = jsonObj.getBoolean("hires");
                }
                // The purchase-specific keys are read last, so a failure on an earlier catalogue
                // key leaves them unset.
                if (jsonObj.has("purchased_at")) {
                    ((QobuzPurchasesAlbumItem) album).purchasedAt = jsonObj.getString("purchased_at");
                }
                if (jsonObj.has("order_id")) {
                    ((QobuzPurchasesAlbumItem) album).orderId = jsonObj.getString("order_id");
                }
                if (jsonObj.has("order_line_id")) {
                    ((QobuzPurchasesAlbumItem) album).orderLineId = jsonObj.getString("order_line_id");
                }
                if (jsonObj.has("hires_purchased")) {
                    ((QobuzPurchasesAlbumItem) album).hiresPurchased = jsonObj.getBoolean("hires_purchased");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return album;
    }


    /**
     * Builds a QobuzPurchasesTrackItem. The nested album, with its genre, image, label and artist,
     * is flattened with an album prefix, followed by the performer, the availability flags and the
     * purchase keys, including type. It returns null only for null input; on error the fields read
     * so far are kept.
     */
    private static QobuzBaseItem parseTrackItem(JSONObject jsonObj) {
        QobuzBaseItem track = null;
        JSONObject tmp;
        if (jsonObj != null) {
            try {
                track = new QobuzPurchasesTrackItem();
                if (jsonObj.has("id")) {
                    ((QobuzPurchasesTrackItem) track).id = jsonObj.getString("id");
                }
                if (jsonObj.has("composer")) {
                    tmp = jsonObj.getJSONObject("composer");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).composerId = tmp.getString("id");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesTrackItem) track).composerName = tmp.getString("name");
                    }
                }
                if (jsonObj.has("performers")) {
                    ((QobuzPurchasesTrackItem) track).performers = jsonObj.getString("performers");
                }
                if (jsonObj.has("duration")) {
                    ((QobuzPurchasesTrackItem) track).duration = jsonObj.getString("duration");
                }
                if (jsonObj.has("title")) {
                    ((QobuzPurchasesTrackItem) track).title = jsonObj.getString("title");
                }

                // Album data repeats the catalogue album keys, all as strings or booleans, so a
                // purchased track carries enough to show its album without another request.
                if (jsonObj.has("album")) {
                    tmp = jsonObj.getJSONObject("album");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).albumId = tmp.getString("id");
                    }
                    if (tmp.has("genre")) {
                        JSONObject tmp2 = tmp.getJSONObject("genre");
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreId = tmp2.getString("id");
                        }
                        if (tmp2.has("color")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreColor = tmp2.getString("color");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreName = tmp2.getString("name");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("tracks_count")) {
                        ((QobuzPurchasesTrackItem) track).albumTracksCount = tmp.getString("tracks_count");
                    }
                    if (tmp.has("duration")) {
                        ((QobuzPurchasesTrackItem) track).albumDuration = tmp.getString("duration");
                    }
                    if (tmp.has("released_at")) {
                        ((QobuzPurchasesTrackItem) track).albumReleasedAt = tmp.getString("released_at");
                    }
                    if (tmp.has("title")) {
                        ((QobuzPurchasesTrackItem) track).albumTitle = tmp.getString("title");
                    }
                    if (tmp.has("image")) {
                        JSONObject tmp2 = tmp.getJSONObject("image");
                        if (tmp2.has("thumbnail")) {
                            ((QobuzPurchasesTrackItem) track).albumImageThumbnail = tmp2.getString("thumbnail");
                        }
                        if (tmp2.has("small")) {
                            ((QobuzPurchasesTrackItem) track).albumImageSmall = tmp2.getString("small");
                        }
                        if (tmp2.has("large")) {
                            ((QobuzPurchasesTrackItem) track).albumImageLarge = tmp2.getString("large");
                        }
                    }
                    if (tmp.has("media_count")) {
                        ((QobuzPurchasesTrackItem) track).albumMediaCount = tmp.getString("media_count");
                    }
                    if (tmp.has("label")) {
                        JSONObject tmp2 = tmp.getJSONObject("label");
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelId = tmp2.getString("id");
                        }
                        if (tmp2.has("supplier_id")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelSupplierId = tmp2.getString("supplier_id");
                        }
                        if (tmp2.has("albums_count")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelAlbumsCount = tmp2.getString("albums_count");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelName = tmp2.getString("name");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("artist")) {
                        JSONObject tmp2 = tmp.getJSONObject("artist");
                        if (tmp2.has("picture")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistPicture = tmp2.getString("picture");
                        }
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistId = tmp2.getString("id");
                        }
                        if (tmp2.has("albums_count")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistAlbumsCount = tmp2.getString("albums_count");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistName = tmp2.getString("name");
                        }
                        if (tmp2.has("image")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistImage = tmp2.getString("image");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("qobuz_id")) {
                        ((QobuzPurchasesTrackItem) track).albumQobuzId = tmp.getString("qobuz_id");
                    }
                    if (tmp.has("popularity")) {
                        ((QobuzPurchasesTrackItem) track).albumPopularity = tmp.getString("popularity");
                    }
                    if (tmp.has("purchasable")) {
                        ((QobuzPurchasesTrackItem) track).albumPurchasable = tmp.getBoolean("purchasable");
                    }
                    if (tmp.has("streamable")) {
                        ((QobuzPurchasesTrackItem) track).albumStreamable = tmp.getBoolean("streamable");
                    }
                    if (tmp.has("previewable")) {
                        ((QobuzPurchasesTrackItem) track).albumPreviewable = tmp.getBoolean("previewable");
                    }
                    if (tmp.has("sampleable")) {
                        ((QobuzPurchasesTrackItem) track).albumSampleable = tmp.getBoolean("sampleable");
                    }
                    if (tmp.has("downloadable")) {
                        ((QobuzPurchasesTrackItem) track).albumDownloadable = tmp.getBoolean("downloadable");
                    }
                    if (tmp.has("displayable")) {
                        ((QobuzPurchasesTrackItem) track).albumDisplayable = tmp.getBoolean("displayable");
                    }
                    if (tmp.has("purchasable_at")) {
                        ((QobuzPurchasesTrackItem) track).albumPurchasableAt = tmp.getString("purchasable_at");
                    }
                    if (tmp.has("streamable_at")) {
                        ((QobuzPurchasesTrackItem) track).albumStreamableAt = tmp.getString("streamable_at");
                    }
                    if (tmp.has("maximum_sampling_rate")) {
                        ((QobuzPurchasesTrackItem) track).albumMaximumSamplingRate = tmp.getString("maximum_sampling_rate");
                    }
                    if (tmp.has("maximum_bit_depth")) {
                        ((QobuzPurchasesTrackItem) track).albumMaximumBitDepth = tmp.getString("maximum_bit_depth");
                    }
                    if (tmp.has("hires")) {
                        ((QobuzPurchasesTrackItem) track).albumHires = tmp.getBoolean("hires");
                    }
                }

                if (jsonObj.has("performer")) {
                    tmp = jsonObj.getJSONObject("performer");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).performerId = tmp.getString("id");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesTrackItem) track).performerName = tmp.getString("name");
                    }
                }
                if (jsonObj.has("copyright")) {
                    ((QobuzPurchasesTrackItem) track).copyright = jsonObj.getString("copyright");
                }
                if (jsonObj.has("media_number")) {
                    ((QobuzPurchasesTrackItem) track).mediaNumber = jsonObj.getString("media_number");
                }
                if (jsonObj.has("track_number")) {
                    ((QobuzPurchasesTrackItem) track).trackNumber = jsonObj.getString("track_number");
                }
                if (jsonObj.has("version")) {
                    ((QobuzPurchasesTrackItem) track).version = jsonObj.getString("version");
                }
                if (jsonObj.has("purchasable")) {
                    ((QobuzPurchasesTrackItem) track).purchasable = jsonObj.getBoolean("purchasable");
                }
                if (jsonObj.has("streamable")) {
                    ((QobuzPurchasesTrackItem) track).streamable = jsonObj.getBoolean("streamable");
                }
                if (jsonObj.has("previewable")) {
                    ((QobuzPurchasesTrackItem) track).previewable = jsonObj.getBoolean("previewable");
                }
                if (jsonObj.has("sampleable")) {
                    ((QobuzPurchasesTrackItem) track).sampleable = jsonObj.getBoolean("sampleable");
                }
                if (jsonObj.has("downloadable")) {
                    ((QobuzPurchasesTrackItem) track).downloadable = jsonObj.getBoolean("downloadable");
                }
                if (jsonObj.has("displayable")) {
                    ((QobuzPurchasesTrackItem) track).displayable = jsonObj.getBoolean("displayable");
                }
                if (jsonObj.has("purchasable_at")) {
                    ((QobuzPurchasesTrackItem) track).purchasableAt = jsonObj.getString("purchasable_at");
                }
                if (jsonObj.has("streamable_at")) {
                    ((QobuzPurchasesTrackItem) track).streamableAt = jsonObj.getString("streamable_at");
                }
                if (jsonObj.has("maximum_sampling_rate")) {
                    ((QobuzPurchasesTrackItem) track).maximumSamplingRate = jsonObj.getString("maximum_sampling_rate");
                }
                if (jsonObj.has("maximum_bit_depth")) {
                    ((QobuzPurchasesTrackItem) track).maximumBitDepth = jsonObj.getString("maximum_bit_depth");
                }
                if (jsonObj.has("hires")) {
                    ((QobuzPurchasesTrackItem) track).hires = jsonObj.getBoolean("hires");
                }
                if (jsonObj.has("purchased_at")) {
                    ((QobuzPurchasesTrackItem) track).purchasedAt = jsonObj.getString("purchased_at");
                }
                if (jsonObj.has("order_id")) {
                    ((QobuzPurchasesTrackItem) track).orderId = jsonObj.getString("order_id");
                }
                if (jsonObj.has("order_line_id")) {
                    ((QobuzPurchasesTrackItem) track).orderLineId = jsonObj.getString("order_line_id");
                }
                // type is read only for purchased tracks; the album purchase item has no such
                // field.
                if (jsonObj.has("type")) {
                    ((QobuzPurchasesTrackItem) track).type = jsonObj.getString("type");
                }
                if (jsonObj.has("hires_purchased")) {
                    ((QobuzPurchasesTrackItem) track).hiresPurchased = jsonObj.getBoolean("hires_purchased");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return track;
    }
}
