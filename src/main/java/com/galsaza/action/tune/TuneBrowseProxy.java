/*
 * Fetches directory pages over HTTP and turns their XML outline listing into a flat list of
 * TuneRadioItem entries, reported through ITuneBrowsePageListener. For a chosen item,
 * loadAlbumInfo fetches the item's url and takes the first line of the response as the play
 * address. toAlbumInfo wraps that address in an AlbumInfo, which is reported through
 * ITuneBrowseMMSListener. Both requests complete in OkHttpUtils callbacks, and null responses go
 * to the listener's onError just like request failures.
 */
package com.galsaza.action.tune;

import android.text.TextUtils;
import android.util.Xml;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TuneBrowseProxy {
    /**
     * 浏览到下一级目录数据
     * @param url
     * @param l
     */
    public static void browse(String url, final ITuneBrowsePageListener l) {
        // url must be non-null, because it is trimmed before the request is made.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url.trim(), new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                super.onSuccess2(obj);
                // A null response is turned into a generic error and routed through onError2, so
                // the listener sees it as a failure.
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem a = (OkHttpResponseItem) obj;
                if (a == null) {
                    onError2(new Exception("err"));
                    return;
                }

                LogsUtil.logInfo("tuneBrowseProxy", " browse.ashx==>" + a.body);

                TuneRadioItem radios = null;

                // A parse failure is logged and replaced with an empty item, so the listener still
                // gets onRadioItems with the raw body rather than an error.
                try {
                    radios = parseRadioItems(a.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogsUtil.logInfo("tuneBrowseProxy", " browse.ashx==> error==>" + e.getMessage());
                    radios = new TuneRadioItem();

                }
                if (l != null) {
                    l.onRadioItems(a.body, radios);
                }

            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                if (l != null) {
                    l.onError(e);
                }
            }
        });
    }
    /**
     * 解析收音机的数据
     * @param xml
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static TuneRadioItem parseRadioItems(String xml) throws IOException, XmlPullParserException {
        // home acts only as a container: its audioList collects every qualifying outline, nested
        // or not, in document order, because no END_TAG handling tracks depth.
        TuneRadioItem home = new TuneRadioItem();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
        int type = parser.getEventType();
        TuneRadioItem item;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("head")) {

                    } else if (name.equals("title")) {

                    } else if (name.equals("status")) {

                    } else if (name.equals("outline")) {
                        // Outlines without a type attribute never become items, for example
                        // <outline text="Music"> is ignored while <outline type="link"
                        // text="Music" URL="u"> becomes an item with url u.
                        if (parser.getAttributeValue("", "type") != null) {
                            item = new TuneRadioItem();

                            item.type = parser.getAttributeValue(null, "type");
                            item.text = parser.getAttributeValue("", "text");
                            // plain text outlines without link, key or image are skipped
                            if (item.type != null && item.type.equals("text") && !TextUtils.isEmpty(item.text)
                                    && parser.getAttributeValue(null, "URL") == null
                                    && parser.getAttributeValue(null, "key") == null
                                    && parser.getAttributeValue(null, "image") == null) {

                            } else {
                                // Attributes absent from the tag leave the matching field null.
                                item.url = parser.getAttributeValue("", "URL");
                                item.key = parser.getAttributeValue(null, "key");
                                item.image = parser.getAttributeValue(null, "image");
                                item.guideId = parser.getAttributeValue(null, "guide_id");
                                home.audioList.add(item);
                            }

                        }

                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("outline")) {

                    }
                    break;
                default:
                    break;
            }
            type = parser.next();
        }

        return home;

    }
    /**
     * 加载专辑到数据
     * @param item
     * @param l
     */
    public static void loadAlbumInfo(final TuneRadioItem item, final ITuneBrowseMMSListener l) {
        // item.url must be set; the response body is read as plain text lines, not parsed as XML.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), item.url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                super.onSuccess2(obj);
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem a = (OkHttpResponseItem) obj;
                if (a == null) {
                    onError2(new Exception("err"));
                    return;
                }
                // With no listener the response is dropped without building an AlbumInfo.
                if (l != null) {
                    AlbumInfo info = toAlbumInfo(item);
                    String body = a.body;
                    String subBody = "";
                    // split drops trailing empty strings, so a body made only of newlines yields a
                    // zero-length array and the else branch keeps the body as is; otherwise, for
                    // example, the body first\nsecond gives playUri first.
                    String[] subStrs = body.split("\n");
                    if (subStrs.length > 0) {
                        subBody = subStrs[0];
                        info.playUri = subBody;
                    } else {
                        info.playUri = body;
                    }
                    l.onAlbumInfo(a.body, info);
                }

            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                if (l != null) {
                    l.onError(e);
                }
            }
        });
    }
    /**
     * 转化成Album的键值
     * @param item
     * @return
     */
    public static AlbumInfo toAlbumInfo(TuneRadioItem item) {
        AlbumInfo info = new AlbumInfo();
        info.album = "";
        info.albumArtUri = item.image;
        info.artist = "";
        info.creator = "";
        // album, artist and creator are left empty and duration is a fixed 1000.
        info.duration = 1000L;
        // playUri starts as the item url; loadAlbumInfo overwrites it with the first line of the
        // fetched body.
        info.playUri = item.url;
        info.title = item.text;
        return info;
    }
    /**
     * 音频多媒体接口
     */
    public interface ITuneBrowseMMSListener {
        /**
         * body is the raw response text, and item carries the play address taken from it.
         */
        void onAlbumInfo(String body, AlbumInfo item);

        void onError(Throwable error);
    }
    /**
     * 浏览页面接口
     */
    public interface ITuneBrowsePageListener {
        /**
         * item holds the parsed entries in its audioList, which is empty when parsing failed; body
         * is the raw XML.
         */
        void onRadioItems(String body, TuneRadioItem item);

        void onError(Throwable error);
    }
}
