/*
 * Fetches music catalogue data over HTTP through OkHttpUtils and turns the JSON replies into
 * TiDalTracksBaseItem or TiDalMainBaseItem lists, which it hands to listener callbacks. It also
 * has a few write calls that post forms or headers and report only success or failure. Most load
 * methods follow one path. They build a URL with TiDalRequestURLContent and look up an ETag record
 * for it in LocalDBTiDalETag. If a record exists, they parse and deliver the stored payload at
 * once and send If-None-Match. A 304 then delivers nothing more; any other reply replaces the
 * record and is delivered again, so a listener can hear twice from one load.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalRequestETagItem;
import com.galsaza.model.tidal.search.TiDalSearchArtistItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.utils.okhttp.OkHttpUtils.Param;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static members and no fields, so calls share no in-memory state. The ETag
 * store reached through LocalDBTiDalETag.getInstance() is the state kept between calls, and it is
 * keyed by the full request URL.
 */
public class TiDalRequestAction {

    /**
     * Receives list results from the track, album, artist, playlist and search loaders. type
     * echoes whichever list-type string the loader passed along. total is the reply's
     * totalNumberOfItems, or 0 when that key is absent. The list may be null when the items array
     * was empty or parsing failed.
     */
    public interface IOnTiDalRequestTracksDetailListener {
        void onTracksLoaded(final String type, int total, final List<TiDalTracksBaseItem> arg2);
        /**
         * Gets transport failures from OkHttpUtils unchanged. Some parse failures arrive as a new
         * Throwable that keeps only the JSONException message, and others arrive as the
         * JSONException itself, depending on the parser.
         */
        void onError(final Throwable err);
    }

    /**
     * Used by the calls whose result is a single string: an image URL, an ETag header value, or
     * the literal "success" after a write request.
     */
    public interface IOnTiDalRequestStatusListener {
        void onResult(String result);
        void onError(Throwable err);
    }

    /**
     * Receives category lists. The list is null when the body was missing, was not a JSON array,
     * or was an empty array, so implementations must handle null as well as a filled list.
     */
    public interface IOnTiDalRequestMainDetailsListener {
        void onMainItemsLoaded(List<TiDalMainBaseItem> arg2);
        void onError(final Throwable err);
    }

