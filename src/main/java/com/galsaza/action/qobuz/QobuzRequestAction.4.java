package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByTheMediaItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArtistsData;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchMainItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qobuz API的请求action.
 */

public class QobuzRequestAction {

    /**
     * 回调接口.
     */
    public interface IRequestCallBack {
        /**
         * Receives null from the per-type searches when the response has no section for that type,
         * or when that section has an empty or absent items array; receives a one-element list
         * otherwise.
         */
        void onSuccess(List<QobuzBaseItem> list);

        /**
         * errorCode is 500 when the response body is not valid JSON, and a per-method negative
         * code when the request itself fails: -1008 all, -1010 artists, -1011 tracks, -1012
         * albums, -1013 playlists.
         */
        void onError(Throwable ex, int errorCode);
    }

    /**
     * Returns a non-null item even for null input. Every field is optional, and a JSONException
     * stops reading at the failing field, keeping the values already set.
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
                // id is read as a string, while qobuz_id is read as a long, so the two are kept as
                // separate fields.
                item.id = json.getString("id");
            }

            if (json.has("title")) {
                item.title = json.getString("title");
            }

            if (json.has("duration")) {
                // getLong also accepts a numeric string, and a fractional number is truncated
                // toward zero.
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
                // popularity, sampling rate and bit depth are read as strings.
                // JSONObject.getString turns numeric JSON values into their text form, so for
                // example 44.1 becomes "44.1".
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
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If encoding failed, encodedParam stays empty and the request is sent with an empty query
        // rather than aborted.
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s", limit, offset, encodedParam, "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        // The URL is cut at the last "&user_auth_token=" so the token is not written to the log;
        // this relies on that parameter staying last in the format string.
        LogsUtil.logVerbose("MUZO-UI", "searchForQuery url = " + url.substring(0, url.lastIndexOf("&user_auth_token=")));

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object o) {
                if (o == null) {
                    // Failures here are routed through onError2 so they report the same per-method
                    // error code as a transport failure.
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
                    List<QobuzBaseItem> list = parseSearchMain(jsonObject);
                    // parseSearchMain returns a list holding exactly one SearchMainItem, or an
                    // empty list if a nested section throws while parsing.
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike onError2, this path calls callBack without a null check, so every
                    // caller must pass a non-null callback.
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callBack != null) {
                    callBack.onError(e, -1008);
                }
            }
        });
    }

    /**
     * 查询all列表artist.
     */
    public static void searchAllArtists(String param, int offset, int limit, IRequestCallBack callBack) {
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format("https://www.qobuz.com/api.json/0.2/artist/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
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
                    // A response without the section still counts as success, with a null list, so
                    // callers must handle null as "no results".
                    if (!jsonObject.has("artists")) {
                        callBack.onSuccess(null);
                        return;
                    }
                    List<QobuzBaseItem> list = new ArrayList<>();
                    // parseSearchArtistsData returns null for an empty items array, in which case
                    // the list stays empty rather than null.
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
                    callBack.onError(e, -1010);
                }
            }
        });
    }

    /**
     * 查询all列表track.
     */
    public static void searchAllTracks(String param, int offset, int limit, IRequestCallBack callBack) {
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format("https://www.qobuz.com/api.json/0.2/track/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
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
                    callBack.onError(e, -1011);
                }
            }
        });
    }

    /**
     * 查询all列表album.
     */
    public static void searchAllAlbums(String param, int offset, int limit, IRequestCallBack callBack) {
        String encodedParam = "";
        try {
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = String.format("https://www.qobuz.com/api.json/0.2/album/search?app_id=%s&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", encodedParam, limit, offset, getUserAuthToken());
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
                    callBack.onError(e, -1012);
                }
            }
        });
    }

    /**
     * 查询all列表playlist.
     */
    public static void searchAllPlaylists(String keyword, int offset, int limit, IRequestCallBack callBack) {
        String param = "";
        try {
            param = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Playlists come from the catalog search endpoint filtered by type, not from a dedicated
        // playlist search endpoint.
        String url = String.format("https://www.qobuz.com/api.json/0.2/catalog/search?app_id=%s&type=playlists&query=%s&limit=%d&offset=%d&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", param, limit, offset, getUserAuthToken());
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
                    callBack.onError(e, -1013);
                }
            }
        });
    }

    /**
     * Builds one SearchMainItem for the combined search. Each section is attached and flagged only
     * when it parsed to at least one item, and hasResult is true if any section did.
     */
    private static List<QobuzBaseItem> parseSearchMain(JSONObject json) {
        if (json == null) {
            return null;
        }
        List<QobuzBaseItem> list = new ArrayList<>();
        // The item is created before parsing but only added at the end, so a JSONException in any
        // section drops the whole item and returns an empty list.
        SearchMainItem searchMainItem = new SearchMainItem();
        try {
            if (json.has("query")) {
                searchMainItem.query = json.getString("query");
            }

            if (json.has("artists")) {
                SearchArtistsData searchArtistsData = parseSearchArtistsData(json.getJSONObject("artists"));
                // Parsers return null for an empty items array, so the null and size checks
                // together keep sections with no items from being flagged as results.
                if (searchArtistsData != null && searchArtistsData.items != null && searchArtistsData.items.size() > 0) {
                    searchMainItem.hasResult = true;
                    searchMainItem.hasArtists = true;
                    searchMainItem.artistsData = searchArtistsData;
                }
            }

            if (json.has("tracks")) {
                SearchTracksData searchTracksData = parseSearchTracksData(json.getJSONObject("tracks"));
                if (searchTracksData != null && searchTracksData.items != null && searchTracksData.items.size() > 0) {
                    searchMainItem.hasResult = true;
                    searchMainItem.hasTracks = true;
                    searchMainItem.tracksData = searchTracksData;
                }
            }

            if (json.has("albums")) {
                SearchAlbumsData searchAlbumsData = parseSearchAlbumsData(json.getJSONObject("albums"));
                if (searchAlbumsData != null && searchAlbumsData.items != null && searchAlbumsData.items.size() > 0) {
                    searchMainItem.hasResult = true;
                    searchMainItem.hasAlbums = true;
                    searchMainItem.albumsData = searchAlbumsData;
                }
            }

            if (json.has("articles")) {
                SearchArticlesData searchArticlesData = parseSearchArticlesData(json.getJSONObject("articles"));
                if (searchArticlesData != null && searchArticlesData.items != null && searchArticlesData.items.size() > 0) {
                    searchMainItem.hasResult = true;
                    searchMainItem.hasArticles = true;
                    searchMainItem.articlesData = searchArticlesData;
                }
            }

            if (json.has("playlists")) {
                SearchPlaylistsData searchPlaylistsData = parseSearchPlaylistsData(json.getJSONObject("playlists"));
                if (searchPlaylistsData != null && searchPlaylistsData.items != null && searchPlaylistsData.items.size() > 0) {
                    searchMainItem.hasResult = true;
                    searchMainItem.hasPlaylists = true;
                    searchMainItem.playlistsData = searchPlaylistsData;
                }
            }
            list.add(searchMainItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when the object is null or has no non-empty items array. The limit, offset and
     * total values read before that check are then discarded.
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

            // The items check comes after the paging fields so that an empty page yields null
            // instead of a data object with zero items.
            JSONArray jsonArray = null;
            if (json.has("items")) {
                jsonArray = json.getJSONArray("items");
            }
            if (jsonArray == null || jsonArray.length() == 0) {
                return null;
            }

            int length = jsonArray.length();
            // Items that fail to parse come back as null and are skipped, so items.size() can be
            // smaller than the array length.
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
     * Returns null if any present field cannot be read as a string, so one malformed entry is
     * dropped rather than stopping the whole list.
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
                // albums_count is stored as a string here, whereas the label and artist counts in
                // parseSelectedByTheMediaItem are read as ints.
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
     * Follows the same rules as parseSearchArtistsData. It returns null for null input or an empty
     * or missing items array, and returns a partly filled object if parsing fails mid-way.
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
}
