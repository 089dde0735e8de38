package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzRequestAction {
    public interface IRequestCallBack {
        public void onSuccess(List<QobuzBaseItem> list);

        public void onError(Throwable e, int errCode);
    }

    /**
     * 获取专辑详情
     */
    public static void getAlbumDetail(String albumId, final IRequestCallBack callBack) {
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/get?album_id=%s&app_id=%s&user_auth_token=%s", albumId,
                "YOUR_QOBUZ_APP_ID", getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "release detail album_id = " + albumId);

        // Deliver the cached response first, then refresh from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        // A cached response reaches onSuccess before the network call starts, so callers can
        // receive onSuccess twice for one request, or a cached onSuccess followed by a network
        // onError.
        if (body != null) {
            // The check is on content, the URL key, not on bytes; an entry saved with a key but no
            // bytes reaches new String(body.bytes) unguarded.
            if (body.content != null && body.content.length() > 0) {
                // The bytes are decoded with the platform default charset, the same one getBytes()
                // used when saving, so both sides must keep using the same charset.
                String str = new String(body.bytes);
                try {
                    List<QobuzBaseItem> list = parseAlbumList(new JSONObject(str));
                    // Unlike onError2, this path does not check callBack for null, so
                    // getAlbumDetail needs a non-null callback whenever a cache entry exists.
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code 500 marks a body that is not a JSON object, whether cached or live;
                    // network failures use the per-method codes instead.
                    callBack.onError(new Exception("json error"), 500);
                }
            }
        }

        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object item) {
                // The response is never checked for an HTTP error status here; whatever body
                // arrives is cached and parsed.
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // The cast needs the callback to deliver an OkHttpResponseItem; another type
                // throws ClassCastException on this callback thread.
                OkHttpResponseItem hitem = (OkHttpResponseItem) item;
                if (hitem == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // A null body throws NullPointerException at getBytes() below before anything is
                // saved.
                String str = hitem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = str.getBytes();

                // The body is saved before it is parsed, so a response that fails JSON parsing is
                // still cached and will fail again from the cache on the next call.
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
                    // -1014 identifies a network failure from getAlbumDetail; getBestSellerAlbums
                    // uses -1015 and getSimilarArtists -1016.
                    callBack.onError(arg0, -1014);
                }
            }
        });

    }


    /**
     * Returns a list holding at most one item, because parseAlbumDetail returns null only for null
     * input.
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
     * Fills the album fields of a NewReleaseDetailItem from one album/get response object; missing
     * keys leave the field at its default.
     */
    private static QobuzBaseItem parseAlbumDetail(JSONObject json) {
        if (json == null) {
            return null;
        }

        QobuzBaseItem newReleaseItem = new NewReleaseDetailItem();
        // A single try covers every field, so a JSONException on one key, such as a non-boolean
        // "streamable", stops parsing there and returns the item with only the earlier fields set.
        try {
            if (json.has("genre")) {
                JSONObject objGenre = json.getJSONObject("genre");
                if (objGenre.has("id")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.genreId = objGenre.getString("id");
                }
                if (objGenre.has("color")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.genreColor = objGenre.getString("color");
                }
                if (objGenre.has("name")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.genreName = objGenre.getString("name");
                }
                if (objGenre.has("slug")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.genreSlug = objGenre.getString("slug");
                }
            }

            if (json.has("goodies")) {
                JSONArray jagoodies = json.getJSONArray("goodies");
                // Only the first goodies entry is kept; any further entries are ignored.
                if (jagoodies != null && jagoodies.length() > 0) {
                    JSONObject objGoodies = jagoodies.getJSONObject(0);
                    if (objGoodies.has("id")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesId = objGoodies.getString("id");
                    }
                    if (objGoodies.has("original_url")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesOriginalUrl = objGoodies.getString("original_url");
                    }
                    if (objGoodies.has("description")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesDescription = objGoodies.getString("description");
                    }
                    if (objGoodies.has("name")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesName = objGoodies.getString("name");
                    }
                    if (objGoodies.has("file_format_id")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesFileFormatId = objGoodies.getString("file_format_id");
                    }
                    if (objGoodies.has("url")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.goodiesUrl = objGoodies.getString("url");
                    }
                }
            }

            if (json.has("tracks_count")) {
                ((NewReleaseDetailItem) newReleaseItem).album.tracksCount = json.getString("tracks_count");
            }

            if (json.has("id")) {
                ((NewReleaseDetailItem) newReleaseItem).album.id = json.getString("id");
            }

            if (json.has("title")) {
                ((NewReleaseDetailItem) newReleaseItem).album.title = json.getString("title");
            }

            if (json.has("description")) {
                ((NewReleaseDetailItem) newReleaseItem).album.description = json.getString("description");
            }

            if (json.has("created_at")) {
                ((NewReleaseDetailItem) newReleaseItem).album.createdAt = json.getString("created_at");
            }

            if (json.has("artist")) {
                JSONObject objArtist = json.getJSONObject("artist");
                if (objArtist.has("id")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.artistId = objArtist.getString("id");
                }
                if (objArtist.has("albums_count")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.artistAlbumsCount = objArtist.getString("albums_count");
                }
                if (objArtist.has("name")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.artistName = objArtist.getString("name");
                }
                if (objArtist.has("slug")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.artistSlug = objArtist.getString("slug");
                }
            }

            if (json.has("image")) {
                JSONObject objImage = json.getJSONObject("image");
                if (objImage.has("thumbnail")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.imageThumbnail = objImage.getString("thumbnail");
                }
                if (objImage.has("small")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.imageSmall = objImage.getString("small");
                }
                if (objImage.has("large")) {
                    ((NewReleaseDetailItem) newReleaseItem).album.imageLarge = objImage.getString("large");
                }
            }

            if (json.has("media_count")) {
                ((NewReleaseDetailItem) newReleaseItem).album.mediaCount = json.getString("media_count");
            }

            if (json.has("copyright")) {
                ((NewReleaseDetailItem) newReleaseItem).album.copyright = json.getString("copyright");
            }

            if (json.has("product_url")) {
                ((NewReleaseDetailItem) newReleaseItem).album.productUrl = json.getString("product_url");
            }

            if (json.has("url")) {
                ((NewReleaseDetailItem) newReleaseItem).album.url = json.getString("url");
            }

            if (json.has("duration")) {
                ((NewReleaseDetailItem) newReleaseItem).album.duration = json.getString("duration");
            }

            if (json.has("released_at")) {
                ((NewReleaseDetailItem) newReleaseItem).album.releasedAt = json.getString("released_at");
            }

            if (json.has("slug")) {
                ((NewReleaseDetailItem) newReleaseItem).album.slug = json.getString("slug");
            }

            if (json.has("relative_url")) {
                ((NewReleaseDetailItem) newReleaseItem).album.relativeUrl = json.getString("relative_url");
            }

            if (json.has("qobuz_id")) {
                ((NewReleaseDetailItem) newReleaseItem).album.qobuzId = json.getString("qobuz_id");
            }

            if (json.has("product_sales_factors_yearly")) {
                ((NewReleaseDetailItem) newReleaseItem).album.productSalesFactorsYearly = json.getString("product_sales_factors_yearly");
            }

            if (json.has("purchasable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.purchasable = json.getBoolean("purchasable");
            }

            if (json.has("streamable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.streamable = json.getBoolean("streamable");
            }

            if (json.has("previewable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.previewable = json.getBoolean("previewable");
            }

            if (json.has("sampleable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.sampleable = json.getBoolean("sampleable");
            }

            if (json.has("downloadable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.downloadable = json.getBoolean("downloadable");
            }

            if (json.has("displayable")) {
                ((NewReleaseDetailItem) newReleaseItem).album.displayable = json.getBoolean("displayable");
            }

            if (json.has("streamable_at")) {
                ((NewReleaseDetailItem) newReleaseItem).album.streamableAt = json.getString("streamable_at");
            }

            if (json.has("maximum_sampling_rate")) {
                ((NewReleaseDetailItem) newReleaseItem).album.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }

            if (json.has("maximum_bit_depth")) {
                ((NewReleaseDetailItem) newReleaseItem).album.maximumBitDepth = json.getString("maximum_bit_depth");
            }

            if (json.has("hires")) {
                ((NewReleaseDetailItem) newReleaseItem).album.hires = json.getBoolean("hires");
            }

            // getJSONObject throws when "tracks" is not an object, such as a JSON null, and the
            // catch then returns the item without tracks.
            if (json.has("tracks")) {
                JSONObject objTracks = json.getJSONObject("tracks");
                if (objTracks != null) {
                    if (objTracks.has("offset")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.tracksOffset = objTracks.getString("offset");
                    }
                    if (objTracks.has("limit")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.tracksLimit = objTracks.getString("limit");
                    }
                    if (objTracks.has("total")) {
                        ((NewReleaseDetailItem) newReleaseItem).album.tracksTotal = objTracks.getString("total");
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
     * Returns null for null input or any parse error, an empty list when there is no "items"
     * array, and otherwise one NewReleaseDetailTracks per object element.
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
                    // getJSONObject throws for a non-object element, and the catch then drops the
                    // whole list, including tracks already parsed.
                    JSONObject objItem = itemsArray.getJSONObject(i);
                    if (objItem != null) {
                        NewReleaseDetailTracks item = new NewReleaseDetailTracks();
                        if (objItem.has("id")) {
                            ((NewReleaseDetailTracks) item).id = objItem.getString("id");
                        }
                        if (objItem.has("composer")) {
                            JSONObject objComposer = objItem.getJSONObject("composer");
                            if (objComposer.has("id")) {
                                ((NewReleaseDetailTracks) item).composerId = objComposer.getString("id");
                            }
                            if (objComposer.has("name")) {
                                ((NewReleaseDetailTracks) item).composerName = objComposer.getString("name");
                            }
                        }
                        if (objItem.has("performers")) {
                            ((NewReleaseDetailTracks) item).performers = objItem.getString("performers");
                        }
                        if (objItem.has("duration")) {
                            ((NewReleaseDetailTracks) item).duration = objItem.getString("duration");
                        }
                        if (objItem.has("title")) {
                            ((NewReleaseDetailTracks) item).title = objItem.getString("title");
                        }

                        if (objItem.has("performer")) {
                            JSONObject objPerformer = objItem.getJSONObject("performer");
                            if (objPerformer.has("id")) {
                                ((NewReleaseDetailTracks) item).performerId = objPerformer.getString("id");
                            }
                            if (objPerformer.has("name")) {
                                ((NewReleaseDetailTracks) item).performerName = objPerformer.getString("name");
                            }
                        }

                        if (objItem.has("copyright")) {
                            ((NewReleaseDetailTracks) item).copyright = objItem.getString("copyright");
                        }
                        if (objItem.has("media_number")) {
                            ((NewReleaseDetailTracks) item).mediaNumber = objItem.getString("media_number");
                        }
                        if (objItem.has("track_number")) {
                            ((NewReleaseDetailTracks) item).trackNumber = objItem.getString("track_number");
                        }
                        if (objItem.has("version")) {
                            ((NewReleaseDetailTracks) item).version = objItem.getString("version");
                        }
                        if (objItem.has("purchasable")) {
                            ((NewReleaseDetailTracks) item).purchasable = objItem.getBoolean("purchasable");
                        }
                        if (objItem.has("streamable")) {
                            ((NewReleaseDetailTracks) item).streamable = objItem.getBoolean("streamable");
                        }
                        if (objItem.has("previewable")) {
                            ((NewReleaseDetailTracks) item).previewable = objItem.getBoolean("previewable");
                        }
                        if (objItem.has("sampleable")) {
                            ((NewReleaseDetailTracks) item).sampleable = objItem.getBoolean("sampleable");
                        }
                        if (objItem.has("downloadable")) {
                            ((NewReleaseDetailTracks) item).downloadable = objItem.getBoolean("downloadable");
                        }
                        if (objItem.has("displayable")) {
                            ((NewReleaseDetailTracks) item).displayable = objItem.getBoolean("displayable");
                        }
                        if (objItem.has("streamable_at")) {
                            ((NewReleaseDetailTracks) item).streamableAt = objItem.getString("streamable_at");
                        }
                        if (objItem.has("maximum_sampling_rate")) {
                            ((NewReleaseDetailTracks) item).maximumSamplingRate = objItem.getString("maximum_sampling_rate");
                        }
                        if (objItem.has("maximum_bit_depth")) {
                            ((NewReleaseDetailTracks) item).maximumBitDepth = objItem.getString("maximum_bit_depth");
                        }
                        if (objItem.has("hires")) {
                            ((NewReleaseDetailTracks) item).hires = objItem.getBoolean("hires");
                        }

                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null here discards every track parsed before the failure.
            return null;
        }
        return list;
    }


    /**
     * 获取专辑列表
     */
    public static void getBestSellerAlbums(int genreId, int offset, int limit, final IRequestCallBack callBack) {
        // genreId, offset and limit are formatted with %d, so they go into the query unencoded as
        // plain integers.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?genre_ids=%d&offset=%d&limit=%d&type=best-sellers&app_id=%s&user_auth_token=%s",
                genreId, offset, limit, "YOUR_QOBUZ_APP_ID", getUserAuthToken());

        // The cache key is the full URL, so a different genre, offset, limit or auth token reads
        // and writes a separate entry.
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content != null && body.content.length() > 0) {
                String str = new String(body.bytes);
                try {
                    // This method uses parseAlbums2 for both the cached and the live body, so both
                    // must have the same structure.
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
                    // -1015 marks a network failure from getBestSellerAlbums.
                    callBack.onError(arg0, -1015);
                }
            }
        });

    }

    public static void getSimilarArtists(String artistId, int offset, int limit, final IRequestCallBack callBack) {
        // artistId is inserted with %s and is not URL-encoded, so characters such as & or spaces
        // would change the query.
        final String url = String.format("https://www.qobuz.com/api.json/0.2/artist/getSimilarArtists?app_id=%s&offset=%d&limit=%d&artist_id=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, artistId, getUserAuthToken());

        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content != null && body.content.length() > 0) {
                String str = new String(body.bytes);
                try {
                    List<QobuzBaseItem> list = parseSimilarArtists(new JSONObject(str));
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }
        }

        // This log runs after any cached result has already gone to the callback.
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
                    // -1016 marks a network failure from getSimilarArtists.
                    callBack.onError(arg0, -1016);
                }
            }
        });

    }


    /**
     * Returns null when there is no "artists.items" array, and a partial list if a later element
     * fails to parse, because the catch falls through to return the list.
     */
    private static List<QobuzBaseItem> parseSimilarArtists(JSONObject json) {
        if (json == null) {
            return null;
        }


        List<QobuzBaseItem> list = new ArrayList<>();
        try {
            // The list is created before this check but is not returned on these early exits;
            // callers get null instead of an empty list.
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
                // getJSONObject throws for a non-object element, so no artist after that point is
                // added.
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
     * Returns a SimilarArtistItem with whatever fields parsed before the first JSONException; it
     * is null only when the input is null.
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
            // "picture" is read as a string; a JSON null here gives the text "null" instead of an
            // empty value.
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

}