    /**
     * Requests one page of artist search results with max and offset, then hands the body to
     * parseSearchArtists. The type argument does not affect the request and is only echoed back to
     * the listener as the list type. No ETag lookup or caching happens here, so every call goes to
     * the network.
     */
    public static void searchArtists(String searchKey, String type, final String imageSize, int max, int offset, final IOnTiDalRequestTracksDetailListener listener) {
        String url = TiDalRequestURLContent.artistSearchUrl(searchKey, max, offset);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                // A null response is routed through this callback's own onError2, so the listener
                // sees it exactly like a transport failure.
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    // The response object is cast to OkHttpResponseItem, whose body field holds
                    // the reply text that the parser receives.
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        parseSearchArtists(item.body, type, imageSize, listener);
                    }
                }
            }

            // Forwards the exception object itself, so listeners see the transport's own exception
            // type here, unlike parse failures which are rewrapped.
            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Builds one TiDalSearchArtistItem per entry of the reply's items array and delivers them all
     * in a single onTracksLoaded call. Unlike the shared list parsers, a JSONException on any
     * entry aborts the whole parse, and the listener then gets only onError. An empty items array
     * still delivers an empty, non-null list, because the list is created before the loop.
     */
    private static void parseSearchArtists(final String body, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        if (body == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
        } else {
            try {
                JSONObject jsb = new JSONObject(body);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                } else {
                    // total stays 0 when the reply omits totalNumberOfItems, so 0 alone does not
                    // tell a caller whether the count was missing or the result was empty.
                    int total = 0;
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    // A reply without an items key is reported through onError rather than as an
                    // empty list.
                    if (jsb.has("items")) {
                        JSONArray jsa = jsb.getJSONArray("items");
                        int len = jsa.length();
                        List<TiDalTracksBaseItem> list = new ArrayList<>();
                        for (int i = 0; i < len; ++i) {
                            JSONObject o = jsa.getJSONObject(i);
                            // The variable has the base type but holds the search subtype, so the
                            // listener receives TiDalSearchArtistItem instances inside a
                            // TiDalTracksBaseItem list.
                            TiDalTracksBaseItem item = new TiDalSearchArtistItem();
                            // Each of the four fields set in this loop is always assigned, with 0
                            // or an empty string when its key is missing. Consumers therefore
                            // never find these fields left at null by this parser.
                            if(o.has("id")) {
                                item.itemId = o.getLong("id");
                            }else {
                                item.itemId = 0;
                            }
                            if(o.has("name")) {
                                item.artist = o.getString("name");
                            }else {
                                item.artist = "";
                            }
                            if(o.has("url")) {
                                item.albumId2 = o.getString("url");
                            }else {
                                item.albumId2 = "";
                            }
                            // The picture value is kept raw in isrc and also expanded into
                            // imageUri by TiDalRequestURLContent.imageUrl with the requested size.
                            // Here the size is passed through even when blank, whereas
                            // parseAlbumList and parseFavoriteArtists set imageUri to an empty
                            // string for a blank size.
                            if(o.has("picture")) {
                                item.isrc = o.getString("picture");
                                item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                            }else {
                                item.isrc = "";
                                item.imageUri = "";
                            }
                            list.add(item);
                        }

                        if (listener != null) {
                            listener.onTracksLoaded(listType, total, list);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Throwable("failed"));
                        }
                    }
                }
            } catch (JSONException e) {
                // The stack trace is printed, and only the localized message survives in the
                // Throwable handed to the listener, so the original exception class is not visible
                // to callers.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Loads one page from the URL built by trackSearchUrl with max and offset, and parses it
     * through parseArtists, whose entries go to the track-style parser parseFavoriteArtists. Like
     * searchArtists it neither reads nor writes the ETag store.
     */
    public static void loadArtists(String id, String listType, final String imageSize, int max, int offset, final IOnTiDalRequestTracksDetailListener listener) {
        String url = TiDalRequestURLContent.trackSearchUrl(id, max, offset);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        parseArtists(item.body, listType, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Handles the reply envelope the same way as parseSearchArtists but delegates the items array
     * to parseFavoriteArtists. That parser keeps entries that failed partway and returns null for
     * an empty array, so the listener can receive a null list together with the reply's total.
     */
    private static void parseArtists(final String body, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        if (body == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
        } else {
            try {
                JSONObject jsb = new JSONObject(body);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                } else {
                    int total = 0;
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    if (jsb.has("items")) {
                        JSONArray jsa = jsb.getJSONArray("items");
                        List<TiDalTracksBaseItem> list = parseFavoriteArtists(jsa,imageSize);
                        if (listener != null) {
                            listener.onTracksLoaded(listType, total, list);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Throwable("failed"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Fetches one album page from albumSearchUrl with max and offset and parses it with
     * parseAlbumList via parseAlbums, again without consulting or updating the ETag store.
     */
    public static void loadAlbums(String id, String listType, final String imageSize, int max, int offset, final IOnTiDalRequestTracksDetailListener listener) {
        String url = TiDalRequestURLContent.albumSearchUrl(id, max, offset);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        parseAlbums(item.body, listType, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Reads totalNumberOfItems when present, reports a missing items key as an error, and reports
     * JSON errors by message, as the other page parsers do. The entries themselves are mapped by
     * parseAlbumList.
     */
    private static void parseAlbums(final String body, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        if (body == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
        } else {
            try {
                JSONObject jsb = new JSONObject(body);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                } else {
                    int total = 0;
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    if (jsb.has("items")) {
                        JSONArray jsa = jsb.getJSONArray("items");
                        List<TiDalTracksBaseItem> list = parseAlbumList(jsa, imageSize);
                        if (listener != null) {
                            listener.onTracksLoaded(listType, total, list);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Throwable("failed"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }
    }

    private static List<TiDalTracksBaseItem> parseAlbumList(JSONArray jsa, String imageSize) {
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        // getJSONObject throws when entry i is not an object, and that item is
                        // then added carrying only its constructor defaults.
                        JSONObject o = jsa.getJSONObject(i);

                        if(o.has("id")) {
                            item.albumId = o.getLong("id");
                        }else {
                            item.id = 0;
                        }
                        if(o.has("description")) {
                            item.description = o.getString("description");
                        }else {
                            item.description = "";
                        }
                        if(o.has("title")) {
                            item.title = o.getString("title");
                        }else {
                            item.title = "";
                        }
                        // A missing duration defaults to 1, not 0. The same default is used by
                        // every parser here that reads duration.
                        if(o.has("duration")) {
                            item.duration = o.getLong("duration");
                        }else {
                            item.duration = 1;
                        }
                        // allowStreaming is stored in favorite, streamReady in explicit,
                        // streamStartDate in quality2 and premiumStreamingOnly in playable. Each
                        // boolean defaults to false when its key is absent.
                        if(o.has("allowStreaming")) {
                            item.favorite = o.getBoolean("allowStreaming");
                        }else {
                            item.favorite = false;
                        }
                        if(o.has("streamReady")) {
                            item.explicit = o.getBoolean("streamReady");
                        }else {
                            item.explicit = false;
                        }
                        if(o.has("streamStartDate")) {
                            item.quality2 = o.getString("streamStartDate");
                        }else {
                            item.quality2 = "";
                        }
                        if(o.has("premiumStreamingOnly")) {
                            item.playable = o.getBoolean("premiumStreamingOnly");
                        }else {
                            item.playable = false;
                        }
                        // numberOfTracks is preferred, trackNumber is the fallback, and "0" is
                        // used when neither key exists. For example, an entry with only
                        // trackNumber 7 yields numberOfTracks "7". The value is read with
                        // getString in both branches.
                        if(o.has("numberOfTracks")) {
                            item.numberOfTracks = o.getString("numberOfTracks");
                        }else if(o.has("trackNumber")){
                            item.numberOfTracks = o.getString("trackNumber");
                        }else {
                            item.numberOfTracks = "0";
                        }
                        // volumeNumber is kept in trackNumber and defaults to 0.
                        if(o.has("volumeNumber")) {
                            item.trackNumber = o.getInt("volumeNumber");
                        }else {
                            item.trackNumber = 0;
                        }
                        if(o.has("version")) {
                            item.artistId = o.getString("version");
                        }else {
                            item.artistId = "";
                        }
                        if(o.has("popularity")) {
                            item.durationSeconds = o.getInt("popularity");
                        }else {
                            item.durationSeconds = 0;
                        }
                        if(o.has("copyright")) {
                            item.artistName = o.getString("copyright");
                        }else {
                            item.artistName = "";
                        }
                        if(o.has("url")) {
                            item.albumId2 = o.getString("url");
                        }else {
                            item.albumId2 = "";
                        }
                        // The nested artist object supplies itemId, artist and artistType. Without
                        // that object all three are reset to 0 or an empty string, so stale values
                        // cannot leak from the constructor.
                        if(o.has("artist")) {
                            JSONObject o2 = o.getJSONObject("artist");
                            if(o2.has("id")) {
                                item.itemId = o2.getLong("id");
                            }else {
                                item.itemId = 0;
                            }
                            if(o2.has("name")) {
                                item.artist = o2.getString("name");
                            }else {
                                item.artist = "";
                            }
                            if(o2.has("type")) {
                                item.artistType = o2.getString("type");
                            }else {
                                item.artistType = "";
                            }

                        }else {
                            item.itemId = 0;
                            item.artist = "";
                            item.artistType = "";
                        }
                        // The cover key is kept raw in isrc. imageUri is built only when imageSize
                        // contains non-blank text, so a size of " " gives an empty imageUri while
                        // the raw cover key is still stored.
                        if(o.has("cover")) {
                            item.isrc = o.getString("cover");
                            if (imageSize != null && imageSize.trim().length() > 0) {
                                 item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                            } else {
                                item.imageUri = "";
                            }
                        }else {
                            item.isrc = "";
                            item.imageUri = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The add sits outside the try, which is why an entry that failed to parse
                    // still appears in the result at its original position.
                    list.add(item);
                }
            }
        }
        return list;
    }


    /**
     * Fetches one page from playlistSearchUrl with max and offset and parses it through
     * parseTracks into playlist items. No ETag handling is done.
     */
    public static void loadTracks(String id, String listType, final String imageSize, int max, int offset, final IOnTiDalRequestTracksDetailListener listener) {
        String url = TiDalRequestURLContent.playlistSearchUrl(id, max, offset);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                // A null reply is turned into an error through onError2, so the listener is never
                // left without a callback for this case.
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        parseTracks(item.body, listType, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Applies the same envelope checks as the other page parsers and delegates the entries to
     * parseItemList, so each element becomes a playlist item. Entries that fail to parse are
     * dropped rather than kept, which makes the list possibly shorter than total suggests.
     */
    private static void parseTracks(final String body, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        if (body == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
        } else {
            try {
                JSONObject jsb = new JSONObject(body);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                } else {
                    int total = 0;
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    if (jsb.has("items")) {
                        JSONArray jsa = jsb.getJSONArray("items");
                        jsa = jsb.getJSONArray("items");
                        List<TiDalTracksBaseItem> list = parseItemList(imageSize, jsa);
                        if (listener != null) {
                            listener.onTracksLoaded(listType, total, list);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new Throwable("failed"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Loads the category list at featuredUrl using the cache-then-network pattern. A stored record
     * with a non-empty url is parsed and delivered at once, inside this call and before the
     * request is sent, and its eTag goes out as If-None-Match. A 304 reply delivers nothing
     * further. Any other reply replaces the stored record and is delivered as a second
     * onMainItemsLoaded call.
     */
    public static void loadMainCategories(final IOnTiDalRequestMainDetailsListener listener){
        final String url = TiDalRequestURLContent.featuredUrl();
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        // Only the stored url is tested. The stored eTag is sent as is, so a record saved from a
        // reply that had no ETag header sends the empty string returned by getEtag as the
        // If-None-Match value.
        if (item != null && item.url != null && item.url.length() > 0) {
            list.add(new OkHttpUtils.Param( "If-None-Match", item.eTag));
            // The payload bytes are decoded with the platform default charset, matching the plain
            // getBytes() used when saving, so stored text round-trips only while that default
            // stays the same.
            parseMainCategories(new String(item.payload), listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    // This item is the network reply and shadows the cached record of the same
                    // name declared in the enclosing method.
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        // Any code other than 304 that reaches this callback counts as fresh
                        // content. It is cached and parsed, so the stored payload is whatever body
                        // the transport reported for that code.
                        if (item.code != 304) {
                            String tagString = getEtag(item.headers);
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = item.body.getBytes();
                            // Saving comes before parsing, so the store is updated even when the
                            // new body later fails to parse.
                            LocalDBTiDalETag.getInstance().saveETag(item2);
                            parseMainCategories(item.body, listener);
                        }
                    }
                }
            }

            // A transport error after a cached delivery still reaches onError, so a listener may
            // see onMainItemsLoaded followed by onError for one call.
            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Parses a top-level JSON array of category objects with an empty image size. Parse failures
     * are only printed, so onError is never called from here. The listener always gets
     * onMainItemsLoaded, with null when the body was null, was not an array, or was empty.
     */
    private static void parseMainCategories(String body, final IOnTiDalRequestMainDetailsListener listener){
        List<TiDalMainBaseItem> items = null;
        if (body != null) {
            try {
                JSONArray jsa = new JSONArray(body);
                if (jsa != null) {
                    // The empty string is passed as the image size for every category image URL
                    // built from this reply.
                    items = parseMainItems("", jsa);
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onMainItemsLoaded(items);
        }
    }

    /**
     * Uses the same cache-then-network flow as loadMainCategories against risingUrl. Results go
     * through parseFeaturedCategories, which parses exactly as parseMainCategories does.
     */
    public static void loadFeaturedCategories(final IOnTiDalRequestMainDetailsListener listener){
        final String url = TiDalRequestURLContent.risingUrl();
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if (item != null && item.url != null && item.url.length() > 0) {
            list.add(new OkHttpUtils.Param( "If-None-Match", item.eTag));
            parseFeaturedCategories(new String(item.payload), listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        // The ETag header is read before the status check, but the value is only
                        // used on the non-304 branch, where it is stored with the new payload.
                        String tagString = getEtag(item.headers);
                        if (item.code != 304) {
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = item.body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);
                            parseFeaturedCategories(item.body, listener);
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Parse failures are printed only, and the listener then receives a null list through
     * onMainItemsLoaded rather than an error.
     */
    private static void parseFeaturedCategories(String body, final IOnTiDalRequestMainDetailsListener listener){

        List<TiDalMainBaseItem> items = null;
        if (body != null) {
            try {
                JSONArray jsa = new JSONArray(body);
                if (jsa != null) {
                    items = parseMainItems("", jsa);
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onMainItemsLoaded(items);
        }
    }

    /**
     * Cache-then-network load of moodsUrl. key is not part of the URL, so all keys share one ETag
     * record and one cached payload. key only affects parsing, where it is passed on to
     * parseMainItems.
     */
    public static void loadNamedCategories(final String key, final IOnTiDalRequestMainDetailsListener listener){
        final String url = TiDalRequestURLContent.moodsUrl();
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if (item != null && item.url != null && item.url.length() > 0) {
            list.add(new OkHttpUtils.Param("If-None-Match", item.eTag));
            parseNamedCategories(new String(item.payload), key, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        String tagString = getEtag(item.headers);
                        if (item.code != 304) {
                            String body = item.body;
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            // Stores the raw body bytes under the URL so that the next call can
                            // deliver them before the network answers.
                            item2.payload = body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);
                            parseNamedCategories(body, key, listener);
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Unlike parseMainCategories, a parse failure here calls onError and then still calls
     * onMainItemsLoaded with null. Listeners must therefore tolerate both callbacks for one failed
     * parse.
     */
    private static void parseNamedCategories(String body, final String key, final IOnTiDalRequestMainDetailsListener listener){

        List<TiDalMainBaseItem> list = null;
        if (body != null) {
            try {
                JSONArray jsa = new JSONArray(body);
                if (jsa != null) {
                    // key is passed as parseMainItems' image size argument, so it becomes the size
                    // part of every category image URL built from this reply.
                    list = parseMainItems(key, jsa);
                }
            } catch (JSONException err) {
                err.printStackTrace();
                if (listener != null) {
                    listener.onError(err);
                }
            }
        }

        if (listener != null) {
            listener.onMainItemsLoaded(list);
        }
    }

    /**
     * Same flow as loadNamedCategories but against genresUrl. Again key does not change the URL
     * and so does not select a separate cache entry.
     */
    public static void loadGenreCategories(final String key, final IOnTiDalRequestMainDetailsListener listener){
        final String url = TiDalRequestURLContent.genresUrl();
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if (item != null && item.url != null && item.url.length() > 0) {
            list.add(new OkHttpUtils.Param("If-None-Match", item.eTag));
            parseGenreCategories(new String(item.payload), key, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        String tagString = getEtag(item.headers);
                        if (item.code != 304) {
                            String body = item.body;
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);
                            parseGenreCategories(body, key, listener);
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Mirrors parseNamedCategories: key becomes the image size, and a JSON error yields onError
     * followed by onMainItemsLoaded with null.
     */
    private static void parseGenreCategories(String body, final String key, final IOnTiDalRequestMainDetailsListener listener){
        List<TiDalMainBaseItem> list = null;
        if (body != null) {
            try {
                JSONArray jsa = new JSONArray(body);
                if (jsa != null) {
                    list = parseMainItems(key, jsa);
                }
            } catch (JSONException err) {
                err.printStackTrace();
                if (listener != null) {
                    listener.onError(err);
                }
            }
        }

        if (listener != null) {
            listener.onMainItemsLoaded(list);
        }
    }

    /**
     * Cache-then-network load of discoveryUrl. The body is parsed by parseSubCategories with an
     * empty image size.
     */
    public static void loadSubCategories(final IOnTiDalRequestMainDetailsListener listener){
        final String url = TiDalRequestURLContent.discoveryUrl();
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if (item != null && item.url != null && item.url.length() > 0) {
            list.add(new OkHttpUtils.Param("If-None-Match", item.eTag));
            parseSubCategories(new String(item.payload), listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        String tagString = getEtag(item.headers);
                        if (item.code != 304) {
                            String body = item.body;
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);
                            parseSubCategories(body, listener);
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Reports JSON errors through onError and then delivers a null list, as the named and genre
     * parsers do.
     */
    private static void parseSubCategories(String body, final IOnTiDalRequestMainDetailsListener listener){
        List<TiDalMainBaseItem> list = null;
        if (body != null) {
            try {
                JSONArray jsa = new JSONArray(body);
                if (jsa != null) {
                    list = parseMainItems("", jsa);
                }
            } catch (JSONException err) {
                err.printStackTrace();
                if (listener != null) {
                    listener.onError(err);
                }
            }
        }

        if (listener != null) {
            listener.onMainItemsLoaded(list);
        }
    }

    /**
     * Fetches a single artist object from artistUrl and reports one image URL, built from its
     * picture key at the fixed size 320x214. No ETag cache is read or written.
     */
    public static void getArtistPicture(String id, final IOnTiDalRequestStatusListener listener){
        String url = TiDalRequestURLContent.artistUrl(id);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = ((OkHttpResponseItem) response);
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        String body = item.body;

                        String arg2 = new String(body);
                        try {
                            JSONObject jsb = new JSONObject(arg2);
                            if (jsb == null && listener != null) {
                                listener.onError(new Throwable("jsb == null"));
                            } else {
                                String str = "";
                                // When the reply has no picture key, str stays empty and is still
                                // passed through imageUrl, so onResult is called whether or not
                                // the key exists.
                                if (jsb.has("picture")) {
                                    str = jsb.getString("picture");
                                }
                                str = TiDalRequestURLContent.imageUrl(str, "320x214");
                                if (listener != null) {
                                    listener.onResult(str);
                                }
                            }
                        } catch (JSONException e) {

                            // A body that is not a JSON object is not reported as an error. The
                            // listener receives an empty string through onResult instead, so
                            // callers should treat an empty result as "no picture".
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onResult("");
                            }
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Cache-then-network load of a category page built from id, type, subKey, offset and limit.
     * The cached and fresh bodies both go to parseItemsByType with subKey as the type. A subKey of
     * "playlists" therefore yields playlist items, and any other value yields track-style items.
     */
    public static void loadPlaylistTracks(final String id, String type, final String subKey, final String imageSize, int offset, int limit, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.categoryUrl(id,type,subKey,offset, limit);

        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        // The list holds at most the If-None-Match header, so with no cached record the request is
        // sent without extra headers.
        final List<Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0)
        {
            Param realParam = new Param("If-None-Match",item.eTag);
            list.add(realParam);

            // This delivery runs synchronously before the network request is started, so the first
            // onTracksLoaded may arrive before this method returns.
            parseItemsByType(new String(item.payload),subKey, imageSize, listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        String tagString = getEtag(item.headers);

                        // save item to local db
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = item.body.getBytes();
                        // The record is overwritten for this URL even if the fresh body matches
                        // the cached one, because only a 304 skips this branch.
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        parseItemsByType(item.body, subKey, imageSize, listener);

                    }
                }
            }

            // Errors from the transport still reach the listener after a cached delivery, so UI
            // code should not clear already shown results on onError alone.
            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Reads totalNumberOfItems and the items array. It uses parseItemList when typeID equals
     * "playlists" and parseFavoriteArtists otherwise, and typeID must be non-null because equals
     * is called on it. After a JSON error the listener gets onError and then onTracksLoaded with
     * the total read so far and a null list. A reply without an items key takes the same path,
     * because getJSONArray throws.
     */
    private static void parseItemsByType(final String body, final String typeID, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        List<TiDalTracksBaseItem> list = null;
        int total = 0;
        // With a null body and a listener, the method returns right after onError, so
        // onTracksLoaded is skipped only in this case and the jsb case below.
        if (body == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
            return;
        } else {
            try {
                JSONObject jsb = new JSONObject(body);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                    return;
                } else {
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }
                    // Example: typeID "playlists" turns each element into a
                    // TiDalPlaylistsTracksItem, while "tracks" or "albums" turn them into plain
                    // TiDalTracksBaseItem objects with track-style fields.
                    if(typeID.equals("playlists")) {
                        list = parseItemList(imageSize, jsb.getJSONArray("items"));
                    }else
                    {
                        list = parseFavoriteArtists(jsb.getJSONArray("items"),imageSize);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }

        // This final call runs on both the success path and the JSON-error path. It is the point
        // where a null list can reach the listener.
        if (listener != null) {
            listener.onTracksLoaded(typeID, total, list);
        }
    }

    /**
     * Cache-then-network load of orderedTracksUrl. Results are parsed by parsePagedTracks with id
     * in the list-type position and type in the image-size position, so listeners see id echoed
     * back as the list type.
     */
    public static void loadPagedTracks(String id, String type, String subKey, int off, String listType, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.orderedTracksUrl(id,subKey,off,listType);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0)
        {
            Param realParam = new Param("If-None-Match",item.eTag);
            list.add(realParam);

            parsePagedTracks(new String(item.payload), id, type, listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        String reponseString = item.body;
                        String tagString = getEtag(item.headers);

                        // save item to local db
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = reponseString.getBytes();
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        // The same string is stored and parsed, so the next cached delivery
                        // reproduces exactly what this call delivered.
                        parsePagedTracks(reponseString, id, type, listener);

                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }


    /**
     * Parses a page object whose items array holds track-style entries, always through
     * parseFavoriteArtists. A null body with a listener reports only onError. A JSON failure,
     * including a missing items key, reports onError followed by onTracksLoaded with a null list.
     */
    private static void parsePagedTracks(final String replyString, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener) {
        List<TiDalTracksBaseItem> list = null;
        int total = 0;
        if (replyString == null && listener != null) {
            listener.onError(new Throwable("content == null"));
            return;
        } else {
            try {
                JSONObject jsb = new JSONObject(replyString);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                    return;
                } else {
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    list = parseFavoriteArtists(jsb.getJSONArray("items"),imageSize);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }

        if (listener != null) {
            listener.onTracksLoaded(listType, total, list);
        }
    }

    /**
     * Cache-then-network load of topTracksUrl, parsed by parsePagedTracks with subKey echoed as
     * the list type. The request headers start from the list returned by
     * OkHttpDataUtil.defaultParams(), and If-None-Match is appended to it when a cached record
     * exists.
     */
    public static void loadAlbumTracks(String id, String type, final String imageSize, final String subKey, int off, int total, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.topTracksUrl(id,type,off,total);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<Param> list = OkHttpDataUtil.defaultParams();
        if (item != null && item.url != null && item.url.length() > 0) {
            Param realParam = new Param("If-None-Match", item.eTag);
            list.add(realParam);

            parsePagedTracks(new String(item.payload), subKey, imageSize, listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        // The ETag is read on every reply but only used when the status is not
                        // 304.
                        String tagString = getEtag(item.headers);
                        if(item.code != 304)
                        {
                            // save item to local db
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = item.body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);

                            parsePagedTracks(item.body, subKey, imageSize, listener);

                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Cache-then-network load of albumsFilterUrl, whose URL also takes imageSize. The cached and
     * fresh bodies go to parseItemsByType with imageSize in the type position and subKey in the
     * size position. The playlists branch is therefore taken only when imageSize equals
     * "playlists".
     */
    public static void loadPlaylistItems(String id, String type, String subKey, final String imageSize, int total, int off, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.albumsFilterUrl(id,type,imageSize,total, off);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<Param> list = OkHttpDataUtil.defaultParams();
        if (item != null && item.url != null && item.url.length() > 0) {
            Param realParam = new Param("If-None-Match", item.eTag);
            list.add(realParam);

            parseItemsByType(new String(item.payload), imageSize, subKey, listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else {
                        String tagString = getEtag(item.headers);

                        if (item.code != 304) {
                            // save item to local db
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = item.body.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);

                            parseItemsByType(item.body, imageSize, subKey, listener);

                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Cache-then-network load of albumTracksUrl. type selects the parser inside parseItemsByType,
     * and imageSize sizes the cover URLs of the track-style items.
     */
    public static void loadTracksByRef(String id, final String imageSize, final String type, int total, String listType, final IOnTiDalRequestTracksDetailListener listener){

        final String url = TiDalRequestURLContent.albumTracksUrl(id,total,listType);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0)
        {
            Param realParam = new Param("If-None-Match",item.eTag);
            list.add(realParam);

            parseItemsByType(new String(item.payload), type, imageSize, listener);
        }

        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else
                    {
                        // Only a non-304 reply reads the ETag here; a 304 leaves the stored record
                        // and the earlier cached delivery as the final result.
                        if(item.code != 304)
                        {
                            String tagString = getEtag(item.headers);
                            String contentString = item.body;

                            // save item to local db
                            TidalRequestETagItem item2 = new TidalRequestETagItem();
                            item2.url = url;
                            item2.eTag = tagString;
                            item2.payload = contentString.getBytes();
                            LocalDBTiDalETag.getInstance().saveETag(item2);

                            parseItemsByType(contentString, type, imageSize, listener);
                        }
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Public helper that maps an array of playlist objects to TiDalPlaylistsTracksItem entries;
     * each object is either bare or wrapped under an item key. Entries that are not objects, or
     * that fail inside parsePlaylistItem, are skipped, so the result can be shorter than the
     * array. A null or empty array returns null.
     */
    public static List<TiDalTracksBaseItem> parseItemList(String imageSize, JSONArray jsa){
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    try {
                        TiDalTracksBaseItem item = null;
                        JSONObject o = jsa.getJSONObject(i);
                        if (o != null) {
                            // Wrapped entries are unwrapped one level. For example,
                            // {"created":…,"item":{"uuid":…}} is parsed from the inner object, and
                            // the outer fields are ignored.
                            if(o.has("item"))
                            {
                                item = parsePlaylistItem(o.getJSONObject("item"), imageSize);
                            }else {
                                item = parsePlaylistItem(o, imageSize);
                            }
                            if (item != null) {
                                list.add(item);
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Fills a TiDalPlaylistsTracksItem from one playlist object. It returns null when json is null
     * or when any getter throws, so a partly filled item is never returned.
     */
    private static TiDalTracksBaseItem parsePlaylistItem(JSONObject json, String imageSize){
        TiDalTracksBaseItem item = null;
        if (json == null) {
            return null;
        }
        item = new TiDalPlaylistsTracksItem();
        try {
            // uuid goes to playlistUuid, lastUpdated to playlistImage, type to playlistTitle and
            // publicPlaylist to fromPlaylist. These are subclass fields, which is why each
            // assignment casts item.
            if(json.has("uuid")) {
                ((TiDalPlaylistsTracksItem)item).playlistUuid = json.getString("uuid");
            }else {
                ((TiDalPlaylistsTracksItem)item).playlistUuid = "";
            }
            if(json.has("title")) {
                item.title = json.getString("title");
            }else {
                item.title = "";
            }
            if(json.has("numberOfTracks")){
                item.numberOfTracks = json.getString("numberOfTracks");
            }else {
                item.numberOfTracks = "0";
            }
            // Only the creator's id is read. When creator is present, artist and artistType are
            // not assigned here; when it is absent, they are set to empty strings.
            if(json.has("creator")){
                JSONObject o2 = json.getJSONObject("creator");
                if(o2.has("id")) {
                    item.itemId = o2.getLong("id");
                }else {
                    item.itemId = 0;
                }
            }else {
                item.itemId = 0;
                item.artist = "";
                item.artistType = "";
            }
            if(json.has("description")) {
                item.description = json.getString("description");
            }else {
                item.description = "";
            }
            if(json.has("duration")) {
                item.duration = json.getLong("duration");
            }else {
                item.duration = 1;
            }
            if(json.has("lastUpdated")) {
                ((TiDalPlaylistsTracksItem)item).playlistImage = json.getString("lastUpdated");
            }else {
                ((TiDalPlaylistsTracksItem)item).playlistImage = "";
            }
            // created is stored as the raw string from the reply; no date parsing happens here.
            if(json.has("created")) {
                item.createdDate = json.getString("created");
            }else {
                item.createdDate = "";
            }
            if(json.has("type")) {
                ((TiDalPlaylistsTracksItem)item).playlistTitle = json.getString("type");
            }else {
                ((TiDalPlaylistsTracksItem)item).playlistTitle = "";
            }
            if(json.has("publicPlaylist")) {
                ((TiDalPlaylistsTracksItem)item).fromPlaylist = json.getBoolean("publicPlaylist");
            }else {
                ((TiDalPlaylistsTracksItem)item).fromPlaylist = false;
            }
            if(json.has("url")) {
                item.albumId2 = json.getString("url");
            }else {
                item.albumId2 = "";
            }
            // The image key is expanded into imageUri with the given size even when that size is
            // blank, as in parseSearchArtists.
            if(json.has("image")) {
                item.isrc = json.getString("image");
                item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
            }else {
                item.isrc = "";
                item.imageUri = "";
            }

        } catch (JSONException err) {
            err.printStackTrace();
            item = null;
        }

        return item;
    }

    /**
     * Shared track-style parser used by the artist, paged-track and search loaders, and by
     * parseItemsByType for non-playlist types. It returns null for a null or empty array, and
     * otherwise one item per entry. A JSONException midway is printed, and the partly filled item
     * is still added.
     */
    private static List<TiDalTracksBaseItem> parseFavoriteArtists(JSONArray jsa, String imageSize){
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        JSONObject o = jsa.getJSONObject(i);
                        if(o.has("id")) {
                            // songId holds the entry's id, and playUri is the fixed scheme prefix
                            // followed by that id, so id 12345 gives the prefix plus "12345".
                            // Without an id, songId is 0 and playUri is empty.
                            item.songId = o.getLong("id");
                            item.playUri = "wiimu_search://" + item.songId;
                        }else {
                            item.songId = 0;
                            item.playUri = "";
                        }
                        if(o.has("description")) {
                            item.description = o.getString("description");
                        }else {
                            item.description = "";
                        }
                        if(o.has("title")) {
                            item.title = o.getString("title");
                        }else {
                            item.title = "";
                        }
                        if(o.has("duration")) {
                            item.duration = o.getLong("duration");
                        }else {
                            item.duration = 1;
                        }
                        if(o.has("allowStreaming")) {
                            item.favorite = o.getBoolean("allowStreaming");
                        }else {
                            item.favorite = false;
                        }
                        if(o.has("streamReady")) {
                            item.explicit = o.getBoolean("streamReady");
                        }else {
                            item.explicit = false;
                        }
                        if(o.has("streamStartDate")) {
                            item.quality2 = o.getString("streamStartDate");
                        }else {
                            item.quality2 = "";
                        }
                        if(o.has("premiumStreamingOnly")) {
                            item.playable = o.getBoolean("premiumStreamingOnly");
                        }else {
                            item.playable = false;
                        }
                        // Uses the same numberOfTracks-then-trackNumber fallback, ending in "0",
                        // as parseAlbumList.
                        if(o.has("numberOfTracks")) {
                            item.numberOfTracks = o.getString("numberOfTracks");
                        }else if(o.has("trackNumber")){
                            item.numberOfTracks = o.getString("trackNumber");
                        }else {
                            item.numberOfTracks = "0";
                        }
                        if(o.has("volumeNumber")) {
                            item.trackNumber = o.getInt("volumeNumber");
                        }else {
                            item.trackNumber = 0;
                        }
                        if(o.has("version")) {
                            item.artistId = o.getString("version");
                        }else {
                            item.artistId = "";
                        }
                        if(o.has("popularity")) {
                            item.durationSeconds = o.getInt("popularity");
                        }else {
                            item.durationSeconds = 0;
                        }
                        if(o.has("copyright")) {
                            item.artistName = o.getString("copyright");
                        }else {
                            item.artistName = "";
                        }
                        if(o.has("url")) {
                            item.albumId2 = o.getString("url");
                        }else {
                            item.albumId2 = "";
                        }
                        // Unlike parseAlbumList there is no else branch, so an entry without an
                        // artist object keeps the constructor's values for itemId, artist and
                        // artistType.
                        if(o.has("artist")) {
                            JSONObject o2 = o.getJSONObject("artist");
                            if(o2.has("id")) {
                                item.itemId = o2.getLong("id");
                            }else {
                                item.itemId = 0;
                            }
                            if(o2.has("name")) {
                                item.artist = o2.getString("name");
                            }else {
                                item.artist = "";
                            }
                            if(o2.has("type")) {
                                item.artistType = o2.getString("type");
                            }else {
                                item.artistType = "";
                            }
                        }
                        // the album's cover wins; the track's own cover is only used when the album has none
                        boolean hasAlbumCover;
                        // Example: an entry with album.cover "a" and cover "b" gets isrc "a". With
                        // an album but no album cover, isrc is first cleared and then set to "b".
                        // With no album object, the album fields keep their defaults and isrc
                        // comes from cover alone.
                        if(o.has("album")) {
                            JSONObject o2 = o.getJSONObject("album");
                            if(o2.has("id")) {
                                // albumId is left unchanged when the album object has no id;
                                // albumTitle, by contrast, is always assigned.
                                item.albumId = o2.getLong("id");
                            }
                            if(o2.has("title")) {
                                item.albumTitle = o2.getString("title");
                            }else {
                                item.albumTitle = "";
                            }
                            if(o2.has("cover")) {
                                hasAlbumCover = true;
                                item.isrc = o2.getString("cover");
                                if (imageSize != null && imageSize.trim().length() > 0) {
                                    item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                                } else {
                                    item.imageUri = "";
                                }
                            }else {
                                item.isrc = "";
                                item.imageUri = "";
                                hasAlbumCover = false;
                            }
                        }else {
                            hasAlbumCover = false;
                        }
                        if(!hasAlbumCover) {
                            if(o.has("cover")) {
                                item.isrc = o.getString("cover");
                                if (imageSize != null && imageSize.trim().length() > 0) {
                                    item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                                } else {
                                    item.imageUri = "";
                                }
                            }else {
                                item.isrc = "";
                                item.imageUri = "";
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The add is outside the try, so a malformed entry still occupies its position
                    // in the returned list.
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Maps category objects to TiDalMainBaseItem: name becomes id and path becomes title, and
     * image is kept raw and expanded into subtitle with the given size. The five has* flags
     * default to false. Null or empty input returns null. A bad entry is printed and still added
     * with whatever fields were set before the failure.
     */
    private static List<TiDalMainBaseItem> parseMainItems(String imageSize, JSONArray jsa){
        List<TiDalMainBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalMainBaseItem item = new TiDalMainBaseItem();
                    try {
                        JSONObject o = jsa.getJSONObject(i);
                        if(o.has("name")) {
                            item.id = o.getString("name");
                        }else {
                            item.id = "";
                        }
                        if(o.has("path")) {
                            item.title = o.getString("path");
                        }else {
                            item.title = "";
                        }
                        if(o.has("hasPlaylists")) {
                            item.hasPlaylists = o.getBoolean("hasPlaylists");
                        }else {
                            item.hasPlaylists = false;
                        }
                        if(o.has("hasArtists")) {
                            item.hasArtists = o.getBoolean("hasArtists");
                        }else {
                            item.hasArtists = false;
                        }
                        if(o.has("hasAlbums")) {
                            item.hasAlbums = o.getBoolean("hasAlbums");
                        }else {
                            item.hasAlbums = false;
                        }
                        if(o.has("hasTracks")) {
                            item.hasTracks = o.getBoolean("hasTracks");
                        }else {
                            item.hasTracks = false;
                        }
                        if(o.has("hasVideos")) {
                            item.hasVideos = o.getBoolean("hasVideos");
                        }else {
                            item.hasVideos = false;
                        }
                        if(o.has("image")) {
                            item.image = o.getString("image");
                            // subtitle holds the full image URL. imageUrl is called even with an
                            // empty imageSize, which is what the main, featured and sub-category
                            // parsers pass.
                            item.subtitle = TiDalRequestURLContent.imageUrl(item.image, imageSize);
                        }else {
                            item.image = "";
                            item.subtitle = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Scans the headers in order and returns the value of the first one whose name equals ETAG
     * ignoring letter case, so ETag, etag and Etag all match. It returns an empty string when
     * headers is null or no such header exists.
     */
    private static String getEtag(Headers headers) {
        String etag = "";
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String str = headers.name(i);
                if (str.toUpperCase().equals("ETAG")) {
                    etag = headers.value(i);

                    // Stopping at the first match means a repeated ETag header contributes only
                    // its first value.
                    break;
                }
            }
        }

        return etag;
    }

    /**
     * Maps favourite-artist entries into TiDalTracksBaseItem; each entry has an optional created
     * date and an item object holding the artist. Unlike the track-style parsers, one
     * JSONException makes the whole method return null, discarding items already parsed. A null or
     * empty array also returns null.
     */
    public static List<TiDalTracksBaseItem> parseArtistItems(String imageSize, JSONArray jsa){
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        JSONObject o = jsa.getJSONObject(i);
                        if(o.has("created")) {
                            item.createdDate = o.getString("created");
                        }else {
                            item.createdDate = "";
                        }
                        if(o.has("item")) {
                            JSONObject item2 = o.getJSONObject("item");
                            if(item2.has("id")) {
                                item.itemId = item2.getLong("id");
                            }else {
                                item.itemId = 0;
                            }
                            if(item2.has("name")) {
                                // The artist name is copied into both artist and name, so either
                                // field can be read for display.
                                item.artist = item2.getString("name");
                                item.name = item.artist;
                            }else {
                                item.artist = "";
                                item.name = "";
                            }
                            if(item2.has("url")) {
                                item.albumId2 = item2.getString("url");
                            }else {
                                item.albumId2 = "";
                            }
                            if(item2.has("picture")) {
                                item.isrc = item2.getString("picture");
                                item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                            }else {
                                item.isrc = "";
                                item.imageUri = "";
                            }
                        }else {
                            // An entry without an item object keeps its created date, and every
                            // artist field is blanked rather than left at constructor values.
                            item.itemId = 0;
                            item.artist = "";
                            item.name = "";
                            item.albumId2 = "";
                            item.isrc = "";
                            item.imageUri = "";
                        }

                        list.add(item);
                    } catch (JSONException e) {

                        e.printStackTrace();
                        // Returning here discards the whole list, so a caller cannot tell this
                        // failure apart from an empty input.
                        return null;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Maps favourite-album entries, each a created date plus a nested item album, into
     * TiDalTracksBaseItem. It returns null on null or empty input, or on the first JSONException.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteAlbums(String imageSize, JSONArray jsa){
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        JSONObject item2 = null;
                        JSONObject o = jsa.getJSONObject(i);
                        if(o.has("created")) {
                            item.createdDate = o.getString("created");
                        }else {
                            item.createdDate = "";
                        }
                        if(o.has("item")){
                            item2 = o.getJSONObject("item");
                            if(item2.has("id")) {
                                item.albumId = item2.getLong("id");
                            }else {
                                item.albumId = 0;
                            }
                            if(item2.has("title")) {
                                item.title = item2.getString("title");
                            }else {
                                item.title = "";
                            }
                            if(item2.has("duration")) {
                                item.duration = item2.getLong("duration");
                            }else {
                                item.duration = 1;
                            }
                            if(item2.has("streamReady")) {
                                item.explicit = item2.getBoolean("streamReady");
                            }else {
                                item.explicit = false;
                            }
                            if(item2.has("streamStartDate")) {
                                item.quality2 = item2.getString("streamStartDate");
                            }else {
                                item.quality2 = "";
                            }
                            if(item2.has("allowStreaming")) {
                                item.favorite = item2.getBoolean("allowStreaming");
                            }else {
                                item.favorite = false;
                            }
                            if(item2.has("premiumStreamingOnly")) {
                                item.playable = item2.getBoolean("premiumStreamingOnly");
                            }else {
                                item.playable = false;
                            }
                            if(item2.has("numberOfTracks")) {
                                item.numberOfTracks = item2.getString("numberOfTracks");
                            }else {
                                item.numberOfTracks = "0";
                            }
                            // numberOfVolumes is stored in trackNumber, and a few lines below type
                            // is stored in trackId.
                            if(item2.has("numberOfVolumes")) {
                                item.trackNumber = item2.getInt("numberOfVolumes");
                            }else {
                                item.trackNumber = 0;
                            }
                            if(item2.has("releaseDate")) {
                                item.releaseDate = item2.getString("releaseDate");
                            }else {
                                item.releaseDate = "";
                            }
                            if(item2.has("copyright")) {
                                item.artistName = item2.getString("copyright");
                            }else {
                                item.artistName = "";
                            }
                            if(item2.has("type")) {
                                item.trackId = item2.getString("type");
                            }else {
                                item.trackId = "";
                            }
                            if(item2.has("version")) {
                                item.artistId = item2.getString("version");
                            }else {
                                item.artistId = "";
                            }
                            if(item2.has("url")) {
                                item.albumId2 = item2.getString("url");
                            }else {
                                item.albumId2 = "";
                            }
                            // imageUri is built here without the blank-size check used by
                            // parseAlbumList and parseFavoriteArtists.
                            if(item2.has("cover")) {
                                item.isrc = item2.getString("cover");
                                item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                            }else {
                                item.isrc = "";
                                item.imageUri = "";
                            }
                            if(item2.has("artist")) {
                                JSONObject o2 = item2.getJSONObject("artist");
                                if (o2.has("id")) {
                                    item.itemId = o2.getLong("id");
                                } else {
                                    item.itemId = 0;
                                }
                                if (o2.has("name")) {
                                    item.artist = o2.getString("name");
                                } else {
                                    item.artist = "";
                                }
                                if (o2.has("type")) {
                                    item.artistType = o2.getString("type");
                                } else {
                                    item.artistType = "";
                                }
                            }else {
                                item.itemId = 0;
                                item.artist = "";
                                item.artistType = "";
                            }

                        }else {
                            // An entry without an item object keeps only its created date; the
                            // album id, names, url and image fields are blanked.
                            item.albumId = 0;
                            item.artist = "";
                            item.name = "";
                            item.albumId2 = "";
                            item.isrc = "";
                            item.imageUri = "";
                        }

                        list.add(item);
                    } catch (JSONException e) {

                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return list;
    }
    /**
     * Maps favourite-track entries to TiDalTracksBaseItem with the field mapping of
     * parseFavoriteArtists, except that numberOfTracks comes only from trackNumber. Null or empty
     * input, or any JSONException, returns null for the whole list.
     */
    public static List<TiDalTracksBaseItem> parseFavoriteTracks(String imageSize, JSONArray jsa){
        List<TiDalTracksBaseItem> list = null;
        if (jsa != null) {
            int len = jsa.length();
            if (len > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < len; ++i) {
                    TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                    try {
                        JSONObject o = jsa.getJSONObject(i);
                        if(o.has("created")) {
                            item.createdDate = o.getString("created");
                        }else {
                            item.createdDate = "";
                        }
                        if(o.has("item")){

                            JSONObject o2 = o.getJSONObject("item");
                            if (o2.has("id")) {
                                item.songId = o2.getLong("id");
                                // playUri is built from the id with the same fixed prefix as in
                                // parseFavoriteArtists, so both parsers produce interchangeable
                                // play addresses.
                                item.playUri = "wiimu_search://" + item.songId;
                            } else {
                                item.songId = 0;
                                item.playUri = "";
                            }
                            if (o2.has("title")) {
                                item.title = o2.getString("title");
                            } else {
                                item.title = "";
                            }
                            if (o2.has("duration")) {
                                item.duration = o2.getLong("duration");
                            } else {
                                item.duration = 1;
                            }
                            if (o2.has("allowStreaming")) {
                                item.favorite = o2.getBoolean("allowStreaming");
                            } else {
                                item.favorite = false;
                            }
                            if (o2.has("streamReady")) {
                                item.explicit = o2.getBoolean("streamReady");
                            } else {
                                item.explicit = false;
                            }
                            if (o2.has("streamStartDate")) {
                                item.quality2 = o2.getString("streamStartDate");
                            } else {
                                item.quality2 = "";
                            }
                            if (o2.has("premiumStreamingOnly")) {
                                item.playable = o2.getBoolean("premiumStreamingOnly");
                            } else {
                                item.playable = false;
                            }
                            if (o2.has("trackNumber")) {
                                item.numberOfTracks = o2.getString("trackNumber");
                            } else {
                                item.numberOfTracks = "0";
                            }
                            if (o2.has("volumeNumber")) {
                                item.trackNumber = o2.getInt("volumeNumber");
                            } else {
                                item.trackNumber = 0;
                            }
                            if (o2.has("version")) {
                                item.artistId = o2.getString("version");
                            } else {
                                item.artistId = "";
                            }
                            if (o2.has("popularity")) {
                                item.durationSeconds = o2.getInt("popularity");
                            } else {
                                item.durationSeconds = 0;
                            }
                            if (o2.has("copyright")) {
                                item.artistName = o2.getString("copyright");
                            } else {
                                item.artistName = "";
                            }
                            if (o2.has("url")) {
                                item.albumId2 = o2.getString("url");
                            } else {
                                item.albumId2 = "";
                            }
                            if (o2.has("artist")) {
                                JSONObject o3 = o2.getJSONObject("artist");
                                if (o3.has("id")) {
                                    item.itemId = o3.getLong("id");
                                } else {
                                    item.itemId = 0;
                                }
                                if (o3.has("name")) {
                                    item.artist = o3.getString("name");
                                } else {
                                    item.artist = "";
                                }
                                if (o3.has("type")) {
                                    item.artistType = o3.getString("type");
                                } else {
                                    item.artistType = "";
                                }

                            } else {
                                item.itemId = 0;
                                item.artist = "";
                                item.artistType = "";
                            }

                            // The album supplies albumId, albumTitle and the cover. A missing
                            // album clears those fields and isrc but leaves imageUri at its
                            // constructed value.
                            if (o2.has("album")) {
                                JSONObject o4 = o2.getJSONObject("album");
                                if (o4.has("id")) {
                                    item.albumId = o4.getLong("id");
                                } else {
                                    item.albumId = 0;
                                }
                                if (o4.has("title")) {
                                    item.albumTitle = o4.getString("title");
                                } else {
                                    item.albumTitle = "";
                                }
                                if (o4.has("cover")) {
                                    item.isrc = o4.getString("cover");
                                    if (imageSize != null && imageSize.trim().length() > 0) {
                                        item.imageUri = TiDalRequestURLContent.imageUrl(item.isrc, imageSize);
                                    } else {
                                        item.imageUri = "";
                                    }
                                } else {
                                    item.isrc = "";
                                    item.imageUri = "";
                                }

                            } else {
                                item.albumId = 0;
                                item.albumTitle = "";
                                item.isrc = "";
                            }

                        }

                        // Entries without an item object are added with only createdDate set, so
                        // the list keeps one element per array entry.
                        list.add(item);
                    } catch (JSONException e) {

                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Cache-then-network load of a user favourites page built from id, type, subKey, off and
     * total. type is the parser selector, so "playlists" gives playlist items and other values
     * give track-style items.
     */
    public static void loadArtistTracks(String id, String type, String subKey, final String imageSize, int off, int total, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.userFavoritesPageUrl(id,type,subKey,off,total);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0) {
            list.add(new OkHttpUtils.Param("If-None-Match", item.eTag));
            parseItemsByType(new String(item.payload), type, imageSize, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem)response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        // save item to local db
                        String tagString = getEtag(item.headers);
                        String responseData = item.body;
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = responseData.getBytes();
                        // The stored payload and the parsed text are the same string, keeping
                        // cached and fresh deliveries consistent.
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        parseItemsByType(responseData, type, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Cache-then-network load of userPlaylistsUrl built from id and type. subKey, not type,
     * selects the parser inside parseItemsByType.
     */
    public static void loadCollection(String id, String type, String subKey, final String imageSize, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.userPlaylistsUrl(id, type);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0) {
            list.add(new OkHttpUtils.Param("If-None-Match", item.eTag));
            parseItemsByType(new String(item.payload), subKey, imageSize, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem)response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        // save item to local db
                        String tagString = getEtag(item.headers);
                        String bodyString = item.body;
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = bodyString.getBytes();
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        parseItemsByType(bodyString, subKey, imageSize, listener);

                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Cache-then-network load of a favourites page from userFavoritesPageUrl. The body is parsed
     * by parseTypedResults, which picks the artist, album or track favourites parser by type.
     */
    public static void searchByType(String id, String type, String subKey, final String imageSize, int max, int off, final IOnTiDalRequestTracksDetailListener listener){
        final String url =  TiDalRequestURLContent.userFavoritesPageUrl(id,type,subKey,max,off);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0)
        {
            Param realParam = new Param("If-None-Match",item.eTag);
            list.add(realParam);

            parseTypedResults(new String(item.payload), type, imageSize, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        String content = item.body;
                        String tagString = getEtag(item.headers);

                        // save item to local db
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = content.getBytes();
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        parseTypedResults(content, type, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Chooses a parser by listType: "artists", "albums" or "tracks". Any other value delivers a
     * null list with the reply's total. A reply without items gets onError only, and listType must
     * be non-null because equals is called on it.
     */
    private static void parseTypedResults(final String body, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener){
        try {
            JSONObject jsb = new JSONObject(body);
            int total = 0;
            List<TiDalTracksBaseItem> items = null;
            if(jsb.has("totalNumberOfItems")){
                total = jsb.getInt("totalNumberOfItems");
            }

            if(jsb.has("items")){
                // Example: listType "albums" with items present calls parseFavoriteAlbums. If any
                // album entry is malformed, that parser returns null, and the listener receives a
                // null list together with the total.
                if(listType.equals("artists")){
                    items = parseArtistItems(imageSize,jsb.getJSONArray("items"));
                }else if(listType.equals("albums")) {
                    items = parseFavoriteAlbums(imageSize, jsb.getJSONArray("items"));
                }else if(listType.equals("tracks")) {
                    items =  parseFavoriteTracks(imageSize,jsb.getJSONArray("items"));
                }
                if(listener != null) {
                    listener.onTracksLoaded(listType, total, items);
                }
            }else {
                if(listener != null) {
                    listener.onError(new Throwable("no items failed."));
                }
            }

        } catch (JSONException err) {
            err.printStackTrace();
            if(listener != null) {
                // The JSONException itself is passed on here, not a new Throwable carrying its
                // message as in the page parsers.
                listener.onError(err);
            }
        }
    }

    /**
     * Cache-then-network load of itemTracksUrl, parsed by parseSearchTracks with subKey echoed as
     * the list type and imageSize used for cover URLs.
     */
    public static void loadSearchResults(String value, String type, final String imageSize, final String subKey, int total, String listType, final IOnTiDalRequestTracksDetailListener listener){
        final String url = TiDalRequestURLContent.itemTracksUrl(value,type,total,listType);
        TidalRequestETagItem item = LocalDBTiDalETag.getInstance().getETag(url);
        final List<OkHttpUtils.Param> list = new ArrayList<>();
        if(item != null && item.url != null && item.url.length()>0)
        {
            OkHttpUtils.Param realParam = new OkHttpUtils.Param("If-None-Match",item.eTag);
            list.add(realParam);

            parseSearchTracks(new String(item.payload), subKey, imageSize, listener);
        }
        OkHttpUtils.getWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        String content = item.body;
                        String tagString = getEtag(item.headers);

                        // save item to local db
                        TidalRequestETagItem item2 = new TidalRequestETagItem();
                        item2.url = url;
                        item2.eTag = tagString;
                        item2.payload = content.getBytes();
                        LocalDBTiDalETag.getInstance().saveETag(item2);

                        parseSearchTracks(content, subKey, imageSize, listener);
                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Behaves like parsePagedTracks. It parses items in track style, reports onError alone for a
     * null body, and reports onError then onTracksLoaded with a null list for JSON errors.
     */
    private static void parseSearchTracks(final String replyString, final String listType, final String imageSize, final IOnTiDalRequestTracksDetailListener listener){
        int total = 0;
        List<TiDalTracksBaseItem> list = null;

        if (replyString == null && listener != null) {
            listener.onError(new Throwable("arg2 == null"));
            return;
        } else {
            try {
                JSONObject jsb = new JSONObject(replyString);
                if (jsb == null && listener != null) {
                    listener.onError(new Throwable("jsb == null"));
                    return;
                } else {
                    if (jsb.has("totalNumberOfItems")) {
                        total = jsb.getInt("totalNumberOfItems");
                    }

                    list = parseFavoriteArtists(jsb.getJSONArray("items"), imageSize);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(new Throwable(e.getLocalizedMessage()));
                }
            }
        }

        if (listener != null) {
            listener.onTracksLoaded(listType, total, list);
        }
    }

    /**
     * Posts a one-field form, name=value, to the URL built from command, eTag and sessionID.
     * Success means only that OkHttpUtils reported success; the response is not inspected, and the
     * listener just receives "success".
     */
    public static void sendFormParam(String command, String eTag, String name, String value, String sessionID, final IOnTiDalRequestStatusListener listener){
        final String url = TiDalRequestURLContent.userFavoritesUrl(command, eTag, sessionID);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        list.add(new OkHttpUtils.Param(name, value));

        OkHttpUtils.postForm(url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (listener != null) {
                    listener.onResult("success");
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        }, list);
    }

    /**
     * Sends a GET to itemTracksUrl and reports the reply's ETag header value, or an empty string
     * when there is none. The body is ignored and nothing is cached. A 304 reply produces no
     * callback at all.
     */
    public static void fetchStatusText(String id, String token, int pagIndex, String sessionID, final IOnTiDalRequestStatusListener listener){
        final String url = TiDalRequestURLContent.itemTracksUrl(id,token,pagIndex,sessionID);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (response == null) {
                    onError2(new Exception("err"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) response;
                    if (item == null) {
                        onError2(new Exception("err"));
                    } else if(item.code != 304)
                    {
                        String tagString = getEtag(item.headers);
                        if (listener != null) {
                            // The listener receives the tag text rather than a status word, so
                            // callers can pass it on as the eTag argument of the write calls.
                            listener.onResult(tagString);
                        }

                    }
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Posts to playlistTrackUrl with script sent as the If-None-Match header value and no form
     * fields, then reports "success" without reading the response.
     */
    public static void deleteWithEtag(String id, int pagIndex, String sessionID, String script, final IOnTiDalRequestStatusListener listener){
        final String url = TiDalRequestURLContent.playlistTrackUrl(id,pagIndex, sessionID);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        list.add(new OkHttpUtils.Param("If-None-Match", script));

        OkHttpUtils.postWithHeaders(list, url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (listener != null) {
                    listener.onResult("success");
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Posts to the URL from userFavoriteItemUrl with no headers or form fields, since all four
     * arguments go into the URL. Success is reported without inspecting the reply.
     */
    public static void deleteResource(String tracks, String id, String sessionID, String eTag, final IOnTiDalRequestStatusListener listener){
        final String url = TiDalRequestURLContent.userFavoriteItemUrl(tracks, id, sessionID, eTag);

        OkHttpUtils.post(url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (listener != null) {
                    listener.onResult("success");
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        });
    }

    /**
     * Posts a form with trackIds, toIndex, token, sessionId and countryCode to playlistTracksUrl,
     * sending eTag as If-None-Match. The comment argument only selects the URL. id is sent
     * verbatim as trackIds, and pagIndex as its decimal string.
     */
    public static void addTracksToPlaylist(String comment, String id, int pagIndex, String sessionID, String eTag, final IOnTiDalRequestStatusListener listener){
        final String url = TiDalRequestURLContent.playlistTracksUrl(comment);
        List<OkHttpUtils.Param> list = new ArrayList<>();
        list.add(new OkHttpUtils.Param("trackIds",id));
        // Example: pagIndex 3 is sent as toIndex=3.
        list.add(new OkHttpUtils.Param("toIndex",""+ pagIndex));
        list.add(new OkHttpUtils.Param("token", "YOUR_TIDAL_TOKEN"));
        list.add(new OkHttpUtils.Param("sessionId", sessionID));
        // countryCode is read from a static member of TiDalRequestURLContent when this call runs,
        // so it reflects whatever value that member holds at that moment.
        list.add(new OkHttpUtils.Param("countryCode", TiDalRequestURLContent.countryCode));

        List<OkHttpUtils.Param> aList = new ArrayList<>();
        aList.add(new OkHttpUtils.Param("If-None-Match", eTag));
        // The header list is passed before the form list in this call's arguments; swapping them
        // would send the headers as form fields.
        OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(final Object response) {

                if (listener != null) {
                    listener.onResult("success");
                }
            }

            @Override
            public void onError2(final Exception arg2) {
                if (listener != null) {
                    listener.onError(arg2);
                }
            }
        }, aList, list);
    }
}
