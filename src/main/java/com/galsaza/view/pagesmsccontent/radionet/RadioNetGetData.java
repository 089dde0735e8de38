package com.galsaza.view.pagesmsccontent.radionet;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.model.AlbumInfo;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.radionet.control.Util;
import com.galsaza.view.pagesmsccontent.radionet.model.Local;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Requests of the radio.net partner API: station and podcast lists, categories, search, station
 * details, the user's bookmarks and recents, and play logs. Every answer is JSON; its list of
 * playables or categories becomes RadioItems handed to a ResponseLister on the main thread.
 * Requests that load a page of a tabbed list answer through onListResultWithPage with the tab,
 * the others through onListResult.
 */
public class RadioNetGetData {
    /** Host of the API; the pages set it from their resources before the first request. */
    public static String serverHost = Local.primaryHost;
    public static String apiHost = Local.primaryHost;
    /** Partner key sent with every request. */
    public static String apiKey = System.getProperty("radionet.apikey", "");
    /**
     * localeParam is built once from localeFormat, e.g. "locale=en_US"; changing localeFormat
     * later does not change it.
     */
    public static String localeFormat = "locale=%s";
    public static String localeParam = String.format(localeFormat, "en_US");

    /**
     * Every method has an empty default, so a listener overrides only what it needs.
     */
    public interface ResponseLister {
        default void onListResult(String query, int total, List<RadioItem> items) {
        }

        /** A page of a tabbed list; tab is the one the request was made for. */
        default void onListResultWithPage(String query, int total, int tab, List<RadioItem> items) {
        }

        default void onError(Throwable error) {
        }
    }

    /** Base address of the API, e.g. https://api.radio.net; the setting points it elsewhere. */
    public static String baseUrl() {
        // The system property "radionet.base.url" wins; otherwise https plus serverHost, read on
        // each call so a change of serverHost applies to the next request.
        return System.getProperty("radionet.base.url", "https://" + serverHost);
    }

