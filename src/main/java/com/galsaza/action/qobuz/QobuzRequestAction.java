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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that talk to the Qobuz web API over HTTP and to the playback device over DLNA.
 * All results come back through listener callbacks, never as return values.
 */
public class QobuzRequestAction {
    public interface IRequestCallBack {
        void onSuccess(List<QobuzBaseItem> items);

        void onError(Throwable ex, int errID);
    }

    public interface IGetUserInfoListener {
        void onSuccess(QobuzGetUserInfoItem userInfoItem);

        void onError(Throwable exception);
    }

    private static List<OkHttpUtils.Param> getCommonParams() {
        return OkHttpDataUtil.getDefaultHeaders();
    }

    /**
     * Never returns null. It returns an empty string when no user is stored or the stored user has
     * no token, so the URL then ends in "user_auth_token=" with no value.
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
     * The login is sent to the device through the DLNA queue update call, and the reply is parsed
     * as user info.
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
                    if (listener != null) {
                        // If the map has no "Result" entry, calling toString on null throws a
                        // NullPointerException inside the DLNA callback.
                        QobuzGetUserInfoItem item = parseUserInfo(result.get("Result").toString());
                        listener.onSuccess(item);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        // The device's error is dropped, and callers only get this fixed message.
                        listener.onError(new Exception("User Login Failed."));
                    }
                }
            });
        }
    }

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
                        // Logout replies are read only for "msg", so every other field of the
                        // returned item keeps its default.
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

    private static QobuzGetUserInfoItem parseMessage(String resultstr) {
        QobuzGetUserInfoItem val = new QobuzGetUserInfoItem();
        try {
            JSONObject json = new JSONObject(resultstr);
            if (json.has("msg")) {
                val.msg = json.getString("msg");
            } else {
                // Unlike parseUserInfo, a missing "msg" becomes an empty string here.
                val.msg = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gives null, and that null is passed to onSuccess.
            val = null;
        }

        return val;
    }

    /**
     * The provider is passed in rather than taken from the application, so a null provider is
     * reported to the listener.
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
                        // Only the message of the device error is kept. Its type and stack trace
                        // are not passed on.
                        listener.onError(new Exception(error.getMessage()));
                    }
                }
            });
        }
    }

    private static QobuzGetUserInfoItem parseUserInfo(String resultstr) {
        QobuzGetUserInfoItem val = new QobuzGetUserInfoItem();
        try {
            JSONObject json = new JSONObject(resultstr);
            if (json.has("msg")) {
                val.msg = json.getString("msg");
            } else {
                // A missing "msg" gets a non-empty marker so it does not match either early-return
                // message, and the user fields are still parsed.
                val.msg = "Auto_Define";
            }

            // For these two messages, only msg is filled in. The user fields and the auth token
            // stay at their defaults, so the caller has to check msg before reading them.
            if ((val.msg != null) && (val.msg.equals("not login") || val.msg.equals("action timeout"))) {
                return val;
            }

            if (json.has("user")) {
                JSONObject subJson = json.getJSONObject("user");
                if (subJson != null) {
                    if (subJson.has("id")) {
                        // Each field is copied only when its key is present. Absent keys leave the
                        // item's default value in place.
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

            // The token sits at the top level of the result, next to "user", not inside it.
            if (json.has("user_auth_token")) {
                val.userAuthToken = json.getString("user_auth_token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gives null, and that null is passed to the listener's onSuccess.
            // Listeners must accept a null item.
            val = null;
        }

        return val;
    }

    // get all genres
    public static void getAllGenres(final IRequestCallBack callback) {
        String url = String.format("https://www.qobuz.com/api.json/0.2/genre/list?app_id=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        // The cached body stored under this exact URL is delivered before the network request
        // starts, so the callback can run twice: once from the local copy and once when the server
        // answers. The lookup key is the full URL, so any change to the token or query text gives
        // a different key.
        if (oldBody != null) {
            // The check is on the stored URL, but the bytes are what gets parsed. A record with a
            // URL and no body still reaches JSON parsing and ends in the 500 error.
            if (oldBody.content != null && oldBody.content.length() > 0) {
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // When the body has no "genres" object, neither onSuccess nor onError runs for
                    // this path.
                    if (rootJSON.has("genres")) {
                        JSONObject genres_json = rootJSON.getJSONObject("genres");
                        // parse JSON
                        List<QobuzBaseItem> val = parseGenres(genres_json);
                        // The callback is used here without a null check, unlike in onError2.
                        // Passing a null callback gives a NullPointerException once data arrives.
                        callback.onSuccess(val);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code 500 marks unreadable JSON, whether it came from the cache or from the
                    // network.
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // the query string carries the auth token, so it is left out of the log
        LogsUtil.logVerbose("MUZO-UI", "searchAllGenres url = " + url.split("\\?")[0]);
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    // Routing through onError2 gives empty responses the same error code as
                    // transport failures.
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem bean = (OkHttpResponseItem) obj;
                if (bean == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // update local db
                String bodyStr = bean.body;
                QobuzRequestBody requestBody = new QobuzRequestBody();
                // The body is saved before it is parsed. A response that fails to parse is still
                // cached and will fail again from the cache on the next call with the same URL.
                requestBody.content = url;
                requestBody.bytes = bodyStr.getBytes();
                LocalDBQobuzBody.getInstance().save(requestBody);

                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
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
                    // Each request has its own transport error code: -1000 for genres, -1001 for
                    // new releases and -1002 for editor picks.
                    callback.onError(e, -1000);
                }
            }
        });
    }

    /**
     * Returns null when json is null or has no "items", but an empty list when "items" is an empty
     * array. A JSON error part way through returns the genres parsed so far.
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
                    // Entries that parse to null are skipped, so the list can be shorter than the
                    // array.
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
        String parms = QobuzSharedPreference.getInstance().getGenreIds();
        // The genre ids are put into the query as stored, with no encoding, so they must already
        // be valid in a URL.
        String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=new-releases&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, parms.toString(), getUserAuthToken());

        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        if (oldBody != null) {
            if (oldBody.content != null && oldBody.content.length() > 0) {
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    // parse JSON
                    List<QobuzBaseItem> val = parseAlbums2(rootJSON);
                    // The cached result is passed on even when the body has no albums, so
                    // onSuccess can get an empty list.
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
                requestBody.content = url;
                requestBody.bytes = bodyStr.getBytes();
                LocalDBQobuzBody.getInstance().save(requestBody);

                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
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
                    // This is the transport error code for new releases.
                    callback.onError(e, -1001);
                }
            }
        });
    }

    /**
     * Always returns a non-null list. A JSON error stops the loop and keeps the albums parsed
     * before it.
     */
    private static List<QobuzBaseItem> parseAlbums2(JSONObject rootJSON) {
        List<QobuzBaseItem> array = new ArrayList<QobuzBaseItem>();
        if (rootJSON == null)
            return array;

        try {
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

    private static QobuzBaseItem parseAlbumItem2(JSONObject json) {
        // The item is created as QobuzNewReleasesItem, so every cast below holds. A null json
        // gives an empty item instead of null.
        QobuzBaseItem val = new QobuzNewReleasesItem();
        if (json == null) {
            return val;
        }

        // One bad field stops parsing, but the item is still returned with the fields read so far.
        // The caller cannot tell that it is incomplete.
        try {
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

            if (json.has("released_at")) {
                ((QobuzNewReleasesItem) val).releasedAt = json.getString("released_at");
            }

            if (json.has("title")) {
                ((QobuzNewReleasesItem) val).title = json.getString("title");
            }

            if (json.has("qobuz_id")) {
                ((QobuzNewReleasesItem) val).qobuzId = json.getLong("qobuz_id");
            }

            if (json.has("duration")) {
                ((QobuzNewReleasesItem) val).duration = json.getLong("duration");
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
                if (sub.has("path")) {
                    JSONArray arr = sub.getJSONArray("path");
                    if (arr != null) {
                        int count = arr.length();
                        for (int i = 0; i < count; i++) {
                            // Path ids are appended in array order. A non-integer entry stops the
                            // loop and the rest of the item's parsing.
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

            if (json.has("id")) {
                ((QobuzNewReleasesItem) val).id = json.getString("id");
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

            if (json.has("articles")) {
                JSONArray arr = json.getJSONArray("articles");
                if (arr != null) {
                    int count = arr.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject sub = arr.getJSONObject(i);
                        SearchArticlesItem item1 = parseArticle(sub);
                        // Articles that fail to parse come back as null and are left out.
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
     * Returns null for a null json or when any field throws. A partly filled article is never
     * returned.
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
        // Editor picks use the same stored genre ids as new releases, so changing that preference
        // changes both URLs and their cache keys.
        String parms = QobuzSharedPreference.getInstance().getGenreIds();
        String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, parms, getUserAuthToken());

        // local
        QobuzRequestBody oldBody = LocalDBQobuzBody.getInstance().load(url);
        if (oldBody != null) {
            if (oldBody.content != null && oldBody.content.length() > 0) {
                String bodyStr = new String(oldBody.bytes);
                try {
                    JSONObject rootJSON = new JSONObject(bodyStr);
                    List<QobuzBaseItem> val = parsePlaylists(rootJSON);
                    // As with the other requests, cached data is delivered first and the network
                    // result follows.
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
                    // This is the transport error code for editor picks.
                    callback.onError(e, -1002);
                }
            }
        });
    }

    /**
     * Always returns a non-null list. Entries that are null or fail to parse are skipped.
     */
    private static List<QobuzBaseItem> parsePlaylists(JSONObject rootJSON) {
        List<QobuzBaseItem> array = new ArrayList<QobuzBaseItem>();
        if (rootJSON == null)
            return array;

        try {
            JSONObject playJson = rootJSON.has("playlists") ? rootJSON.getJSONObject("playlists") : null;
            // A "playlists" value whose text is "null" is treated as no playlists.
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

}
