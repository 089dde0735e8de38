/*
 * Fetches catalog and user library data over HTTP, stores each raw response body in a local store
 * keyed by request URL and user name, and turns the JSON into model objects for listeners. Most
 * read methods first look up the store and, on a hit, parse and deliver that copy. They then
 * always send the network request, and on success they save the new body under the same key and
 * deliver a fresh parse, so a listener can receive two callbacks. User-scoped reads load a stored
 * account record by name, key the store on its username, and add its access token only to the
 * request URL. Write calls authenticate with a Bearer header, and most hand the caller's callback
 * straight to the HTTP helper. The getCached methods read the store synchronously, make no
 * request, and return null on a miss.
 */
package com.galsaza.action.rhapsody;

import android.content.Context;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DataBaseSeachItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and serviceName is the only field, so callers use the class directly and
 * no per-instance state exists; shared state lives in the RhapsodyDataBaseAction store and the
 * RhapsodySharedPreference account records, both reached through getInstance().
 */
public class RhapsodyRequestAction {
    /**
     * Second argument to every loadUserInfo call below, paired with the caller's user name to pick
     * a stored account record. It is public and not final, so reassigning it anywhere changes
     * which record every later user-scoped call loads.
     */
    public static String serviceName = "Rhapsody";

    // Tracks-----------
    public static void getTrackPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Requests one page of top tracks and reports it as a track list. The URL is built, any
        // cached copy is delivered, and then the page is always fetched. A fresh response is saved
        // under the same URL and parsed again, so the listener may get onSuccess twice (cache,
        // then network), or a cached onSuccess followed by onError.
        String url = RhapsodyConstants.getTopTracksUrl();
        // Slots are filled in order with the fixed string literal, then limit, then offset. The
        // result is both the request URL and the cache key, so limit 20 with offset 0 and limit 20
        // with offset 20 are two separate cache rows, while repeating the same pair reuses one
        // row.
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);

        // Looked up with an empty user name because this catalog data is the same for every
        // account; the save in the callback also writes an empty username, so the read and write
        // keys agree.
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        // A row counts as a hit only when it exists and its searchUrl is non-empty. The stored
        // bytes are turned back into text with the platform default charset, the same charset
        // getBytes uses when the response is saved.
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            // The cache hit does not end the method: there is no return, so the network request
            // below still runs and the listener must handle a second callback.
            if (listner != null)
                parseTrackList(new String(item.content), listner);
        }

        // Copied into a final local so the anonymous callback can capture it and save the response
        // under exactly the URL that was requested.
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                // A null result is turned into a call to this callback's own onError2, so the
                // listener sees one failure path for both transport errors and missing results.
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // The raw body text is stored, not the parsed list, and any later cache hit runs
                // parseTrackList on it again. Saving happens before parsing, so a body that fails
                // to parse is still cached, and the next call's cache path will report onError
                // before its own network result arrives.
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrackList(respone.body, listner);
            }

            // Transport failures reach the listener with the helper's exception unchanged; nothing
            // is written to the cache on this path, so an earlier cached copy stays in place for
            // the next call.
            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Shared parser for every track-list result in this class, including catalog, artist, genre,
     * playlist and library requests, and public so other code can parse a track array it already
     * holds. The body must be a top-level JSON array; RhapsodyParser.parseTrackList turns it into
     * Tracks objects, and either onSuccess or onError is sent when a listener is given.
     */
    public static void parseTrackList(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Tracks> lstTrack = null;

        // The empty check is combined with the listener check. With a listener, an empty body is
        // reported at once. With a null listener, an empty string falls through to new JSONArray,
        // throws JSONException and is caught below, so nothing is reported either way.
        if (StringUtils.isEmpty(response) && listner != null) {
            listner.onError(new Exception("error"));
            return;
        }

        try {
            // A top-level object such as {"tracks": []} instead of an array throws JSONException
            // here and takes the error branch.
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseTrackList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                // The error message is a fixed generic one rather than the parser's text, unlike
                // the sibling list parsers, which forward getLocalizedMessage.
                listner.onError(new Exception("error"));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    /**
     * Parses a JSON array into the map built by RhapsodyParser.parseImageUrls and reports it to an
     * ArtistImageListner. There is no empty check, so an empty string reaches the JSONArray
     * constructor, throws, and is reported through onError with the parser's message.
     */
    public static void parseArtistImages(String response, RhapsodyRequestListener.ArtistImageListner listner) {
        Map<String, String> images = null;
        try {
            JSONArray json = new JSONArray(response);
            images = RhapsodyParser.parseImageUrls(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(images);
        }
    }

    // Posts-----------
    public static void getPostPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Same cache-then-network flow as getTrackPage, but for posts: the posts pattern is filled
        // with the fixed literal, limit and offset, and both the cached and the fresh body go
        // through parsePosts.
        String url = RhapsodyConstants.getPostsUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parsePosts(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                // Parsed only after the body has been saved, so the cache row exists even if
                // parsePosts reports an error.
                parsePosts(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });

    }

    /**
     * Turns a JSON array into Posts via RhapsodyParser.parsePostsList and reports the list. It is
     * shared by getPostPage and getEditorialPostsByGenre. An unparsable or empty body produces
     * onError carrying the JSON parser's message and no success callback.
     */
    private static void parsePosts(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Posts> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parsePostsList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    // New Albums
    public static void getAlbumPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // New-album pages follow the getTrackPage flow with the new-albums pattern. They go
        // through parseAlbums, while top albums, picks, artist albums and genre albums use
        // parseAlbumList. Both call RhapsodyParser.parseAlbumList and report the same way, so a
        // given body gives the same result through either one.
        String url = RhapsodyConstants.getNewAlbumsUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseAlbums(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbums(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Album-array parser for new-album pages; on JSONException it reports onError with the parser
     * message and returns before any onSuccess.
     */
    private static void parseAlbums(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Album> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseAlbumList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    // Artists
    public static void getArtistPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top-artist pages use the same flow and key scheme as getTrackPage (fixed literal, limit,
        // offset) and are parsed by parseArtists.
        String url = RhapsodyConstants.getTopArtistsUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseArtists(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseArtists(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Artist-array parser shared by top-artist pages, genre top artists and the library artist
     * list, so any change to its output affects all three.
     */
    private static void parseArtists(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Artist> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseArtistList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    /**
     * Search form of parseArtists. Success goes through the three-argument onSuccess with keyType
     * and keyword, and failure through onError with keyType, so a listener running several
     * searches at once can tell which query and category each callback belongs to.
     */
    private static void parseArtistsForSearch(final String keyword, String response, final String keyType,
                                              final RhapsodyRequestListener.RhapsodyListRequestListener3 listner) {
        List<Artist> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseArtistList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyType);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack, keyType, keyword);
        }
    }

    // Featured Tags
    public static void getFeaturedTags(final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Featured tags take no paging values: the pattern gets only the fixed literal, so one
        // cache row holds the whole list, and every call reads and then refreshes that same row.
        String url = RhapsodyConstants.getFeaturedTagsUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseTags(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTags(respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Tag-array parser used only by getFeaturedTags; it expects a top-level JSON array and maps it
     * through RhapsodyParser.parseTagList.
     */
    private static void parseTags(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Tag> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseTagList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    // All Genres
    private static void parseGenres(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Genre-array parser. Before parsing, it checks the raw text for the substring "g.319" and
        // writes a verbose log line when it is found; that check never changes the result. The
        // response must be non-null, because contains runs before any guard.
        if (response.contains("g.319")) {
            LogsUtil.logVerbose("AllGenres", "****************");
        }

        List<Genre> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseGenreList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    // Top Albums
    public static void getTopAlbumPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top-album pages: the fixed literal, limit and offset form the URL and the cache key, and
        // results are parsed by parseAlbumList.
        String url = RhapsodyConstants.getTopAlbumsUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseAlbumList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Album-array parser behind most album requests: top albums, album picks, artist top albums,
     * genre new and top albums, one artist's library albums, and all library albums.
     */
    private static void parseAlbumList(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Album> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseAlbumList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    /**
     * Search form of the album parser. It reports the list together with keyType and keyword, and
     * errors together with keyType, in the same way as parseArtistsForSearch.
     */
    private static void parseAlbumsForSearch(final String keyword, String response, final String keyType,
                                             final RhapsodyRequestListener.RhapsodyListRequestListener3 listner) {
        List<Album> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseAlbumList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyType);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack, keyType, keyword);
        }

    }

    // Album Picks
    public static void getAlbumPicksPage(int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Album picks reuse the top-album flow with a different pattern; because both parse with
        // parseAlbumList, listeners get the same List of Album objects.
        String url = RhapsodyConstants.getAlbumPicksUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseAlbumList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Editorial Posts by Sub-genre
    public static void getEditorialPostsByGenre(String genreId, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Posts for one genre. Unlike the paged methods, the genre ID fills the first slot, then
        // the fixed literal, then limit. With no offset, each genre and limit pair maps to one
        // cache row that every call reads and refreshes.
        String urlPattern = RhapsodyConstants.getGenrePostsUrl();
        String url = String.format(urlPattern, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parsePosts(new String(item.content), listner);
        }
        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);
                // The body is logged in full at verbose level before parsing, so a large response
                // appears in the log as one long entry.
                String re = response.body;
                LogsUtil.logVerbose("RHAPSODY",
                        "getEditorialPostsByGenre  onSuccess: " + re);

                parsePosts(re, listner);
            }

            // Nothing is written to the cache on failure, so the last saved copy for this genre
            // stays available to the next call's cache path.
            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "getEditorialPostsByGenre  onFailure: " + error.getLocalizedMessage());
            }
        });
    }

    // Album Detail
    public static void getAlbumDetail(String albumId, final RhapsodyRequestListener.RhapsodyListRequestListener2 listner) {
        // Fetches one album by ID and reports it through the two-argument listener, which gets the
        // album ID along with the result or the error. The pattern takes the album ID first and
        // the fixed literal second.
        String urlPattern = RhapsodyConstants.getAlbumUrl();
        String url = String.format(urlPattern, albumId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                // The album ID is passed as the key so a listener handling several detail requests
                // can match each result to the album it asked for.
                parseAlbumDetail(albumId, new String(item.content), listner);
            }
        }
        // Final copy of albumId for the callback, used both as the parse key and as the key passed
        // with onError.
        final String keyStr = albumId;
        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "getAlbumDetail onSuccess: " + response.body);

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumDetail(keyStr, response.body, listner);
            }

            @Override public void onError2(Exception error) {
                LogsUtil.logVerbose("RHAPSODY",
                        "getAlbumDetail onFailure: " + error.getMessage());
                if (listner != null) {
                    listner.onError(error, keyStr);
                }
            }
        });
    }

    /**
     * Single-object parser: the body must be a JSON object, and an array here throws
     * JSONException. Both outcomes echo keyValue, so failures, as well as results, can be routed
     * to the request that caused them.
     */
    private static void parseAlbumDetail(String keyValue, String response, RhapsodyRequestListener.RhapsodyListRequestListener2 listner) {
        Album album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parseAlbum(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyValue);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album, keyValue);
        }
    }

    // Artist Bio
    public static void getArtistBio(String artistId, final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Artist biography request; its pattern takes the artist ID, then the fixed literal.
        // Unlike the other detail calls, the body is not parsed as JSON before it reaches the
        // listener.
        String urlPattern = RhapsodyConstants.getArtistBioUrl();
        String url = String.format(urlPattern, artistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                // The cached text is handed over exactly as stored, with no decoding step.
                parseBiosBlurbs(new String(item.content), listner);
            }
        }
        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseBiosBlurbs(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    /**
     * Delivers the raw response string to onSuccess unchanged and leaves any JSON decoding to the
     * listener; an empty string becomes onError with a fixed message. Both branches call listner
     * directly with no null check, so a non-null listener is required on every path that reaches
     * here.
     */
    public static void parseBiosBlurbs(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        if (StringUtils.isEmpty(response)) {
            listner.onError(new Throwable("no BiosBlurbs"));
        } else {
            listner.onSuccess(response);
        }
    }

    // Artist
    public static void getArtistDetail(String artistId, final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Artist detail: the artist ID, then the fixed literal. The response is one JSON object,
        // turned into an Artist by parseArtist.
        String urlPattern = RhapsodyConstants.getArtistUrl();
        String url = String.format(urlPattern, artistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseArtist(new String(item.content), listner);
            }
        }

        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseArtist(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    /**
     * Object parser for artist detail; it reports one Artist through the single-argument listener,
     * or onError with the JSON parser's message.
     */
    private static void parseArtist(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        Artist album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parseArtist(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album);
        }
    }

    // Genre Detail
    public static void getGenreDetail(String genreId, final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Genre detail: the genre ID, then the fixed literal, form the URL and the key, and the
        // single-object response goes through parseGenre.
        String urlPattern = RhapsodyConstants.getGenreUrl();
        String url = String.format(urlPattern, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseGenre(new String(item.content), listner);
            }
        }

        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(),
                url,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem response = (OkHttpResponseItem) result;
                        if (response == null) {
                            onError2(new Exception("err"));
                            return;
                        }

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = response.body.getBytes();
                        item.username = "";
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseGenre(response.body, listner);
                    }

                    @Override public void onError2(Exception error) {
                        if (listner != null) {
                            listner.onError(error);
                        }
                    }
                });
    }

    /**
     * Parses a JSON object into one Genre via RhapsodyParser.parseGenre; an array or malformed
     * body is reported through onError.
     */
    private static void parseGenre(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        Genre obj = null;
        try {
            JSONObject json = new JSONObject(response);
            obj = RhapsodyParser.parseGenre(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(obj);
        }
    }

    // Artist Top Tracks----
    public static void getArtistTopTracks(String artistId, int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top tracks for one artist. The slots take the artist ID, the fixed literal, limit and
        // offset in that order, so each artist and page is cached separately. Results reuse
        // parseTrackList.
        String url = RhapsodyConstants.getArtistTopTracksUrl();
        String format = String.format(url, artistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseTrackList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrackList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Artist Top Albums
    public static void getArtistTopAlbums(String artistId, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top albums for one artist, with a limit but no offset: artist ID, fixed literal, limit.
        // There is one cache row per artist and limit.
        String url = RhapsodyConstants.getArtistTopAlbumsUrl();
        String format = String.format(url, artistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseAlbumList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Similar Artists
    public static void getSimilarArtists(String artistId, final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Similar artists: artist ID and fixed literal. The response is one JSON object turned
        // into a single SimilarArtist, not a list.
        String urlPattern = RhapsodyConstants.getSimilarArtistsUrl();
        String url = String.format(urlPattern, artistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseSimilarArtist(new String(item.content), listner);
            }
        }

        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseSimilarArtist(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                LogsUtil.logVerbose("RHAPSODY",
                        "getSimilarArtists onFailure: " + error.getLocalizedMessage());
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    /**
     * Parses one JSON object into a SimilarArtist and reports it through the single-argument
     * listener.
     */
    private static void parseSimilarArtist(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        SimilarArtist album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parseSimilarArtist(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album);
        }
    }

    /**
     * Single-tag parser with the same shape as parseArtist: one JSON object in, one Tag out
     * through the single-argument listener.
     */
    private static void parseTag(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        Tag album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parseTag(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album);
        }
    }

    // Tag Playlists----
    public static void getTagPlaylists(String tagId, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Playlists for one tag: the tag ID, the fixed literal and limit fill the pattern, and
        // results go through parsePlaylistList.
        String url = RhapsodyConstants.getTagPlaylistsUrl();
        String format = String.format(url, tagId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parsePlaylistList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parsePlaylistList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Parses one JSON object into Playlists. createPlaylistAndAddToLibrary uses it on the body
     * returned after it creates a playlist.
     */
    private static void parsePlaylist(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        Playlists album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parsePlaylists(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album);
        }
    }

    /**
     * Playlist-array parser shared by tag playlists and the user's library playlists.
     */
    private static void parsePlaylistList(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Playlists> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parsePlaylistsList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    /**
     * Search form of the playlist parser; like the other search parsers, it reports keyType and
     * keyword with the list.
     */
    private static void parsePlaylistsForSearch(final String keyword, String response, final String keyType,
                                                final RhapsodyRequestListener.RhapsodyListRequestListener3 listner) {
        List<Playlists> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parsePlaylistsList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyType);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack, keyType, keyword);
        }
    }

    // Playlist Tracks----
    public static void getPlaylistTracks(final String playlistId, final RhapsodyRequestListener.RhapsodyListRequestListener listner, boolean shouldQueryFromCache) {
        // Tracks of one playlist: playlist ID and fixed literal. shouldQueryFromCache only
        // controls the read. With false, the cached copy is skipped, but the fresh response is
        // still saved, so a later call with true will find it.
        String url = RhapsodyConstants.getPlaylistTracksUrl();
        String format = String.format(url, playlistId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parseTrackList(new String(item.content), listner);
            }
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrackList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // New Albums by Sub-genre----
    public static void getGenreNewAlbums(String genreId, int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // New albums for one genre: genre ID, fixed literal, limit. The cache check and the save
        // both use the same url value, so the read and write keys stay identical.
        String urlPattern = RhapsodyConstants.getGenreNewAlbumsUrl();
        String url = String.format(urlPattern, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(url, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseAlbumList(new String(item.content), listner);
            }
        }

        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumList(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    // Top Tracks by Sub-genre----
    public static void getGenreTopTracks(String genreId, int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top tracks for one genre: genre ID, fixed literal, limit and offset in that order; the
        // result is parsed by parseTrackList.
        String url = RhapsodyConstants.getGenreTopTracksUrl();
        String format = String.format(url, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, offset);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseTrackList(new String(item.content), listner);
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrackList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Top Albums by Sub-genre----
    public static void getGenreTopAlbums(String genreId, int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top albums for one genre, with no offset; for a given genre, only the page size tells
        // cache rows apart.
        String url = RhapsodyConstants.getGenreTopAlbumsUrl();
        String format = String.format(url, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseAlbumList(new String(item.content), listner);
            }
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseAlbumList(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Top Artists by Sub-genre----
    public static void getGenreTopArtists(String genreId, int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Top artists for one genre; results use parseArtists and so share its output format with
        // the catalog and library artist lists.
        String url = RhapsodyConstants.getGenreTopArtistsUrl();
        String format = String.format(url, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseArtists(new String(item.content), listner);
            }
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseArtists(respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    // Sub-Genre Radio Stations -----------
    public static void getGenreStations(String genreId, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        // Stations for one genre: genre ID and fixed literal, with no paging; results go through
        // parseStations.
        String url = RhapsodyConstants.getGenreStationsUrl();
        String format = String.format(url, genreId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                parseStations(new String(item.content), listner);
            }
        }

        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseStations(respone.body, listner);
            }

            @Override public void onError2(Exception e) {

                if (listner != null) {
                    listner.onError(e);
                }
            }
        });
    }

    /**
     * Station-array parser shared by getGenreStations and getAllProgrammedStationsInLibrary.
     */
    private static void parseStations(String response, RhapsodyRequestListener.RhapsodyListRequestListener listner) {
        List<Station> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseStationList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack);
        }
    }

    // Post Detail----
    public static void getPostDetail(final String postId, final RhapsodyRequestListener.RhapsodyListRequestListener2 listner, boolean shouldQueryFromCache) {
        // Detail for one post. The post ID fills the first slot and the fixed literal the second,
        // and the post ID is echoed to the two-argument listener on success and on error. A false
        // shouldQueryFromCache skips only the cached delivery, not the save.
        String url = RhapsodyConstants.getPostUrl();
        String format = String.format(url, postId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parsePostDetail(postId, new String(item.content), listner);
            }
        }

        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "getPostDetail onSuccess: " + respone.body);

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parsePostDetail(postId, respone.body, listner);
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    listner.onError(e, postId);
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "getPostDetail onFailure: " + e.getMessage());
            }
        });
    }

    /**
     * Parses one JSON object into Posts via RhapsodyParser.parsePosts and echoes keyValue with
     * either outcome.
     */
    private static void parsePostDetail(String keyValue, String response, RhapsodyRequestListener.RhapsodyListRequestListener2 listner) {
        Posts album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parsePosts(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyValue);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album, keyValue);
        }
    }

    // Search
    public static void search(int limit, final String keyword, final String keyType, final RhapsodyRequestListener.RhapsodyListRequestListener3 listner) {
        // Searches one category. The pattern takes the fixed literal, limit, keyword and keyType
        // in that order. This method inserts keyword as given, so the text passed in appears
        // unchanged in both the request URL and the cache key, and repeating the same search hits
        // the same row.
        String url = RhapsodyConstants.getSearchUrl();
        String format = String.format(url, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", limit, keyword, keyType);
        LogsUtil.logVerbose("RHAPSODY", "searchUrl:" + format);
        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null) {
                // keyType picks the parser and must be non-null, because equals is called on it.
                // Only artist, track, album and playlist are handled; any other value delivers
                // nothing from the cache.
                if (keyType.equals("artist")) {
                    parseArtistsForSearch(keyword, new String(item.content), keyType, listner);
                } else if (keyType.equals("track")) {
                    parseTracksForSearch(keyword, new String(item.content), keyType, listner);
                } else if (keyType.equals("album")) {
                    parseAlbumsForSearch(keyword, new String(item.content), keyType, listner);
                } else if (keyType.equals("playlist")) {
                    parsePlaylistsForSearch(keyword, new String(item.content), keyType, listner);
                }
            }
        }
        final String urlSave = format;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                if (respone == null) {
                    onError2(new Exception("err"));
                    return;
                }
                // The body is saved before the keyType dispatch, so even a category with no parser
                // here leaves a cache row.
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = respone.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                LogsUtil.logVerbose("RHAPSODY",
                        "search onSuccess: " + keyType + "  " + respone.body);

                // Same dispatch as the cache path. For an unrecognised keyType, neither onSuccess
                // nor onError is sent after a successful request, so the listener hears nothing
                // back.
                if (keyType.equals("artist")) {
                    parseArtistsForSearch(keyword, respone.body, keyType, listner);
                } else if (keyType.equals("track")) {
                    parseTracksForSearch(keyword, respone.body, keyType, listner);
                } else if (keyType.equals("album")) {
                    parseAlbumsForSearch(keyword, respone.body, keyType, listner);
                } else if (keyType.equals("playlist")) {
                    parsePlaylistsForSearch(keyword, respone.body, keyType, listner);
                }
            }

            @Override public void onError2(Exception e) {
                if (listner != null) {
                    // Errors carry keyType so that parallel searches in different categories can
                    // be told apart.
                    listner.onError(e, keyType);
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "onFailure: " + keyType + "  " + e.getLocalizedMessage());
            }
        });
    }

    /**
     * Search form of parseTrackList, without its empty check: an empty body throws in the
     * JSONArray constructor and becomes onError with keyType.
     */
    private static void parseTracksForSearch(final String keyword, String response, final String keyType,
                                             final RhapsodyRequestListener.RhapsodyListRequestListener3 listner) {
        List<Tracks> lstTrack = null;
        try {
            JSONArray json = new JSONArray(response);
            lstTrack = RhapsodyParser.parseTrackList(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()), keyType);
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(lstTrack, keyType, keyword);
        }
    }

    // My Music - Member Favorite Tracks----
    public static void getMemberFavoriteTracks(String userName, int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner,
                         boolean shouldQueryFromCache) {

        // Favorite tracks of a signed-in user. The stored account record for userName and
        // serviceName supplies both the username used in the cache key and the access token added
        // to the request.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String url = RhapsodyConstants.getUserFavoritesUrl();
        // This pattern takes only limit and offset, with no fixed literal; the user's token is
        // added to the URL further down instead.
        String format = String.format(url, limit, offset);
        LogsUtil.logVerbose("RHAPSODY", "getMemberFavoriteTracks url:" + format);

        if (shouldQueryFromCache) {
            // The cache is keyed by URL and by the stored account's username, so two accounts
            // reading the same page keep separate rows.
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parseTrackList(new String(item.content), listner);
            }
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        // The token is joined with '&', so the formatted pattern is expected to have a query
        // string already. It is added only to the request URL, not to urlSave, so the cache key
        // stays the same when the token changes.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "&access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getMemberFavoriteTracks onSuccess: " + respone.body);
                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        // Stored with the account's username so that the per-user lookup above,
                        // and getCachedMemberFavoriteTracks, can find it.
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseTrackList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {

                        if (listner != null) {
                            listner.onError(e);
                        }

                    }
                });
    }



    /**
     * Synchronous, cache-only read with no network call. It rebuilds the key used by
     * getMemberFavoriteTracks from limit, offset and the stored username, so it finds a page only
     * after a fetch with the same pair, for example limit 50 and offset 0. Returns the parsed
     * list, or null when there is no row or the body fails to parse.
     */
    public static List<Tracks> getCachedMemberFavoriteTracks(String userName, int offset, final int limit) {
        RhapsodyGetUserInfoItem itemUser =
                RhapsodySharedPreference.getInstance().loadUserInfo(userName, serviceName);

        String url = RhapsodyConstants.getUserFavoritesUrl();
        String format = String.format(url, limit, offset);

        List<Tracks> lstTrack = null;

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String response = new String(item.content);
            try {
                JSONArray json = new JSONArray(response);
                lstTrack = RhapsodyParser.parseTrackList(json);
            } catch (JSONException e) {
                // A parse failure is only printed; lstTrack stays null, so callers cannot tell a
                // bad body from a cache miss.
                e.printStackTrace();
            }
        }

        return lstTrack;
    }


    // Listens by Member----
    public static void getMemberListens(String userName, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {

        // Listening history of a user. There is no shouldQueryFromCache flag, so any cached copy
        // is always delivered before the network result.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getUserListensUrl();
        // String.format with no arguments still parses the pattern: a %% becomes %, and a
        // specifier that needs an argument would throw MissingFormatArgumentException.
        String format = String.format(urlPattern);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseTrackList(new String(item.content), listner);
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        // This pattern has no query string of its own, so the token starts one with '?'. As in the
        // other user reads, urlSave keeps the token out of the cache key.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "?access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseTrackList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {

                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    // All Tracks in Library----
    public static void getAllTracksInLibrary(String userName, int offset, final int limit, final RhapsodyRequestListener.RhapsodyListRequestListener listner,
                         boolean shouldQueryFromCache) {

        // All library tracks for a user, paged by limit and offset, with '&' before the token;
        // getCachedTracksInLibrary reads the rows this method writes.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String url = RhapsodyConstants.getRhapsodyLibraryTracksUrl();
        String format = String.format(url, limit, offset);

        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parseTrackList(new String(item.content), listner);
            }
        }
        final String urlSave = format;
        final String itemUserName = itemUser.username;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "&access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllTracksInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        // Rows are tagged with the account's username, which matches both the
                        // lookup above and the key getCachedTracksInLibrary rebuilds.
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseTrackList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {
                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    /**
     * Cache-only counterpart of getAllTracksInLibrary. It uses the same pattern, limit, offset and
     * stored username, and returns the parsed list, or null on a miss or a parse failure.
     */
    public static List<Tracks> getCachedTracksInLibrary(String userName, int offset, final int limit) {
        RhapsodyGetUserInfoItem itemUser =
                RhapsodySharedPreference.getInstance().loadUserInfo(userName, serviceName);

        String url = RhapsodyConstants.getRhapsodyLibraryTracksUrl();
        String format = String.format(url, limit, offset);

        List<Tracks> lstTrack = null;

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String response = new String(item.content);
            try {
                JSONArray json = new JSONArray(response);
                lstTrack = RhapsodyParser.parseTrackList(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstTrack;
    }

    // All Artists in Library----
    public static void getAllArtistsInLibrary(String userName, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {

        // All library artists of a user. There is no paging and no cache flag, so a cached copy is
        // always delivered first, followed by the network result through parseArtists.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getLibraryArtistsUrl();
        String format = String.format(urlPattern);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseArtists(new String(item.content), listner);
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "?access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllArtistsInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseArtists(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {

                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    // All Albums of an Artist in Library----
    public static void getAllArtistAlbumsInLibrary(String userName, String artistId, int limit, final int offset,
                         final RhapsodyRequestListener.RhapsodyListRequestListener listner) {

        // Library albums by one artist. The parameters arrive as limit and then offset, and the
        // pattern is filled with artist ID, limit and offset in that order.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getLibraryArtistAlbumsUrl();
        String format = String.format(urlPattern, artistId, limit, offset);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseAlbumList(new String(item.content), listner);
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        // The token follows '&' because the formatted URL is expected to carry a query string
        // already; urlSave keeps the token out of the stored key.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "&access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllArtistAlbumsInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseAlbumList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {
                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    // All Albums in Library----
    public static void getAllAlbumsInLibrary(String userName, final RhapsodyRequestListener.RhapsodyListRequestListener listner, boolean shouldQueryFromCache) {

        // All library albums of a user. shouldQueryFromCache gates only the cached delivery. Each
        // successful response is saved under the token-free URL and the stored username, which
        // getCachedAlbumsInLibrary reads back.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getLibraryAlbumsUrl();
        String format = String.format(urlPattern);

        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parseAlbumList(new String(item.content), listner);
            }
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "?access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllAlbumsInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseAlbumList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllAlbumsInLibrary onFailure: " + e.getLocalizedMessage());
                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    /**
     * Returns the library albums saved by getAllAlbumsInLibrary for this user, or null when there
     * is no row or the body is not a JSON array; no request is made.
     */
    public static List<Album> getCachedAlbumsInLibrary(String userName) {

        RhapsodyGetUserInfoItem itemUser =
                RhapsodySharedPreference.getInstance().loadUserInfo(userName, serviceName);

        String url = RhapsodyConstants.getLibraryAlbumsUrl();
        String format = String.format(url);

        List<Album> lstTrack = null;

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String response = new String(item.content);
            try {
                JSONArray json = new JSONArray(response);
                lstTrack = RhapsodyParser.parseAlbumList(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstTrack;
    }

    // All Programmed Stations in Library----
    public static void getAllProgrammedStationsInLibrary(String userName, final RhapsodyRequestListener.RhapsodyListRequestListener listner) {

        // Stations saved in a user's library. The pattern takes no arguments, the token follows
        // '?', and results go through parseStations.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getUserStationsUrl();
        String format = String.format(urlPattern);

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            if (listner != null)
                parseStations(new String(item.content), listner);
        }

        final String urlSave = format;
        final String itemUserName = itemUser.username;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "?access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllProgrammedStationsInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parseStations(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {

                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    /**
     * Cache-only read of the rows written by getAllProgrammedStationsInLibrary, parsed directly
     * with RhapsodyParser.parseStationList; returns null on a miss or a parse failure.
     */
    public static List<Station> getCachedStationsInLibrary(String userName) {

        RhapsodyGetUserInfoItem itemUser =
                RhapsodySharedPreference.getInstance().loadUserInfo(userName, serviceName);

        String url = RhapsodyConstants.getUserStationsUrl();
        String format = String.format(url);
        List<Station> lstTrack = null;

        DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String response = new String(item.content);
            try {
                JSONArray json = new JSONArray(response);
                lstTrack = RhapsodyParser.parseStationList(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstTrack;
    }

    // All Playlists in Library----
    public static void getAllPlaylistsInLibrary(String userName, final RhapsodyRequestListener.RhapsodyListRequestListener listner, boolean shouldQueryFromCache) {

        // Playlists in a user's library. shouldQueryFromCache controls only whether the cached
        // list is delivered first; successful responses are saved per account either way.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistsUrl();
        String format = String.format(urlPattern);

        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, itemUser.username);
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parsePlaylistList(new String(item.content), listner);
            }
        }
        final String urlSave = format;
        final String itemUserName = itemUser.username;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), format + "?access_token=" + itemUser.accessToken,
                new IOkHttpRequestCallback() {
                    @Override public void onSuccess2(Object result) {
                        if (result == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        OkHttpResponseItem respone = (OkHttpResponseItem) result;
                        if (respone == null) {
                            onError2(new Exception("err"));
                            return;
                        }
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllPlaylistsInLibrary onSuccess: " + respone.body);

                        DataBaseSeachItem item = new DataBaseSeachItem();
                        item.searchUrl = urlSave;
                        item.content = respone.body.getBytes();
                        item.username = itemUserName;
                        RhapsodyDataBaseAction.getInstance().save(item);

                        parsePlaylistList(respone.body, listner);
                    }

                    @Override public void onError2(Exception e) {
                        LogsUtil.logVerbose("RHAPSODY",
                                "getAllPlaylistsInLibrary onFailure: " + e.getLocalizedMessage());
                        if (listner != null) {
                            listner.onError(e);
                        }
                    }
                });
    }

    // Create Playlist and Add to Library
    public static void createPlaylistAndAddToLibrary(String userName, String playlistName,
                                                     final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Creates a playlist with the given name. Unlike the reads, it authenticates with a Bearer
        // Authorization header instead of a token in the URL and sends a form with one name field.
        // It neither reads nor writes the cache, and the returned body is parsed as one playlist
        // object.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);
        LogsUtil.logVerbose("RHAPSODY", "name:" + playlistName);

        String urlPattern = RhapsodyConstants.getUserPlaylistsUrl();
        String url = String.format(urlPattern);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        // The Authorization entry is appended to the list that defaultParams returns, so headers
        // holds the default entries followed by this one.
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        param.add(new OkHttpUtils.Param("name", playlistName));

        // The argument order for this helper is URL, callback, headers, form fields; the form list
        // carries only the name.
        OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "createPlaylistAndAddToLibrary onSuccess: " + response.body);

                parsePlaylist(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                LogsUtil.logVerbose("RHAPSODY",
                        "createPlaylistAndAddToLibrary onFailure: " + error.getMessage());
                if (listner != null) {
                    listner.onError(error);
                }
            }
        }, headers, param);
    }

    // Delete Playlist
    public static void deletePlaylist(String accountId, String playlistId, final IOkHttpRequestCallback callback) {
        // Formats the single-playlist pattern with playlistId and sends it through postWithHeaders
        // with the Bearer header and no form fields. The caller's callback gets the helper's
        // result directly, and nothing is parsed or cached. accountId is the user name given to
        // loadUserInfo.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistUrl();
        String format = String.format(urlPattern, playlistId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Reorder Tracks in Playlist
    public static void moveTrackInPlaylist(String accountId, String trackId, String targetTrackId,
                                           final IOkHttpRequestCallback callback) {
        // Fills the playlist-tracks pattern with targetTrackId and sends trackId as the id form
        // field, authenticated by the Bearer header; the result goes straight to the caller's
        // callback.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistTracksUrl();
        String format = String.format(urlPattern, targetTrackId);

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        param.add(new OkHttpUtils.Param("id", trackId));

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postFormWithHeaders(format, callback, headers, param);
    }

    // Add Track(s) to Playlist
    public static void addTrackToPlaylist(String accountId, List<Tracks> lstTrack, String targetTrackId,
                                          final IOkHttpRequestCallback callback) {
        // Adds tracks with a form PUT: the track-path pattern is filled with targetTrackId, and
        // each track adds one id field in list order.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistTracksPathUrl();
        String format = String.format(urlPattern, targetTrackId);

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        // For example, three tracks produce three id fields in that order; a null or empty list
        // still sends the PUT, just with no fields.
        if (lstTrack != null && lstTrack.size() > 0) {
            for (int i = 0; i < lstTrack.size(); i++) {
                param.add(new OkHttpUtils.Param("id", lstTrack.get(i).trackId));
            }
        }

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.putForm(format, callback, headers, param);
    }

    // Add Track to Library
    public static void addTrackToLibrary(String accountId, String trackId, final IOkHttpRequestCallback callback) {
        // Fills the library-track pattern with the track ID and sends it through postWithHeaders
        // with no form fields; only the Bearer header authenticates it.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getLibraryTrackUrl();
        String format = String.format(urlPattern, trackId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Remove Track from Library
    public static void deleteTrackInLibrary(String accountId, String trackId, final IOkHttpRequestCallback callback) {
        // Sends the track ID as the id form field to the library-tracks URL, which takes no
        // arguments, using the same Bearer header as the other writes.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getNapsterLibraryTracksUrl();
        String format = String.format(urlPattern);

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        param.add(new OkHttpUtils.Param("id", trackId));

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postFormWithHeaders(format, callback, headers, param);
    }

    // Get Favorite Status
    public static void isLikeTrack(String accountId, String trackId, final IOkHttpRequestCallback callback) {
        // The only read here that uses a Bearer header instead of a URL token. It skips the cache,
        // and the caller's callback handles the raw result.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getFavoriteUrl();
        String format = String.format(urlPattern, trackId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.getWithHeaders(headers, format, callback);
    }

    // Add Track to Favorites
    public static void markLikeTrack(String accountId, final Context context, final String trackId,
                                     final IOkHttpRequestCallback callback) {

        // Adds one track to favorites by sending a JSON body with PUT and the Bearer header. The
        // wrapper callback turns the helper's result into either onSuccess2 with the body string
        // or onError2 for the caller's callback.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getFavoritesUrl();
        String url = String.format(urlPattern);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        JSONObject jobj = new JSONObject();
        JSONArray jarry = new JSONArray();
        try {
            if (false) {
                throw new UnsupportedEncodingException();
            }

            // Builds {"favorites":[{"id":trackId}]}: a one-element array holding an object with
            // the track ID, wrapped under the favorites key.
            JSONObject track = new JSONObject();
            track.put("id", trackId);
            // put with index 0 on an empty array sets its first element, leaving exactly one
            // entry.
            jarry.put(0, track);

            jobj.put("favorites", jarry);

            new StringEntity(jobj.toString());

        } catch (JSONException e) {
            LogsUtil.logVerbose("RHAPSODY", "JSONException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            LogsUtil.logVerbose("RHAPSODY", "UnsupportedEncodingException");
            e.printStackTrace();
        }
        LogsUtil.logVerbose("RHAPSODY",
                "Add_Track_To_Favorites json: " + jarry.toString());

        // putJson takes the URL, the callback, the headers and the body text, here jobj serialized
        // to a string.
        OkHttpUtils.putJson(url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    if (callback != null)
                        callback.onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem respone = (OkHttpResponseItem) result;
                // Success requires a non-empty body; an empty body is reported through onError2,
                // like a null result. The caller gets the body string rather than the
                // OkHttpResponseItem, unlike the write methods that pass their callback straight
                // to the helper.
                if (respone != null && !StringUtils.isEmpty(respone.body)) {
                    LogsUtil.logVerbose("RHAPSODY",
                            "Add_Track_To_Favorites onSuccess2: " + respone.body);
                    if (callback != null)
                        callback.onSuccess2(respone.body);
                } else {
                    if (callback != null)
                        callback.onError2(new Exception("error"));
                }
            }

            @Override public void onError2(Exception e) {
                LogsUtil.logVerbose("RHAPSODY",
                        "Add_Track_To_Favorites onFailure1: " + "       " + e.getMessage());
                if (callback != null)
                    callback.onError2(e);
            }
        }, headers, jobj.toString());
    }

    // Remove Track from Favorites
    public static void deleteTrackInFavorites(String accountId, String trackId, final IOkHttpRequestCallback callback) {
        // Fills the favorite-item pattern with the track ID and sends it through postWithHeaders
        // with no body, authenticated by the Bearer header.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getFavoriteItemUrl();
        String format = String.format(urlPattern, trackId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Delete Track from Playlist
    public static void deleteTrackInPlaylist(String accountId, String trackId, final IOkHttpRequestCallback callback) {
        // Only the track ID is formatted into the playlist-track pattern; the request goes out
        // through postWithHeaders with the Bearer header and no form fields.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistTrackUrl();
        String format = String.format(urlPattern, trackId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Wipe Playlist
    public static void wipePlaylist(String accountId, String playlistId, final IOkHttpRequestCallback callback) {
        // Uses the same playlist-tracks pattern as moveTrackInPlaylist, but fills it with the
        // playlist ID and sends no form fields.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getUserPlaylistTracksUrl();
        String format = String.format(urlPattern, playlistId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Add Program Radio Station to Library
    public static void addStationToLibrary(String accountId, final String stationId,
                                           final IOkHttpRequestCallback callback) {
        // Adds a station by posting its ID as the id form field to the stations URL, which takes
        // no arguments.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getStationsUrl();
        String format = String.format(urlPattern);

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        param.add(new OkHttpUtils.Param("id", stationId));

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postFormWithHeaders(format, callback, headers, param);
    }

    // Add Album(s) to Library
    public static void addAlbumToLibrary(String accountId, String albumId, final IOkHttpRequestCallback callback) {
        // Posts the album ID as the id form field to the library-albums list URL, one album per
        // call.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getLibraryAlbumsListUrl();
        String format = String.format(urlPattern);

        List<OkHttpUtils.Param> param = new ArrayList<OkHttpUtils.Param>();
        param.add(new OkHttpUtils.Param("id", albumId));

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));

        OkHttpUtils.postFormWithHeaders(format, callback, headers, param);
    }

    // Delete Album from Library
    public static void deleteAlbumFromLibrary(String accountId, String albumId, final IOkHttpRequestCallback callback) {
        // Fills the single library-album pattern with the album ID and sends it through
        // postWithHeaders without form fields.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getLibraryAlbumUrl();
        String format = String.format(urlPattern, albumId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // Delete Program Radio Station from Library
    public static void deleteStationFromLibrary(String accountId, String stationId, final IOkHttpRequestCallback callback) {
        // Fills the single-station pattern with the station ID and sends it through
        // postWithHeaders without form fields.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(accountId,
                serviceName);

        String urlPattern = RhapsodyConstants.getStationUrl();
        String format = String.format(urlPattern, stationId);

        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Bearer " + itemUser.accessToken));
        OkHttpUtils.postWithHeaders(headers, format, callback);
    }

    // ALL Tracks of an Album in Library-------------
    public static void getAlbumTracksInLibrary(String userName, String albumId, boolean shouldQueryFromCache,
                                               final RhapsodyRequestListener.RhapsodyListRequestListener listner) {

        // Tracks of one album in a user's library. The token goes in the URL after '?', and the
        // headers are the defaults with no Authorization entry. The cache row is read and written
        // with an empty username rather than the account's, so every account requesting the same
        // album shares it.
        RhapsodyGetUserInfoItem itemUser = RhapsodySharedPreference.getInstance().loadUserInfo(userName,
                RhapsodyRequestAction.serviceName);

        String urlPattern = RhapsodyConstants.getLibraryAlbumTracksUrl();
        String format = String.format(urlPattern, albumId);
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();

        if (shouldQueryFromCache) {
            DataBaseSeachItem item = RhapsodyDataBaseAction.getInstance().query(format, "");
            if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
                if (listner != null)
                    parseTrackList(new String(item.content), listner);
            }
        }

        final String urlSave = format;
        OkHttpUtils.getWithHeaders(headers, format + "?access_token=" + itemUser.accessToken, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "getAlbumsTracksInLibrary onSuccess: " + response.body);

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrackList(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    // Track Info
    public static void getTrackDetail(String trackId, final RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        // Track detail: track ID, then the fixed literal. There is no cache read here, yet each
        // successful response is still saved under the URL, and the body is parsed by parseTrack.
        String urlPattern = RhapsodyConstants.getTrackUrl();
        String url = String.format(urlPattern, trackId, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        final String urlSave = url;
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
                if (result == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) result;
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }
                LogsUtil.logVerbose("RHAPSODY",
                        "trackDetail onSuccess: " + response.body);

                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = urlSave;
                item.content = response.body.getBytes();
                item.username = "";
                RhapsodyDataBaseAction.getInstance().save(item);

                parseTrack(response.body, listner);
            }

            @Override public void onError2(Exception error) {
                if (listner != null) {
                    listner.onError(error);
                }
            }
        });
    }

    /**
     * Parses one JSON object into Tracks via RhapsodyParser.parseTrack and reports it through the
     * single-argument listener, or onError with the parser's message.
     */
    private static void parseTrack(String response, RhapsodyRequestListener.RhapsodyListRequestListener1 listner) {
        Tracks album = null;
        try {
            JSONObject json = new JSONObject(response);
            album = RhapsodyParser.parseTrack(json);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listner != null) {
                listner.onError(new Throwable(e.getLocalizedMessage()));
            }
            return;
        }
        if (listner != null) {
            listner.onSuccess(album);
        }
    }
}
