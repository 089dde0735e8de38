/*
 * Builds signed query URLs for a remote audio catalogue API, sends them through OkHttpUtils with
 * the default headers, and turns the JSON replies into lists of XmlyNewBaseItem subclasses for
 * caller callbacks. fetchAccessToken posts client credentials and stores the returned token on the
 * shared XmlynewUtils instance. Every other request reads that token, the device id and a
 * signature from the same instance at the moment its URL is built, so the token fetch has to
 * succeed first. Each fetch pairs a URL with a private parser that walks a JSON array, copies only
 * the keys that are present and drops any element that fails to parse. Static helpers at the end
 * format millisecond timestamps and second-based durations as display text.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests against the Ximalaya open API.
 */
public class XmlyNewHttpRequestAction {

    /**
     * Sent as client_id in the token form and as app_key in every query URL this class builds, so
     * changing it changes both the credential and every request.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Used as client_secret in the token form only; no query URL carries it.
     */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Sent as pack_id in every query URL.
     */
    private static final String PACK_ID = "com.galsaza";
    /**
     * Passed through a %d placeholder in every URL, so it must stay an int; a String here would
     * make String.format throw IllegalFormatConversionException on the first request.
     */
    private static final int CLIENT_OS_TYPE = 2;

    /** The API's base address: the setting ximalaya.base. */
    private static String base() {
        // Read on every call rather than cached, so changing the ximalaya.base system property
        // affects the next URL built; the default applies only while the property is unset. The
        // result is placed in front of format strings, so a base containing a percent sign would
        // be read as a format specifier.
        return System.getProperty("ximalaya.base", "http://api.ximalaya.com");
    }