    /**
     * params are name/value pairs; a pair with a null value is left out, and a trailing name
     * without a value is dropped. E.g. url("stations/top", "count", "100") gives base +
     * "/info/partner_v3/stations/top?apikey=…&locale=en_US&count=100".
     */
    private static String url(String path, String... params) {
        StringBuilder sb = new StringBuilder(baseUrl()).append("/info/partner_v3/").append(path);
        sb.append("?apikey=").append(enc(apiKey)).append('&').append(localeParam);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                sb.append('&').append(params[i]).append('=').append(enc(params[i + 1]));
            }
        }
        return sb.toString();
    }

    private static String enc(String s) {
        // Form encoding: spaces become "+", and null is sent as an empty value rather than the
        // text "null".
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps the parsing in one place and lets the caller pick which listener method receives the
     * list.
     */
    private interface ListHandler {
        void onList(int total, List<RadioItem> items);
    }

    /** GETs url and parses the list of the answer. */
    private static void getList(String url, final ResponseLister l, final ListHandler h) {
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                // An answer that is not an OkHttpResponseItem counts as an empty body: no items
                // and a total of 0, not an error.
                String body = info instanceof OkHttpResponseItem ? ((OkHttpResponseItem) info).body : null;
                try {
                    List<RadioItem> items = new ArrayList<RadioItem>();
                    int total = parseList(body, items);
                    h.onList(total, items);
                } catch (JSONException e) {
                    if (l != null)
                        l.onError(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (l != null)
                    l.onError(e);
            }
        });
    }

    private static void list(String url, final String query, final ResponseLister l) {
        getList(url, l, new ListHandler() {
            @Override
            public void onList(int total, List<RadioItem> items) {
                if (l != null)
                    l.onListResult(query, total, items);
            }
        });
    }

    private static void page(String url, final String query, final int tab, final ResponseLister l) {
        getList(url, l, new ListHandler() {
            @Override
            public void onList(int total, List<RadioItem> items) {
                if (l != null)
                    l.onListResultWithPage(query, total, tab, items);
            }
        });
    }

    /** Fills items from the answer; returns the total count it gives, else the number of items. */
    static int parseList(String body, List<RadioItem> items) throws JSONException {
        // A blank body is an empty list, not an error.
        if (body == null || body.trim().length() == 0) {
            return 0;
        }
        String text = body.trim();
        JSONArray array = null;
        int total = -1;
        // A bare array carries no total, so the count of items is returned.
        if (text.startsWith("[")) {
            array = new JSONArray(text);
        } else {
            JSONObject obj = new JSONObject(text);
            // The first key present wins, in this order; an object with both "playables" and
            // "items" uses playables.
            for (String key : new String[]{"playables", "items", "categories", "stations", "episodes", "data"}) {
                array = obj.optJSONArray(key);
                if (array != null)
                    break;
            }
            // totalCount first, then count; -1 marks neither. E.g.
            // {"totalCount":240,"playables":[50 entries]} returns 240 while items gets 50.
            total = obj.optInt("totalCount", obj.optInt("count", -1));
            // A single object with an id or name and no list is read as a list of one.
            if (array == null && (obj.has("id") || obj.has("name"))) {
                array = new JSONArray().put(obj);
            }
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object o = array.opt(i);
                if (o instanceof JSONObject) {
                    items.add(parseItem((JSONObject) o));
                } else if (o != null) {
                    RadioItem item = new RadioItem();
                    item.title = item.categoryValue = o.toString();
                    items.add(item);
                }
            }
        }
        // A total of 0 from the answer is kept; only a missing total falls back to the item count.
        return total >= 0 ? total : items.size();
    }

    static RadioItem parseItem(JSONObject o) {
        RadioItem item = new RadioItem();
        fill(item, o);
        return item;
    }

    /** Copies the fields the answer holds into item; fields it lacks stay as they were. */
    static void fill(RadioItem item, JSONObject o) {
        // id, name and logo overwrite only when non-empty, so a sparse answer merges into an
        // existing item without blanking these fields.
        String id = o.optString("id", "");
        if (id.length() > 0) {
            item.id = id;
        }
        String name = o.optString("name", o.optString("title", ""));
        if (name.length() > 0) {
            item.title = name;
        }
        // Lowercased so it compares with RadiodeType.PODCAST; isPodcast is recomputed on every
        // fill.
        item.type = o.optString("type", o.optString("playableType", item.type)).toLowerCase();
        item.isPodcast = RadiodeType.PODCAST.equals(item.type);
        // Prefers the largest logo: 300x300, then 100x100, then logo, then image.
        String logo = o.optString("logo300x300", o.optString("logo100x100", o.optString("logo", o.optString("image", ""))));
        if (logo.length() > 0) {
            item.albumArtUri = logo;
        }
        // These keep the old value only when the key is missing; a present empty value does
        // overwrite, unlike id, name and logo.
        item.description = o.optString("description", item.description);
        item.city = o.optString("city", item.city);
        item.country = o.optString("country", item.country);
        item.familyId = o.optString("familyId", item.familyId);
        item.nowPlaying = o.optString("nowPlaying", o.optString("currentTrack", item.nowPlaying));
        item.publishDate = o.optString("publishDate", item.publishDate);
        item.durationText = o.optString("durationText", item.durationText);
        if (o.has("duration")) {
            item.duration = o.optLong("duration", item.duration);
            if (item.durationText.length() == 0) {
                // The text reads duration as seconds: 185 gives "3:05". It is built only when no
                // durationText exists.
                long s = item.duration;
                item.durationText = String.format("%d:%02d", s / 60, s % 60);
            }
        }
        if (o.has("bitrate")) {
            item.bitrate = o.optString("bitrate", "");
        }
        item.format = o.optString("format", item.format);
        // formatName always mirrors format.
        item.formatName = item.format;
        item.trackCount = o.optString("numberEpisodes", o.optString("trackCount", item.trackCount));
        item.categoryType = o.optString("categoryType", o.optString("key", item.categoryType));
        String value = o.optString("systemName", o.optString("value", ""));
        // systemName, then value, then the earlier categoryValue, then the title.
        item.categoryValue = value.length() > 0 ? value : (item.categoryValue.length() > 0 ? item.categoryValue : item.title);
        item.url = o.optString("url", item.url);
        String stream = o.optString("streamUrl", "");
        JSONArray streams = o.optJSONArray("streams");
        // streamUrl wins; otherwise the url of the first entry of streams.
        if (stream.length() == 0 && streams != null && streams.length() > 0) {
            JSONObject first = streams.optJSONObject(0);
            stream = first == null ? "" : first.optString("url", "");
        }
        if (stream.length() > 0) {
            item.playUri = stream;
            // url falls back to the stream when the item has none.
            if (item.url.length() == 0)
                item.url = stream;
        }
        JSONArray genres = o.optJSONArray("genres");
        if (genres != null) {
            // A genres array replaces the list entirely; without one the old genres stay.
            item.genres.clear();
            for (int i = 0; i < genres.length(); i++) {
                Object g = genres.opt(i);
                // Object entries give their name, others their text.
                item.genres.add(g instanceof JSONObject ? ((JSONObject) g).optString("name", "") : String.valueOf(g));
            }
        }
        // Reset on every fill: artistName, else the title.
        item.artist = o.optString("artistName", item.title);
        item.sourceType = "RadioNet";
    }

    // ---- session

    /** Gets the anonymous account that the user's requests run under. */
    public static void getUserAccount(Context context, ResponseLister l) {
        list(url("user/account"), "account", l);
    }

    // ---- lists

    public void getEditPicks(ResponseLister l) {
        list(url("stations/editorspicks"), "editorspicks", l);
    }

    public void getTop100(ResponseLister l, int count) {
        list(url("stations/top", "count", "" + count), "top", l);
    }

    public void getPodcasts(String sortType, String pageIndex, int tab, ResponseLister l) {
        // The query handed back is sortType, which together with tab lets the page match the
        // answer to its request.
        page(url("podcasts", "sorttype", sortType, "pageindex", pageIndex, "sizeperpage", "" + Local.pageSize), sortType, tab, l);
    }

    public void getLocalStations(String latitude, String longitude, String sortType, String pageIndex, int tab, ResponseLister l) {
        page(url("stations/local", "lat", latitude, "lon", longitude, "sorttype", sortType, "pageindex", pageIndex,
                "sizeperpage", "" + Local.pageSize), sortType, tab, l);
    }

    public void getCustomGenres(ResponseLister l) {
        list(url("categories/genres"), "genres", l);
    }

    public void getCustomTopics(ResponseLister l) {
        list(url("categories/topics"), "topics", l);
    }

    public void getCustomCountries(ResponseLister l) {
        list(url("categories/countries"), "countries", l);
    }

    public void getCustomLanguages(ResponseLister l) {
        list(url("categories/languages"), "languages", l);
    }

    public void getCustomCities(ResponseLister l) {
        list(url("categories/cities"), "cities", l);
    }

    /** The entries of a category kind (genres, countries...), for the given tab. */
    public void getCategoryList(String category, int tab, ResponseLister l) {
        page(url("categories/" + category), category, tab, l);
    }

    public void getCitiesByCountry(String category, String country, ResponseLister l) {
        // Always answers for tab 1.
        page(url("categories/cities", "country", country), category, 1, l);
    }

    public void getStationsByCategory(String category, String value, String sortType, String pageIndex, int tab, ResponseLister l) {
        page(url("stations/bycategory", "category", category, "value", value, "sorttype", sortType,
                "pageindex", pageIndex, "sizeperpage", "" + Local.pageSize), category, tab, l);
    }

    /** Stations of a genre or other category entry. */
    public void requestStations(String id, String categoryType, String sortType, String pageIndex, int tab, ResponseLister l) {
        page(url("stations/bycategory", "category", id, "value", categoryType, "sorttype", sortType,
                "pageindex", pageIndex, "sizeperpage", "" + Local.pageSize), id, tab, l);
    }

    /** Searches stations, stations by song, podcasts or playlists. */
    public void searchItems(String type, String query, String pageIndex, String pageSize, String sortType, ResponseLister l) {
        // Page size comes from the caller here, not Local.pageSize; null arguments are left out of
        // the address.
        list(url("search/" + type, "query", query, "pageindex", pageIndex, "sizeperpage", pageSize, "sorttype", sortType), query, l);
    }

    public static void getSimilarStations(String type, String id, ResponseLister l) {
        // podcast/similar for podcasts, station/similar for every other type.
        list(url((RadiodeType.PODCAST.equals(type) ? "podcast" : "station") + "/similar", "id", id), id, l);
    }

    public void getFamilyStations(String familyId, String stationType, ResponseLister l) {
        list(url("family", "familyid", familyId, "type", stationType), familyId, l);
    }

    public void getFamilyPodcasts(String familyId, String stationType, ResponseLister l) {
        getFamilyStations(familyId, stationType, l);
    }

    public void getStationsByFamilyPage(String familyId, String stationType, ResponseLister l) {
        getFamilyStations(familyId, stationType, l);
    }

    public void getPodcastEpisodes(String id, ResponseLister l) {
        list(url("podcast/episodes", "id", id), id, l);
    }

    // ---- details of one item, written into the item itself

    /**
     * Loads the details of item (stream, bitrate, now playing...) into it, then answers with the
     * list it belongs to (or a list of the item alone).
     */
    public void getStationDetail(final List<RadioItem> list, final RadioItem item, final String id, final ResponseLister l) {
        detail(url("station", "id", id), list, item, id, l);
    }

    public void fillStationDetails(List<RadioItem> list, RadioItem item, String id, ResponseLister l) {
        getStationDetail(list, item, id, l);
    }

    public void requestItemDetails(List<RadioItem> list, RadioItem item, String id, ResponseLister l) {
        getStationDetail(list, item, id, l);
    }

    public void getNowPlaying(List<RadioItem> list, RadioItem item, String id, ResponseLister l) {
        detail(url("station/nowplaying", "id", id), list, item, id, l);
    }

    private static void detail(String url, final List<RadioItem> list, final RadioItem item, final String id, final ResponseLister l) {
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                String body = info instanceof OkHttpResponseItem ? ((OkHttpResponseItem) info).body : null;
                try {
                    String text = body == null ? "" : body.trim();
                    JSONObject obj = null;
                    // An array answer uses its first object; an empty body leaves the item
                    // unchanged but still answers.
                    if (text.startsWith("[")) {
                        obj = new JSONArray(text).optJSONObject(0);
                    } else if (text.length() > 0) {
                        obj = new JSONObject(text);
                    }
                    if (obj != null && item != null) {
                        // Fills the caller's item in place, so any list holding it sees the new
                        // details; fields the answer lacks keep their values.
                        fill(item, obj);
                    }
                    // The given list is passed back as it is; the total is its size.
                    List<RadioItem> result = list;
                    if (result == null) {
                        result = new ArrayList<RadioItem>();
                        if (item != null)
                            result.add(item);
                    }
                    if (l != null)
                        l.onListResult(id, result.size(), result);
                } catch (JSONException e) {
                    if (l != null)
                        l.onError(e);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (l != null)
                    l.onError(e);
            }
        });
    }

    // ---- user data

    public static void getBookmarks(Context context, String type, ResponseLister l) {
        list(url("user/bookmarks", "type", type), type, l);
    }

    public static void getFavorites(Context context, String type, ResponseLister l) {
        getBookmarks(context, type, l);
    }

    public void getRecents(Context context, String type, ResponseLister l) {
        list(url("user/recents", "type", type), type, l);
    }

    public void getRecommended(Context context, String type, ResponseLister l) {
        list(url("user/recommendations", "type", type), type, l);
    }

    public static void addStationBookmark(Context context, String id, TiDalRequestAction.IOnTiDalRequestStatusListener l) {
        bookmark("user/bookmarks/add", id, l);
    }

    public static void removeStationBookmark(Context context, String id, TiDalRequestAction.IOnTiDalRequestStatusListener l) {
        bookmark("user/bookmarks/remove", id, l);
    }

    /**
     * A form POST; the raw body goes to the listener without parsing.
     */
    private static void bookmark(String path, String id, final TiDalRequestAction.IOnTiDalRequestStatusListener l) {
        List<OkHttpUtils.Param> form = new ArrayList<OkHttpUtils.Param>();
        form.add(new OkHttpUtils.Param("id", id));
        OkHttpUtils.postForm(url(path), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                // Any other answer type reaches the listener as an empty string.
                String body = info instanceof OkHttpResponseItem ? ((OkHttpResponseItem) info).body : "";
                if (l != null)
                    l.onResult(body);
            }

            @Override
            public void onError2(Exception e) {
                if (l != null)
                    l.onError(e);
            }
        }, form);
    }

    // ---- play log

    /** Reports that the item started playing, with the app's default client values. */
    public void reportPlaylogDefault(Context context, AlbumInfo album, ResponseLister l) {
        // Timestamp is milliseconds since the epoch as text; os is "android " plus the release
        // name.
        reportPlaylog(context, album, com.galsaza.view.pagesmsccontent.radionet.model.StatusPlaylog.START, "0",
                "Radio.net Android Free 1.8", "stream", "1", System.currentTimeMillis() + "",
                "android " + android.os.Build.VERSION.RELEASE, "0", l);
    }

    public void reportPlaylog(Context context, AlbumInfo album, String status, String duration, String client,
                              String kind, String count, String timestamp, String os, String offset, final ResponseLister l) {
        List<OkHttpUtils.Param> form = new ArrayList<OkHttpUtils.Param>();
        // Only RadioItems carry an id; any other album sends an empty one.
        String id = album instanceof RadioItem ? ((RadioItem) album).id : "";
        form.add(new OkHttpUtils.Param("id", id));
        form.add(new OkHttpUtils.Param("title", album == null ? "" : album.title));
        form.add(new OkHttpUtils.Param("streamUrl", album == null ? "" : album.playUri));
        form.add(new OkHttpUtils.Param("status", status));
        form.add(new OkHttpUtils.Param("duration", duration));
        form.add(new OkHttpUtils.Param("client", client));
        form.add(new OkHttpUtils.Param("kind", kind));
        form.add(new OkHttpUtils.Param("count", count));
        form.add(new OkHttpUtils.Param("timestamp", timestamp));
        form.add(new OkHttpUtils.Param("os", os));
        form.add(new OkHttpUtils.Param("offset", offset));
        // The state is sent only when there is a context.
        form.add(new OkHttpUtils.Param("state", context == null ? "" : Util.getState(context)));
        OkHttpUtils.postForm(url("playlog"), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object info) {
                // Success answers with an empty list and a total of 0; the body is ignored.
                if (l != null)
                    l.onListResult("playlog", 0, new ArrayList<RadioItem>());
            }

            @Override
            public void onError2(Exception e) {
                if (l != null)
                    l.onError(e);
            }
        }, form);
    }

    // ---- helpers

    /**
     * Sorts by the index label (A-Z, then "#") and then by title, case-insensitive; returns a new
     * list and leaves the given one as it is.
     */
    public static List<RadioItem> sortByInitial(List<RadioItem> items) {
        // Null input gives an empty list.
        List<RadioItem> sorted = new ArrayList<RadioItem>();
        if (items == null)
            return sorted;
        sorted.addAll(items);
        Collections.sort(sorted, new Comparator<RadioItem>() {
            @Override
            public int compare(RadioItem a, RadioItem b) {
                String la = a.getIndexLabel(), lb = b.getIndexLabel();
                if (!la.equals(lb)) {
                    // "#" sorts after every other label, whatever compareTo would say.
                    if (la.equals("#"))
                        return 1;
                    if (lb.equals("#"))
                        return -1;
                    // Other labels follow String.compareTo, which is case-sensitive; equal labels
                    // fall through to the titles.
                    return la.compareTo(lb);
                }
                // Null or empty titles compare as "" and come first within their label.
                String ta = TextUtils.isEmpty(a.title) ? "" : a.title;
                String tb = TextUtils.isEmpty(b.title) ? "" : b.title;
                return ta.compareToIgnoreCase(tb);
            }
        });
        return sorted;
    }
}