    /**
     * <p>
     * 获取应用令牌(AccessToken)
     */
    public static void fetchAccessToken(final IXmlyNewCallback callback) {
        String path = String.format(base() + "/oauth2/access_token", APP_KEY,
                APP_SECRET);
        // Credentials travel as form fields with the client_credentials grant, not in the query
        // string, and this request carries no signature or device id.
        List<OkHttpUtils.Param> formParams = new ArrayList<OkHttpUtils.Param>();
        formParams.add(new OkHttpUtils.Param("client_id", APP_KEY));
        formParams.add(new OkHttpUtils.Param("client_secret", APP_SECRET));
        formParams.add(new OkHttpUtils.Param("grant_type", "client_credentials"));
        // The same default header list from OkHttpDataUtil is used for every request in this
        // class, including the token POST.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        // The anonymous callback either stores a token or reports an error, and nothing else is
        // passed back to the caller.
        OkHttpUtils.postFormWithHeaders(path, new IOkHttpRequestCallback() {

            // A null response and a body without a usable access_token both go to onError2, so the
            // caller has a single error channel; success is reported only after the token has been
            // stored.
            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    // parseAccessToken returns an empty string for malformed JSON or a missing
                    // key, and the emptiness check below treats that as a failed request.
                    String accessToken = parseAccessToken(oriItem.body);
                    if (StringUtils.isEmpty(accessToken)) {
                        onError2(new Exception("requese faild"));
                    } else {
                        // The token goes onto the shared XmlynewUtils instance, where every later
                        // URL builder reads it; the caller's onSuccess receives null because the
                        // token is not passed back directly.
                        XmlynewUtils.getInstance().accessToken = accessToken;
                        // onSuccess is called without the null check that onError2 makes, so a
                        // caller needs to supply a non-null callback for the success path.
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onError2(Exception e) {
                // With a null callback, errors are dropped here without being reported anywhere.
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, headers, formParams);
    }

    /**
     * Reads only the top-level access_token key. A body that is not a JSON object, or an object
     * without that key, yields the empty string that fetchAccessToken checks for.
     */
    private static String parseAccessToken(String json) {
        String accessToken = "";
        try {
            JSONObject parentObj = new JSONObject(json);

            if (parentObj.has("access_token")) {
                accessToken = parentObj.getString("access_token");
            }

        } catch (JSONException e) {
            accessToken = "";
            e.printStackTrace();
        }

        return accessToken;
    }

    /**
     * 获取全部分类
     */
    public static void fetchCategories(final IXmlyNewCallback callback) {
        // app_key,device_id,client_os_type,pack_id,access_token,sig
        String path = String.format(
                base() + "/categories/list?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&sig=%s",
                APP_KEY, XmlynewUtils.getInstance().deviceId,
                CLIENT_OS_TYPE, PACK_ID,
                XmlynewUtils.getInstance().accessToken, XmlynewUtils.getInstance().sign(null));

        // The category list takes no endpoint-specific parameters, so sign was given null. Device
        // id, token and signature were read from XmlynewUtils when this method ran, not when the
        // reply arrives.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        // The reply body is expected to be a bare JSON array; a JSON object body fails in the
        // JSONArray constructor and is reported through onError2 with the generic message.
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(oriItem.body);
                        List<XmlyNewBaseItem> list = parseCategories(jsonArray);
                        // An empty array reaches the caller as an empty list, not as an error, so
                        // callers must tell apart no data and failure by which callback fires.
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Maps each array element to an XmlyNewCategoriesListItem. Keys are copied only when present,
     * so a missing key leaves the model's default value. A JSONException inside one element, such
     * as a non-numeric id or an element that is not an object, prints the trace and skips just
     * that element, so the result can be shorter than the array but is never null.
     */
    private static List<XmlyNewBaseItem> parseCategories(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            // A new item per element, added only after every present key has been read, so a
            // half-filled item never reaches the list.
            XmlyNewCategoriesListItem item = new XmlyNewCategoriesListItem();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) {
                    item.categoryId = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("category_name")) {
                    item.categoryName = obj.getString("category_name");
                }
                if (obj.has("cover_url_small")) {
                    item.coverUrlSmall = obj.getString("cover_url_small");
                }
                if (obj.has("cover_url_middle")) {
                    item.coverUrlMiddle = obj.getString("cover_url_middle");
                }
                if (obj.has("cover_url_large")) {
                    item.coverUrlLarge = obj.getString("cover_url_large");
                }
                if (obj.has("order_num")) {
                    item.orderNum = obj.getInt("order_num");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取直播支持的省份
     */
    public static void fetchLiveProvinces(final IXmlyNewCallback callback) {
        // app_key,client_os_type,device_id,pack_id,access_token,sig
        String path = String.format(
                base() + "/live/provinces?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
                APP_KEY, CLIENT_OS_TYPE,
                XmlynewUtils.getInstance().deviceId, PACK_ID,
                XmlynewUtils.getInstance().accessToken, XmlynewUtils.getInstance().sign(null));

        // Same flow as fetchCategories: no extra parameters, so sign is again given null, and only
        // the query parameter order in the URL differs.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }

                    try {
                        // The reply must be a bare JSON array here as well; any other shape is
                        // reported as a failed request.
                        JSONArray jsonArray = new JSONArray(oriItem.body);
                        List<XmlyNewBaseItem> list = parseProvinces(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewZhiboItemInfo entries. updated_at and created_at are read here with getString,
     * whereas the album, track and radio parsers read the same key names with getLong.
     */
    private static List<XmlyNewBaseItem> parseProvinces(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewZhiboItemInfo item = new XmlyNewZhiboItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("province_code")) {
                    // province_code is read with getInt, so a reply giving it as a non-numeric
                    // string throws and drops the whole province.
                    item.provinceCode = obj.getInt("province_code");
                }
                if (obj.has("province_name")) {
                    item.provinceName = obj.getString("province_name");
                }
                if (obj.has("updated_at")) {
                    item.updatedAt = obj.getString("updated_at");
                }
                if (obj.has("created_at")) {
                    item.createdAt = obj.getString("created_at");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取主播分类
     */
    public static void fetchAnnouncerCategories(final IXmlyNewCallback callback) {
        // app_key,client_os_type,device_id,pack_id,access_token,sig
        String path = String.format(
                base() + "/announcers/categories?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&sig=%s",
                APP_KEY, CLIENT_OS_TYPE,
                XmlynewUtils.getInstance().deviceId, PACK_ID,
                XmlynewUtils.getInstance().accessToken, XmlynewUtils.getInstance().sign(null));

        // Same flow as the other unparameterised lists: sign is given null and the reply is a bare
        // array.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(oriItem.body);
                        // The parsed list holds XmlyNewZhuboItemInfo objects, though the callback
                        // sees them only as XmlyNewBaseItem.
                        List<XmlyNewBaseItem> list = parseAnnouncerCategories(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Reads only id, kind, vcategory_name and order_num from each element; other keys in the reply
     * are ignored, and elements that fail to parse are skipped.
     */
    private static List<XmlyNewBaseItem> parseAnnouncerCategories(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewZhuboItemInfo item = new XmlyNewZhuboItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("vcategory_name")) {
                    item.vcategoryName = obj.getString("vcategory_name");
                }
                if (obj.has("order_num")) {
                    item.orderNum = obj.getInt("order_num");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取分类下的标签
     */
    public static void fetchTags(final int categoryId, final IXmlyNewCallback callback) {
        // app_key,client_os_type,device_id,pack_id,access_token,category_id,type,sig
        Map<String, String> params = new TreeMap<String, String>();
        // A TreeMap keeps its keys in natural string order, so sign receives category_id before
        // type whatever order they are put in. Only endpoint-specific parameters go into the map;
        // app_key, device_id and the other common values are written into the URL alone.
        params.put("category_id", categoryId + "");
        // type is fixed at 0 here, and the same literal 0 is passed separately for type= in the
        // URL below; the signed value and the sent value come from two places and have to be
        // changed together.
        params.put("type", 0 + "");
        String path = String.format(
                base() + "/tags/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&type=%d&sig=%s",
                APP_KEY, CLIENT_OS_TYPE,
                XmlynewUtils.getInstance().deviceId, PACK_ID,
                XmlynewUtils.getInstance().accessToken, categoryId, 0, XmlynewUtils.getInstance().sign(params));

        // The URL above also takes categoryId through %d, so the int goes into both the map, as
        // text, and the query string unchanged.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }

                    try {
                        // The tag reply is a bare array like the category reply, with no paging
                        // fields around it.
                        JSONArray jsonArray = new JSONArray(oriItem.body);
                        List<XmlyNewBaseItem> list = parseTags(jsonArray);
                        callback.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewTagListItem entries. No id is read from a tag element; tag_name and the three
     * cover URLs are the only content fields copied besides kind.
     */
    private static List<XmlyNewBaseItem> parseTags(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewTagListItem item = new XmlyNewTagListItem();
            try {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("tag_name")) {
                    item.tagName = obj.getString("tag_name");
                }
                if (obj.has("cover_url_small")) {
                    item.coverUrlSmall = obj.getString("cover_url_small");
                }
                if (obj.has("cover_url_middle")) {
                    item.coverUrlMiddle = obj.getString("cover_url_middle");
                }
                if (obj.has("cover_url_large")) {
                    item.coverUrlLarge = obj.getString("cover_url_large");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取指定分类和标签下的热门专辑列表
     */
    public static void fetchAlbumList(final int categoryId, final String tagName, final int calcDimension,
            final int page, final int count, final IXmlyNewAlbumListCallback callback) {

        // category_id,tag_name,calc_dimension,page,count,
        // app_key,client_os_type,device_id,pack_id,access_token,sig
        Map<String, String> params = new TreeMap<String, String>();
        // All five request parameters are signed as raw text. tagName enters the map unencoded,
        // while the URL below carries its URL-encoded form.
        params.put("category_id", categoryId + "");
        // TreeMap accepts a null value here, so a null tagName does not fail at this point; it
        // fails later in URLEncoder.encode.
        params.put("tag_name", tagName);
        params.put("calc_dimension", calcDimension + "");
        params.put("page", page + "");
        params.put("count", count + "");

        // Initialised so the variable is assigned even when the try block throws before
        // String.format returns.
        String path = "";
        try {
            // URLEncoder.encode uses form encoding: a tagName of "a b" reaches the URL as
            // tag_name=a+b, and non-ASCII text becomes %XX escapes of its UTF-8 bytes. A null
            // tagName throws NullPointerException inside encode, which this try block does not
            // catch.
            path = String
                    .format(base() + "/albums/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&category_id=%d&tag_name=%s&calc_dimension=%d&page=%d&count=%d&sig=%s",
                            APP_KEY, CLIENT_OS_TYPE, XmlynewUtils.getInstance().deviceId,
                            PACK_ID, XmlynewUtils.getInstance().accessToken, categoryId,
                            URLEncoder.encode(tagName, "UTF-8"), calcDimension, page, count,
                            XmlynewUtils.getInstance().sign(params));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // This reply is an object: the paging fields and tag_name go into an
                        // XmlyNewAlbumListItem, while the albums array is parsed separately, and
                        // both reach onAlbumListLoaded together.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("category_id")) {
                            albumsListMgr.categoryId = json.getInt("category_id");
                        }
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        if (json.has("tag_name")) {
                            albumsListMgr.tagName = json.getString("tag_name");
                        }

                        // A reply without an albums key is an error even after the paging fields
                        // were read, while an empty albums array is delivered as an empty list
                        // through onAlbumListLoaded.
                        if (json.has("albums")) {
                            JSONArray arr = json.getJSONArray("albums");
                            List<XmlyNewBaseItem> list = parseAlbums(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewAlbumListHotItem entries from album objects; fetchAnnouncerAlbums and
     * searchAlbums reuse it for their own albums arrays. Timestamps are read as longs and
     * is_finished as an int, so a boolean is_finished throws and drops that album.
     */
    private static List<XmlyNewBaseItem> parseAlbums(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewAlbumListHotItem item = new XmlyNewAlbumListHotItem();
            try {
                JSONObject obj = arr.getJSONObject(i);

                // id is read with getInt, so an id too large for an int in the reply is narrowed
                // by org.json rather than rejected.
                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("category_id")) {
                    item.categoryId = obj.getInt("category_id");
                }
                if (obj.has("album_title")) {
                    item.title = obj.getString("album_title");
                }

                if (obj.has("album_tags")) {
                    item.tags = obj.getString("album_tags");
                }
                if (obj.has("album_intro")) {
                    item.intro = obj.getString("album_intro");
                }
                if (obj.has("play_count")) {
                    item.playCount = obj.getInt("play_count");
                }

                if (obj.has("favorite_count")) {
                    item.favoriteCount = obj.getInt("favorite_count");
                }
                if (obj.has("include_track_count")) {
                    item.includeTrackCount = obj.getInt("include_track_count");
                }
                if (obj.has("is_finished")) {
                    item.isFinished = obj.getInt("is_finished");
                }
                // getLong keeps the full range of millisecond timestamps, which is the unit
                // formatTimestamp expects.
                if (obj.has("updated_at")) {
                    item.updatedAt = obj.getLong("updated_at");
                }
                if (obj.has("created_at")) {
                    item.createdAt = obj.getLong("created_at");
                }
                if (obj.has("cover_url_small")) {
                    item.coverUrlSmall = obj.getString("cover_url_small");
                }
                if (obj.has("cover_url_middle")) {
                    item.coverUrlMiddle = obj.getString("cover_url_middle");
                }
                if (obj.has("cover_url_large")) {
                    item.coverUrlLarge = obj.getString("cover_url_large");
                }
                // Fall back to the announcer's avatar when the album has no large cover
                if (StringUtils.isEmpty(item.coverUrlLarge)) {
                    // getJSONObject throws if announcer is present but not an object, and the
                    // catch below then drops the whole album, not just the fallback cover.
                    if (obj.has("announcer")) {
                        JSONObject announcerJs = obj.getJSONObject("announcer");
                        if (announcerJs.has("avatar_url")) {
                            item.coverUrlLarge = announcerJs.getString("avatar_url");
                        }
                    }
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取指定专辑下的声音
     */

    public static String buildAlbumBrowseUrl(final int albumId, final String sort, final int page, final int count) {
        // Returns the signed browse URL without sending it; fetchAlbumTracks sends it. sort is put
        // into both the map and the URL as given, without URLEncoder, unlike tagName and keyword
        // in the other builders.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("album_id", albumId + "");
        params.put("sort", sort);
        params.put("page", page + "");
        params.put("count", count + "");

        // The URL lists page and count before sort, while the TreeMap hands sign the keys as
        // album_id, count, page, sort; the order in the query string does not have to follow the
        // signing order.
        String url = String
                .format(base() + "/albums/browse?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&album_id=%d&page=%d&count=%d&sort=%s&sig=%s",
                        APP_KEY, CLIENT_OS_TYPE,
                        XmlynewUtils.getInstance().deviceId, PACK_ID,
                        XmlynewUtils.getInstance().accessToken, albumId, page, count, sort,
                        XmlynewUtils.getInstance().sign(params));

        // Token, device id and signature are fixed into the string at this point, so a URL kept
        // and sent later carries the token that was current when it was built.
        return url;
    }

    /**
     * Fetches one page of an album's tracks and delivers the page fields and parsed tracks through
     * onAlbumListDetailLoaded.
     */
    public static void fetchAlbumTracks(final int albumId, final String sort, final int page, final int count,
            final IXmlyNewAlbumListDetailCallback callback) {

        // The URL comes entirely from buildAlbumBrowseUrl, so any change to the browse parameters
        // belongs there.
        String path = buildAlbumBrowseUrl(albumId, sort, page, count);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // Paging fields are read as in fetchAlbumList, except that tag_name is not
                        // read, so tagName stays at its default.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("category_id")) {
                            albumsListMgr.categoryId = json.getInt("category_id");
                        }
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        // A missing tracks key is an error; an empty tracks array is delivered as
                        // an empty list.
                        if (json.has("tracks")) {
                            JSONArray arr = json.getJSONArray("tracks");
                            List<XmlyNewBaseItem> list = parseTracks(arr);
                            callback.onAlbumListDetailLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewAlbumListDetailItem entries; searchTracks reuses it. Besides the album-style
     * fields it flattens the nested announcer object into three announcer fields and copies four
     * play URLs, duration, comment count and order number.
     */
    private static List<XmlyNewBaseItem> parseTracks(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewAlbumListDetailItem item = new XmlyNewAlbumListDetailItem();
            try {
                JSONObject obj = arr.getJSONObject(i);

                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("category_id")) {
                    item.categoryId = obj.getInt("category_id");
                }
                if (obj.has("track_title")) {
                    item.title = obj.getString("track_title");
                }

                if (obj.has("track_tags")) {
                    item.tags = obj.getString("track_tags");
                }
                if (obj.has("track_intro")) {
                    item.intro = obj.getString("track_intro");
                }

                if (obj.has("play_count")) {
                    item.playCount = obj.getInt("play_count");
                }

                if (obj.has("favorite_count")) {
                    item.favoriteCount = obj.getInt("favorite_count");
                }

                if (obj.has("cover_url_small")) {
                    item.coverUrlSmall = obj.getString("cover_url_small");
                }
                if (obj.has("cover_url_middle")) {
                    item.coverUrlMiddle = obj.getString("cover_url_middle");
                }
                if (obj.has("cover_url_large")) {
                    item.coverUrlLarge = obj.getString("cover_url_large");
                }

                // As in parseAlbums, a non-object announcer value throws here and the whole track
                // is dropped, not only the announcer fields.
                if (obj.has("announcer")) {
                    JSONObject announcer = obj.getJSONObject("announcer");

                    if (announcer.has("id")) {
                        item.announcerId = announcer.getInt("id");
                    }
                    if (announcer.has("kind")) {
                        item.announcerKind = announcer.getString("kind");
                    }

                    if (announcer.has("nickname")) {
                        item.announcerNickname = announcer.getString("nickname");
                    }
                }

                if (obj.has("updated_at")) {
                    item.updatedAt = obj.getLong("updated_at");
                }
                if (obj.has("created_at")) {
                    item.createdAt = obj.getLong("created_at");
                }

                // duration is stored through getInt, which truncates a fractional number in the
                // reply: 12.5 becomes 12.
                if (obj.has("duration")) {
                    item.duration = obj.getInt("duration");
                }

                if (obj.has("comment_count")) {
                    item.commentCount = obj.getInt("comment_count");
                }

                // Each play URL is copied only when its key is present, so a track can carry any
                // subset of the four and the rest keep the model's defaults.
                if (obj.has("play_url_32")) {
                    item.playUrl32 = obj.getString("play_url_32");
                }

                if (obj.has("play_url_64")) {
                    item.playUrl64 = obj.getString("play_url_64");
                }

                if (obj.has("play_url_64_m4a")) {
                    item.playUrl64M4a = obj.getString("play_url_64_m4a");
                }

                if (obj.has("play_url_24_m4a")) {
                    item.playUrl24M4a = obj.getString("play_url_24_m4a");
                }

                if (obj.has("order_num")) {
                    item.orderNum = obj.getInt("order_num");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取直播省份下某一种类型的电台列表
     */
    public static String buildRadiosUrl(final int radioType, final int provinceCode, final int page, final int count) {

        // Signs radio_type, province_code, page and count; the TreeMap hands them to sign as
        // count, page, province_code, radio_type.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("radio_type", radioType + "");
        params.put("province_code", provinceCode + "");
        params.put("page", page + "");
        params.put("count", count + "");

        // All four request values go through %d, so they enter the URL as plain decimal text and
        // need no URL encoding.
        String url = String
                .format(base() + "/live/radios?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&radio_type=%d&province_code=%d&page=%d&count=%d&sig=%s",
                        APP_KEY, CLIENT_OS_TYPE,
                        XmlynewUtils.getInstance().deviceId, PACK_ID,
                        XmlynewUtils.getInstance().accessToken, radioType, provinceCode, page, count,
                        XmlynewUtils.getInstance().sign(params));

        // As with the browse URL, the token inside is the one current when this method ran.
        return url;
    }

    /**
     * Fetches one page of radio stations, using the same detail callback type as fetchAlbumTracks,
     * so one listener can receive either tracks or radios.
     */
    public static void fetchRadios(final int radioType, final int provinceCode, final int page, final int count,
            final IXmlyNewAlbumListDetailCallback callback) {

        // The URL comes entirely from buildRadiosUrl.
        String path = buildRadiosUrl(radioType, provinceCode, page, count);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // Radio replies fill only the three paging fields; categoryId and tagName
                        // on the list item keep their defaults.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }

                        // As elsewhere, a missing radios key is an error and an empty radios array
                        // is not.
                        if (json.has("radios")) {
                            JSONArray arr = json.getJSONArray("radios");
                            List<XmlyNewBaseItem> list = parseRadios(arr);
                            callback.onAlbumListDetailLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewZhiboStationItemInfo entries, shared by fetchRadios and searchRadios. It
     * copies four stream URLs, the small and large covers but no middle cover, and both timestamps
     * as longs.
     */
    private static List<XmlyNewBaseItem> parseRadios(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewZhiboStationItemInfo item = new XmlyNewZhiboStationItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);

                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("program_name")) {
                    item.programName = obj.getString("program_name");
                }
                if (obj.has("radio_name")) {
                    item.radioName = obj.getString("radio_name");
                }

                if (obj.has("radio_desc")) {
                    item.radioDesc = obj.getString("radio_desc");
                }
                if (obj.has("schedule_id")) {
                    item.scheduleId = obj.getInt("schedule_id");
                }
                if (obj.has("rate24_aac_url")) {
                    item.rate24AacUrl = obj.getString("rate24_aac_url");
                }
                if (obj.has("rate64_aac_url")) {
                    item.rate64AacUrl = obj.getString("rate64_aac_url");
                }
                if (obj.has("rate24_ts_url")) {
                    item.rate24TsUrl = obj.getString("rate24_ts_url");
                }
                if (obj.has("rate64_ts_url")) {
                    item.rate64TsUrl = obj.getString("rate64_ts_url");
                }
                // radio_play_count is read with getInt, so a count larger than an int is narrowed
                // by org.json.
                if (obj.has("radio_play_count")) {
                    item.radioPlayCount = obj.getInt("radio_play_count");
                }

                if (obj.has("cover_url_small")) {
                    item.coverUrlSmall = obj.getString("cover_url_small");
                }
                if (obj.has("cover_url_large")) {
                    item.coverUrlLarge = obj.getString("cover_url_large");
                }
                if (obj.has("updated_at")) {
                    item.updatedAt = obj.getLong("updated_at");
                }
                if (obj.has("created_at")) {
                    item.createdAt = obj.getLong("created_at");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;

    }

    /**
     * 获取某一分类主播
     */
    public static Map<String, String> buildAnnouncersParams(final int vcategoryId, final int page, final int count,
            final int calcDimension) {

        // Holds only the four signed parameters, ordered for sign as calc_dimension, count, page,
        // vcategory_id; the caller writes the common values into the URL itself.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("vcategory_id", vcategoryId + "");
        params.put("calc_dimension", calcDimension + "");
        params.put("page", page + "");
        params.put("count", count + "");

        return params;
    }

    /**
     * Fetches one page of announcers in a category and hands the page fields and parsed announcers
     * to onAlbumListLoaded.
     */
    public static void fetchAnnouncers(final int vcategoryId, final int page, final int count, final int calcDimension,
            final IXmlyNewAlbumListCallback callback) {

        // The URL below places page before calc_dimension and count last, so its arguments run
        // vcategoryId, page, calcDimension, count, unlike this method's parameter order. Swapping
        // them still compiles because all four are ints, but it sends wrong values.
        Map<String, String> params = buildAnnouncersParams(vcategoryId, page, count, calcDimension);

        // vcategory_id,page,calc_dimension,count,
        // app_key,client_os_type,device_id,pack_id,access_token,sig

        String path = String
                .format(base() + "/announcers/list?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&vcategory_id=%d&page=%d&calc_dimension=%d&count=%d&sig=%s",
                        APP_KEY, CLIENT_OS_TYPE,
                        XmlynewUtils.getInstance().deviceId, PACK_ID,
                        XmlynewUtils.getInstance().accessToken, vcategoryId, page, calcDimension, count,
                        XmlynewUtils.getInstance().sign(params));

        // The signature comes from the map built above, not from the URL text, so the two must
        // hold the same four values.
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // The announcer list reply fills the three paging fields and stores
                        // vcategory_id in the list item's categoryId field.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        if (json.has("vcategory_id")) {
                            albumsListMgr.categoryId = json.getInt("vcategory_id");
                        }
                        // A missing announcers key is an error; an empty announcers array is
                        // delivered as an empty list.
                        if (json.has("announcers")) {
                            JSONArray arr = json.getJSONArray("announcers");
                            List<XmlyNewBaseItem> list = parseAnnouncers(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * Builds XmlyNewZhuboAnnouncersItemInfo entries. is_verified is read with getBoolean, which in
     * org.json accepts true, false or those words as text, so a reply giving 0 or 1 throws and
     * drops that announcer.
     */
    private static List<XmlyNewBaseItem> parseAnnouncers(JSONArray arr) {
        List<XmlyNewBaseItem> list = new ArrayList<XmlyNewBaseItem>();
        if (arr == null || arr.length() == 0) {
            return list;
        }

        int len = arr.length();
        for (int i = 0; i < len; i++) {
            XmlyNewZhuboAnnouncersItemInfo item = new XmlyNewZhuboAnnouncersItemInfo();
            try {
                JSONObject obj = arr.getJSONObject(i);

                if (obj.has("id")) {
                    item.id = obj.getInt("id");
                }
                if (obj.has("kind")) {
                    item.kind = obj.getString("kind");
                }
                if (obj.has("vcategory_id")) {
                    item.vcategoryId = obj.getInt("vcategory_id");
                }
                if (obj.has("nickname")) {
                    item.nickname = obj.getString("nickname");
                }

                if (obj.has("vdesc")) {
                    item.vdesc = obj.getString("vdesc");
                }
                if (obj.has("vsignature")) {
                    item.vsignature = obj.getString("vsignature");
                }

                // avatar_url is stored on the announcer item only; copying it onto an album cover
                // happens in parseAlbums, not here.
                if (obj.has("avatar_url")) {
                    item.avatarUrl = obj.getString("avatar_url");
                }
                if (obj.has("announcer_position")) {
                    item.announcerPosition = obj.getString("announcer_position");
                }

                if (obj.has("follower_count")) {
                    item.followerCount = obj.getInt("follower_count");
                }

                if (obj.has("following_count")) {
                    item.followingCount = obj.getInt("following_count");
                }
                if (obj.has("released_album_count")) {
                    item.releasedAlbumCount = obj.getInt("released_album_count");
                }

                if (obj.has("released_track_count")) {
                    item.releasedTrackCount = obj.getInt("released_track_count");
                }
                if (obj.has("is_verified")) {
                    item.isVerified = obj.getBoolean("is_verified");
                }

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * 获取指定主播下的专辑列表
     */
    public static void fetchAnnouncerAlbums(final int aid, final int page, final int count,
            final IXmlyNewAlbumListCallback callback) {
        // Signs aid, page and count; aid is sent through %d like the other numeric parameters.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("aid", aid + "");
        params.put("page", page + "");
        params.put("count", count + "");

        String path = String
                .format(base() + "/albums/by_announcer?app_key=%s&client_os_type=%d&device_id=%s&pack_id=%s&access_token=%s&aid=%d&page=%d&count=%d&sig=%s",
                        APP_KEY, CLIENT_OS_TYPE,
                        XmlynewUtils.getInstance().deviceId, PACK_ID,
                        XmlynewUtils.getInstance().accessToken, aid, page, count,
                        XmlynewUtils.getInstance().sign(params));

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // The reply is read like fetchAlbumList's, but without category_id or
                        // tag_name, and its albums go through the same parseAlbums.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }

                        // A missing albums key is an error; an empty albums array is delivered as
                        // an empty list.
                        if (json.has("albums")) {
                            JSONArray arr = json.getJSONArray("albums");
                            List<XmlyNewBaseItem> list = parseAlbums(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });

    }

    /**
     * 根据关键字搜索专辑
     */
    public static void searchAlbums(final String keyword, final int categoryId, final int page, final int count,
            final IXmlyNewAlbumListCallback callback) {
        // The keyword is signed as raw text and sent URL-encoded, as tagName is in fetchAlbumList;
        // a null keyword is accepted by the TreeMap but throws NullPointerException in
        // URLEncoder.encode below.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("q", keyword);
        params.put("category_id", categoryId + "");
        params.put("page", page + "");
        params.put("count", count + "");

        String path = null;
        try {
            // categoryId sits between q and page in the URL, and the format arguments follow that
            // order.
            path = String
                    .format(base() + "/search/albums?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
                            APP_KEY, XmlynewUtils.getInstance().deviceId,
                            CLIENT_OS_TYPE, PACK_ID,
                            XmlynewUtils.getInstance().accessToken, URLEncoder.encode(keyword, "UTF-8"), categoryId,
                            page, count, XmlynewUtils.getInstance().sign(params));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        // Only the paging fields are read from the search reply; the searched
                        // keyword is not echoed into the list item.
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        if (json.has("albums")) {
                            JSONArray arr = json.getJSONArray("albums");
                            List<XmlyNewBaseItem> list = parseAlbums(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 根据关键字搜索电台
     */
    public static void searchRadios(final String keyword, final int page, final int count,
            final IXmlyNewAlbumListCallback callback) {
        // Signs only q, page and count, with no category parameter, so searching radios cannot be
        // narrowed by category.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("q", keyword);
        params.put("page", page + "");
        params.put("count", count + "");

        String path = null;
        try {
            // As in the other searches, only the keyword passes through URLEncoder; the numeric
            // values need none.
            path = String
                    .format(base() + "/search/radios?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&page=%d&count=%d&sig=%s",
                            APP_KEY, XmlynewUtils.getInstance().deviceId,
                            CLIENT_OS_TYPE, PACK_ID,
                            XmlynewUtils.getInstance().accessToken, URLEncoder.encode(keyword, "UTF-8"), page, count,
                            XmlynewUtils.getInstance().sign(params));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        if (json.has("radios")) {
                            JSONArray arr = json.getJSONArray("radios");
                            // Found radios go through parseRadios but are delivered by
                            // onAlbumListLoaded, whereas fetchRadios uses the detail callback.
                            List<XmlyNewBaseItem> list = parseRadios(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 根据关键字搜索声音
     */
    public static void searchTracks(final String keyword, final int categoryId, final int page, final int count,
            final IXmlyNewAlbumListCallback callback) {
        // Signs q, category_id, page and count, as searchAlbums does, but against the tracks
        // search path.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("q", keyword);
        params.put("category_id", categoryId + "");
        params.put("page", page + "");
        params.put("count", count + "");

        String path = null;
        try {
            path = String
                    .format(base() + "/search/tracks?app_key=%s&device_id=%s&client_os_type=%d&pack_id=%s&access_token=%s&q=%s&category_id=%d&page=%d&count=%d&sig=%s",
                            APP_KEY, XmlynewUtils.getInstance().deviceId,
                            CLIENT_OS_TYPE, PACK_ID,
                            XmlynewUtils.getInstance().accessToken, URLEncoder.encode(keyword, "UTF-8"), categoryId,
                            page, count, XmlynewUtils.getInstance().sign(params));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        OkHttpUtils.getWithHeaders(headers, path, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem oriItem = (OkHttpResponseItem) obj;
                    if (oriItem == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(oriItem.body);
                        XmlyNewAlbumListItem albumsListMgr = new XmlyNewAlbumListItem();
                        if (json.has("total_page")) {
                            albumsListMgr.totalPage = json.getInt("total_page");
                        }
                        if (json.has("total_count")) {
                            albumsListMgr.totalCount = json.getInt("total_count");
                        }
                        if (json.has("current_page")) {
                            albumsListMgr.currentPage = json.getInt("current_page");
                        }
                        if (json.has("tracks")) {
                            JSONArray arr = json.getJSONArray("tracks");
                            // Found tracks go through parseTracks and onAlbumListLoaded, so the
                            // list holds XmlyNewAlbumListDetailItem objects even though the
                            // callback is the album-list one.
                            List<XmlyNewBaseItem> list = parseTracks(arr);
                            callback.onAlbumListLoaded(albumsListMgr, list);
                        } else {
                            onError2(new Exception("requese faild"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError2(new Exception("requese faild"));
                    }

                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 转换时间戳为Date
     */
    public static String formatTimestamp(long timestamp) {
        // Takes milliseconds since the epoch and renders them at a fixed UTC+8 offset whatever the
        // device time zone: 0 gives 1970-01-01 08:00:00, and 1000 gives 1970-01-01 08:00:01. A new
        // formatter is made on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // GMT+8 is a fixed offset with no daylight saving, so the same timestamp always gives the
        // same text.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
        dateFormat.setTimeZone(timeZone);
        // The value is java.sql.Date, but the formatter reads its full millisecond value, so the
        // time of day is kept in the output.
        Date date = new Date(Long.valueOf(timestamp).longValue());
        return dateFormat.format(date);
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(String duration) {
        // Works in whole seconds: the millisecond value is divided by 1000, dropping any fraction,
        // and then split into minutes and the remaining seconds. For "125" that gives 125 seconds,
        // 2 minutes and 5 seconds, printed as "02:05".
        int totalSeconds = parseDurationMillis(duration) / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - minutes * 60;
        // Minutes are padded to two digits but never folded into hours, so "3725" gives "62:05";
        // input that cannot be parsed gives "00:00".
        String m_minutes = (minutes <= 9 ? "" + "0" + minutes : minutes + "");
        String m_seconds = (seconds <= 9 ? "0" + seconds : seconds + "");
        return m_minutes + ":" + m_seconds;
    }

    /**
     * Parses a duration in seconds into milliseconds; returns 0 if it cannot be parsed.
     */
    public static int parseDurationMillis(String duration) {
        // Treats the text as seconds, possibly fractional, so "1.5" gives 1500. Any exception,
        // including a NullPointerException for null or a NumberFormatException for text, leaves
        // the result at 0.
        int i = 0;
        try {
            // The float-to-int cast saturates instead of wrapping, so inputs above about 2147483
            // seconds give Integer.MAX_VALUE. Float keeps about seven significant digits, so large
            // fractional inputs lose their last digits before the multiplication.
            i = (int) (Float.parseFloat(duration) * 1000.0f);
        } catch (Exception e) {

        }
        return i;
    }

}
