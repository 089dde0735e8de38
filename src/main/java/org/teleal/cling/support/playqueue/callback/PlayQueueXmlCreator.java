/*
 * Builds play-queue documents as XML strings. There is one static method per layout, and each
 * appends elements to a local StringBuffer and returns its text. Every builder opens with an XML
 * declaration and a PlayList root holding ListName and a ListInfo block. The list builders then
 * add a Tracks block whose children are named Track1, Track2 and so on, each wrapping per-track
 * metadata from XmlAlbumInfo. Input comes either from a live SourceItemBase or from a stored
 * ListInfoItem, and several builders read the signed-in user name from a per-service preference
 * singleton. The Tidal, Rhapsody and Deezer list builders overwrite sourceItem.quality, and
 * builders that later read that field see the new value.
 */
package org.teleal.cling.support.playqueue.callback;

import com.galsaza.action.deezer.DeezerSharedPreference;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.NapsterSourceItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.printlog.LogsUpnpSearchUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.EQuality;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.PlayQueueXmlConstants;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * The class holds no fields, only static members, so calls do not depend on one another except
 * through the SourceItemBase objects the callers pass in.
 */
public class PlayQueueXmlCreator {
    /**
     * Every escaping call in this class goes through this nested wrapper. Changing how values are
     * escaped for all builders therefore means changing these two methods or what they forward to.
     * It is declared abstract, but its methods are static, so no instance is ever needed.
     */
    public static abstract class XMLUtil {
        /**
         * Returns what XmlUtilPlayQueue.escapeXml returns for text. The builders here never hand
         * it a null: they wrap fields in nullToEmpty, test for null first, or pass a freshly
         * formatted string.
         */
        public static String escapeXml(String text) {
           return XmlUtilPlayQueue.escapeXml(text);
        }

        /**
         * Forwards text to XmlUtilPlayQueue.unescapeXml and returns its result unchanged.
         */
        public static String unescapeXml(String text) {
            return XmlUtilPlayQueue.unescapeXml(text);
        }
    }

    /**
     * Builds the general list document from sourceItem and albumList. ListInfo carries Radio,
     * SourceName, TrackNumber, SearchUrl and the ordinal of PlayQueueXmlConstants.defaultQuality.
     * Each track then gets two Source elements, URL, Id, a search Key and Metadata. A null or
     * empty albumList produces TrackNumber 0 and no Tracks element. Only the two-argument form and
     * the RealIndex form below write the search Key from URL-encoded title and artist.
     */
    public static String createQueueXml(SourceItemBase sourceItem, List<AlbumInfo> albumList) {
        // A fresh buffer per call means nothing is shared between calls. The buffer never leaves
        // the method, so StringBuffer's locking has no effect here.
        StringBuffer buffer = new StringBuffer();
        // The declaration names no encoding, so the caller chooses one when it turns the returned
        // string into bytes.
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        // The argument must not be null. Its search URL is read but not changed by
        // the call.
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        // Radio is 1 when sourceItem.loaded is true and 0 otherwise. The same flag is passed to
        // XmlAlbumInfo.createMetadata for every track, so ListInfo and the track metadata agree.
        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        int trackCount ;
        // A null list counts as zero tracks instead of failing. For example, three albums give
        // TrackNumber 3 and children Track1, Track2 and Track3, while null gives 0 and no
        // children.
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }


        // The escaped value is kept in a local, so the caller's field keeps its original value and
        // is escaped only once per call.
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);
        // SourceName passes through nullToEmpty and then escaping, the pattern used for most text
        // fields in this class.
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        // searchUrl was already escaped when it was computed above, so it is not escaped again
        // here. A second pass would apply XMLUtil.escapeXml to its own output.
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        // Quality is the enum ordinal, so reordering the constants of that enum changes the number
        // written here and in every builder that uses defaultQuality.
        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");
        buffer.append("</ListInfo>");
        // The Tracks wrapper is written only for a non-null, non-empty list. Otherwise the closing
        // ListInfo tag is followed directly by the closing PlayList tag.
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                // Each track is assembled in its own buffer and appended to the document only once
                // its closing tag is in place.
                StringBuffer trackBuffer = new StringBuffer();
                // Element names carry a one-based position. Index 0 becomes Track1 and index 9
                // becomes Track10, so names are unique within Tracks and follow list order.
                trackBuffer.append("<Track" + (i + 1) + ">");
                // Two Source elements are written per track. This first one is not passed through
                // XMLUtil.escapeXml, so a sourceType holding markup characters appears raw here but
                // escaped in the second.
                trackBuffer.append("<Source>" + XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType) + "</Source>");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                // songId is joined by string concatenation with no escaping or null handling.
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                String encodedTitle = "";

                // Title and artist are URL-encoded separately, so the spaces inside each value
                // become plus signs before the format string joins the two with one literal space.
                // UTF-8 is a charset every Java platform must support, so the empty fallback after
                // the catch is not expected to be used.
                try {
                    encodedTitle =  URLEncoder.encode( albumInfo.title,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                String encodedArtist = "";
                try {
                    encodedArtist =  URLEncoder.encode( albumInfo.artist,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                // Worked case: title "Blue Sky" and artist "Red Band" encode to Blue+Sky and
                // Red+Band. The format joins them as "Blue+Sky Red+Band", and replaceAll turns
                // only that joining space into %20, giving q=Blue+Sky%20Red+Band&size=50&page=1.
                // The whole URL is then passed through XMLUtil.escapeXml before it is placed in
                // Key.
                trackBuffer.append("<Key>" + PlayQueueXmlCreator.XMLUtil.escapeXml(String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&size=50&page=1", encodedTitle, encodedArtist).replaceAll(" ", "%20")) + "</Key>");
                trackBuffer.append("<Metadata>");
                // Any exception from createMetadata is printed and swallowed. Metadata is left
                // empty, but its open and close tags still pair up, so one bad track does not
                // abort the document.
                try {
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }

                trackBuffer.append("</Metadata>");
                // The closing tag reuses i + 1, so it always matches the opening TrackN written at
                // the start of this iteration.
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        // writeDebugFile writes only when its flag is true. With false it returns at once, and the
        // document is simply returned below.
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Same layout as the two-argument list builder, plus RealIndex, LastPlayIndex, SrcParent and
     * PicUrl in ListInfo. SrcParent is written without escaping.
     */
    public static String createQueueXml(SourceItemBase sourceItem, List<AlbumInfo> albumList, int realIndex) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        // The escaped search URL is kept in a local, as in the two-argument builder, so
        // sourceItem.searchUrl keeps its original text.
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");
        // realIndex goes into the document unchanged and unchecked, so a negative or out-of-range
        // value reaches the receiver as it is.
        buffer.append("<RealIndex>" + realIndex + "</RealIndex>"); // 真实index
        // LastPlayIndex comes from the source item here, whereas the Tidal, Rhapsody and Deezer
        // list builders always write a fixed 1.
        buffer.append("<LastPlayIndex>" + sourceItem.lastPlayIndex + "</LastPlayIndex>");
        buffer.append("<SrcParent>" + sourceItem.tag + "</SrcParent>");
        // PicUrl, unlike SrcParent just above, passes through nullToEmpty and escaping.
        buffer.append("<PicUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.picUrl)) + "</PicUrl>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                // The track body matches the two-argument builder exactly: an unescaped Source,
                // URL, an escaped Source, Id, the encoded search Key, then Metadata.
                trackBuffer.append("<Source>" + XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType) + "</Source>");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                String encodedTitle = "";

                try {
                    encodedTitle =  URLEncoder.encode( albumInfo.title,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                String encodedArtist = "";
                try {
                    encodedArtist =  URLEncoder.encode( albumInfo.artist,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                // The Key is built the same way as in the two-argument builder. For example, title
                // "Blue Sky" and artist "Red Band" give q=Blue+Sky%20Red+Band&size=50&page=1
                // before escaping.
                trackBuffer.append("<Key>" + PlayQueueXmlCreator.XMLUtil.escapeXml(String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&size=50&page=1", encodedTitle, encodedArtist).replaceAll(" ", "%20")) + "</Key>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }

                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Builds the Tidal list document. ListInfo adds Login_username, a quality value and fixed
     * paging fields. Each track holds URL, Metadata, Id and an escaped Source, in that order, with
     * no search Key. The user name is read from the TiDalSharedPrefer singleton on every call. The
     * method also writes sourceItem.quality before reading it, so the caller's object is changed.
     */
    public static String createTidalQueueXml(SourceItemBase sourceItem, List<AlbumInfo> albumList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);
        // This overwrites whatever quality the caller had with the ordinal of
        // EQuality.COMPRESS_DEFINITION as a decimal string. Quality below therefore always shows
        // that number, and the new value stays on sourceItem after the call returns.
        sourceItem.quality = EQuality.COMPRESS_DEFINITION.ordinal() + "";

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        // In this layout SearchUrl comes before TrackNumber, the reverse of the general builder's
        // order.
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        // The Tidal user name is concatenated as read, without escaping or nullToEmpty.
        buffer.append("<Login_username>" + TiDalSharedPrefer.getInstance().getUserInfo().userName + "</Login_username>");
        buffer.append("<Quality>" + sourceItem.quality + "</Quality>");
        // UpdateTime, LastPlayIndex, SwitchPageMode, CurrentPage and TotalPages are constants.
        // This list always reports last play index 1 and page 0 of 0, whatever the item holds.
        buffer.append("<UpdateTime>0</UpdateTime>");
        buffer.append("<LastPlayIndex>1</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>0</CurrentPage>");
        buffer.append("<TotalPages>0</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                // Tracks here carry one Source, written after Id and escaped, and no search Key.
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");


                try {
                    // Metadata failures are handled as in the general builder: the exception is
                    // printed and the element is left empty.
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                // Id follows Metadata in this layout, the reverse of the general builder's order.
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        // This builder does not call writeDebugFile.
        return buffer.toString();
    }


    /**
     * This matches createTidalQueueXml(SourceItemBase, List) except for two things: it has no Login_username, and
     * the track metadata comes from XmlAlbumInfo.createRhapsodyMetadata instead of XmlAlbumInfo.createMetadata.
     */
    public static String createRhapsodyQueueXml(SourceItemBase sourceItem, List<AlbumInfo> albumList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);
        // This is the same overwrite of sourceItem.quality as in the Tidal builder, so the
        // caller's item afterwards holds the COMPRESS_DEFINITION ordinal.
        sourceItem.quality = EQuality.COMPRESS_DEFINITION.ordinal() + "";

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");

        buffer.append("<Quality>" + sourceItem.quality + "</Quality>");
        buffer.append("<UpdateTime>0</UpdateTime>");
        // As with Tidal, last play index 1 and page 0 of 0 are fixed rather than taken from the
        // item.
        buffer.append("<LastPlayIndex>1</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>0</CurrentPage>");
        buffer.append("<TotalPages>0</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");


                try {
                    // Rhapsody-specific metadata. Its exceptions are caught the same way, leaving
                    // an empty Metadata element for the failing track.
                    trackBuffer.append( XmlAlbumInfo.createRhapsodyMetadata( albumInfo, sourceItem.loaded ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        return buffer.toString();
    }


    /**
     * Builds a document for a Rhapsody list with no tracks. It writes an empty Tracks pair and
     * fixed ListInfo values: zero tracks, quality 1 and page 1 of 1. sourceItem must actually be a
     * NapsterSourceItem, because its sourceKey is read through a cast, and any other
     * SourceItemBase makes that cast throw ClassCastException. Nothing on sourceItem is changed.
     */
    public static String createRhapsodyEmptyQueueXml(SourceItemBase sourceItem) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        // Login_username is the item's sourceKey, defaulted to the empty string when null, and it
        // is written without escaping.
        String Napster_username = ((NapsterSourceItem) sourceItem).sourceKey;
        Napster_username = Napster_username == null?"":Napster_username;

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Login_username>" + XmlUtilPlayQueue.nullToEmpty(Napster_username) + "</Login_username>");
        // MarkSearch and TrackNumber are fixed at 0. Radio is not written in this empty form.
        buffer.append("<MarkSearch>0</MarkSearch>");
        buffer.append("<TrackNumber>0</TrackNumber>");
        buffer.append("<Quality>1</Quality>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>1</CurrentPage>");
        buffer.append("<TotalPages>1</TotalPages>");
        buffer.append("</ListInfo>");
        // An explicit empty Tracks pair is written, unlike createEmptyBackupQueueXml, which omits
        // Tracks entirely.
        buffer.append("<Tracks></Tracks>");
        buffer.append("</PlayList>");

        return buffer.toString();
    }

    /**
     * Builds the Deezer list document. It matches the Rhapsody list builder step for step except
     * that metadata comes from XmlAlbumInfo.createMetadata. Like that builder, it writes no
     * Login_username and overwrites sourceItem.quality with the COMPRESS_DEFINITION ordinal before
     * writing Quality.
     */
    public  static  String createDeezerQueueXml(SourceItemBase sourceItem, List<AlbumInfo> albumList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);
        // After this call the caller's sourceItem.quality holds the ordinal string. Any builder
        // that later reads sourceItem.quality on the same item sees it.
        sourceItem.quality = EQuality.COMPRESS_DEFINITION.ordinal() + "";

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");

        buffer.append("<Quality>" + sourceItem.quality + "</Quality>");
        buffer.append("<UpdateTime>0</UpdateTime>");
        buffer.append("<LastPlayIndex>1</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>0</CurrentPage>");
        buffer.append("<TotalPages>0</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");


                try {
                    // The loaded flag controls both the Radio element and the metadata, so the two
                    // stay consistent for each track.
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        return buffer.toString();
    }

    /**
     * Builds an empty list document. Unlike the other empty builders, the page counters come from
     * sourceItem.version and sourceItem.count.
     */
    public static java.lang.String createDeezerEmptyQueueXml(SourceItemBase sourceItem) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");

        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        // The user name is taken from the current Deezer user in DeezerSharedPreference at call
        // time and defaulted to the empty string when null.
        String _username = DeezerSharedPreference.getInstance().getCurrentUserInfo().userName;
        _username = _username == null?"":_username;

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        // The user name passes through nullToEmpty but not escaping.
        buffer.append("<Login_username>" + XmlUtilPlayQueue.nullToEmpty(_username) + "</Login_username>");
        buffer.append("<MarkSearch>0</MarkSearch>");
        buffer.append("<TrackNumber>0</TrackNumber>");
        buffer.append("<Quality>1</Quality>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>" + sourceItem.version + "</CurrentPage>");
        buffer.append("<TotalPages>" + sourceItem.count + "</TotalPages>");
        buffer.append("</ListInfo>");
        buffer.append("<Tracks></Tracks>");
        buffer.append("</PlayList>");

        return buffer.toString();
    }

    /**
     * Builds an empty list document. Quality comes from sourceItem.quality as stored, and the page
     * counters are fixed at 1 of 1.
     */
    public static java.lang.String createQobuzEmptyQueueXml(SourceItemBase sourceItem) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");

        // The escaped search URL is kept in a local, and the caller's field is left as it was.
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        // The user name comes from QobuzSharedPreference at call time, so two calls with the same
        // item can differ if the stored user changes between them.
        String _username = QobuzSharedPreference.getInstance().getUserInfo().username;
        _username = _username == null?"":_username;

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<TrackNumber>0</TrackNumber>");
        buffer.append("<MarkSearch>0</MarkSearch>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        // Quality is sourceItem.quality as it stands. If a Tidal, Rhapsody or Deezer builder ran
        // earlier on the same item, it holds the COMPRESS_DEFINITION ordinal.
        buffer.append("<Quality>" + sourceItem.quality + "</Quality>");
        // Unlike the Qobuz backup builder, this form writes the user name without escaping.
        buffer.append("<Login_username>" + XmlUtilPlayQueue.nullToEmpty(_username) + "</Login_username>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>1</CurrentPage>");
        buffer.append("<TotalPages>1</TotalPages>");
        buffer.append("</ListInfo>");
        buffer.append("<Tracks></Tracks>");
        buffer.append("</PlayList>");

        return buffer.toString();
    }

    /**
     * Builds a one-track document for albumInfo, with Quality taken from sourceItem.quality. When
     * albumInfo is null, no Tracks element is written. The single Track1 holds an unescaped
     * Source, URL, Metadata and Id, and no search Key.
     */
    public static String createQobuzTrackQueueXml(SourceItemBase sourceItem, AlbumInfo albumInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");

        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");

        // The 1 is fixed because this layout carries exactly one track. The count stays 1 even
        // when albumInfo is null and Tracks is skipped.
        buffer.append("<TrackNumber>" + 1 + "</TrackNumber>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Quality>" + sourceItem.quality + "</Quality>");

        buffer.append("</ListInfo>");
        if  (albumInfo != null) {
            buffer.append("<Tracks>");
            StringBuffer trackBuffer = new StringBuffer();
            // The track element name is the literal Track1, matching the one-based naming the list
            // builders produce for the first entry.
            trackBuffer.append("<Track1>");
            trackBuffer.append("<Source>" + XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType) + "</Source>");
            trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
            trackBuffer.append("<Metadata>");

            try {
                trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
            } catch(Exception le){
                le.printStackTrace();
                trackBuffer.append("");
            }

            trackBuffer.append("</Metadata>");
            // Id follows Metadata here, as in the Tidal-style layouts.
            trackBuffer.append("<Id>" + albumInfo.songId + "</Id>"); // Itemid
            trackBuffer.append("</Track1>");
            buffer.append(trackBuffer.toString());
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        // With false, writeDebugFile returns without touching any file.
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Tracks are included only when sourceItem.available is set. When it is not, TrackNumber is 0 and the
     * document ends right after ListInfo.
     */
    public  static  String createIHeartRadioQueueXml(SourceItemBase sourceItem, List< AlbumInfo > albumList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        // Computed once and written as Radio. The same loaded flag is later passed to
        // createMetadata for each track.
        int radio = sourceItem.loaded ? 1 : 0;

        // The user name is written through XmlUtilPlayQueue.nullToEmpty only, without XMLUtil.escapeXml escaping. A
        // null userName is not defaulted here.
        String _username = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice().userName;
        buffer.append("<Radio>" + radio + "</Radio>");
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Login_username>" + XmlUtilPlayQueue.nullToEmpty(_username)+ "</Login_username>");
        int trackCount;
        // The list size counts only when available is true. Available true with a null list still
        // gives 0, and so does available false with a non-empty list.
        if (sourceItem.available)
        {
            if (albumList == null) {
                trackCount = 0;
            } else {
                trackCount = albumList.size();
            }
        }
        else {
            trackCount = 0;
        }
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        buffer.append("<Quality>" + sourceItem.quality+ "</Quality>");
        buffer.append("<UpdateTime>0</UpdateTime>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>0</CurrentPage>");
        buffer.append("<TotalPages>0</TotalPages>");
        buffer.append("</ListInfo>");

        // Both branches close PlayList. An available item with an empty or null list produces the
        // same shape as an unavailable one: ListInfo followed directly by the closing tag.
        if(!sourceItem.available) {
            buffer.append("</PlayList>");
        } else {

            if  (albumList != null && albumList.size() > 0) {
                buffer.append("<Tracks>");
                for  (int j = 0; j < albumList.size(); j++) {
                    AlbumInfo albumInfo = albumList.get(j);
                    StringBuffer trackBuffer = new StringBuffer();
                    // Numbering uses j but follows the same one-based scheme, Track1 for the first
                    // album.
                    trackBuffer.append("<Track" + (j + 1) + ">");
                    trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                    trackBuffer.append("<Metadata>");

                    try {
                        trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                    } catch(Exception le){
                        le.printStackTrace();
                        trackBuffer.append("");
                    }
                    trackBuffer.append("</Metadata>");
                    // The track layout matches the Tidal list builder: URL, Metadata, Id, then an
                    // escaped Source.
                    trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                    trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                    trackBuffer.append("</Track" + (j + 1) + ">");
                    buffer.append(trackBuffer.toString());
                }
                buffer.append("</Tracks>");
            }
            buffer.append("</PlayList>");
        }
        return buffer.toString();
    }


    /**
     * This is the same as createIHeartRadioQueueXml(SourceItemBase, List) without the Login_username element.
     */
    public  static  String createRadioNetQueueXml(SourceItemBase sourceItem, List< AlbumInfo > albumList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        // Radio follows the loaded flag as in the other list builders. This form never reads a
        // user name or a preference singleton.
        int radio = sourceItem.loaded ? 1 : 0;

        buffer.append("<Radio>" + radio + "</Radio>");
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        int trackCount;
        // available decides the count here exactly as in the iHeart builder. For example, four
        // albums with available false give TrackNumber 0.
        if (sourceItem.available)
        {
            if (albumList == null) {
                trackCount = 0;
            } else {
                trackCount = albumList.size();
            }
        }
        else {
            trackCount = 0;
        }
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        buffer.append("<Quality>" + sourceItem.quality+ "</Quality>");
        buffer.append("<UpdateTime>0</UpdateTime>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");
        buffer.append("<CurrentPage>0</CurrentPage>");
        buffer.append("<TotalPages>0</TotalPages>");
        buffer.append("</ListInfo>");

        // An unavailable item ends the document right after ListInfo, and no Tracks element is
        // written even for a non-empty list.
        if(!sourceItem.available) {
            buffer.append("</PlayList>");
        } else {

            if  (albumList != null && albumList.size() > 0) {
                buffer.append("<Tracks>");
                for  (int j = 0; j < albumList.size(); j++) {
                    AlbumInfo albumInfo = albumList.get(j);
                    StringBuffer trackBuffer = new StringBuffer();
                    trackBuffer.append("<Track" + (j + 1) + ">");
                    trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                    trackBuffer.append("<Metadata>");

                    try {
                        // Metadata failures are printed and leave an empty Metadata element
                        // without stopping the loop.
                        trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
                    } catch(Exception le){
                        le.printStackTrace();
                        trackBuffer.append("");
                    }
                    trackBuffer.append("</Metadata>");
                    trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                    trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                    trackBuffer.append("</Track" + (j + 1) + ">");
                    buffer.append(trackBuffer.toString());
                }
                buffer.append("</Tracks>");
            }
            buffer.append("</PlayList>");
        }
        return buffer.toString();
    }

    /**
     * Builds a one-track document like the Qobuz single-track builder. The differences are that
     * Quality is the defaultQuality ordinal rather than sourceItem.quality, and Track1 carries no
     * Id element.
     */
    public static String createTrackQueueXml(SourceItemBase sourceItem, AlbumInfo albumInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");

        buffer.append("<Radio>" + (sourceItem.loaded ? 1 : 0) + "</Radio>");
        String searchUrl = sourceItem.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(sourceItem.searchUrl);

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");

        // The count is fixed at 1 whether or not albumInfo is null, as in the Qobuz single-track
        // form.
        buffer.append("<TrackNumber>" + 1 + "</TrackNumber>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");

        buffer.append("</ListInfo>");
        if  (albumInfo != null) {
            buffer.append("<Tracks>");
            StringBuffer trackBuffer = new StringBuffer();
            trackBuffer.append("<Track1>");
            // This Source is not escaped, the same as the first Source in the general list
            // builder.
            trackBuffer.append("<Source>" + XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType) + "</Source>");
            trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
            trackBuffer.append("<Metadata>");

            try {
                trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, sourceItem.loaded ) );
            } catch(Exception le){
                le.printStackTrace();
                trackBuffer.append("");
            }

            trackBuffer.append("</Metadata>");
            trackBuffer.append("</Track1>");
            buffer.append(trackBuffer.toString());
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Builds a list document from a stored ListInfoItem rather than a live source item.
     * LastPlayIndex, CurrentPage and TotalPages come from lastPlayIndex, offset and limit. Each
     * track's Source is the list's own source name, not the track's sourceType, and metadata is
     * built with the loaded flag false. No Radio, Id or Key is written. The metadata outcome for
     * each index is logged under the MTrack tag.
     */
    public  static  String createBackupQueueXml( ListInfoItem listInfoItem, List<AlbumInfo> albumList) {
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;
        // The raw search URL is read here and escaped only where it is appended, unlike the
        // SourceItemBase builders, which escape into a local first.
        String _searchUrl = listInfoItem.searchUrl;


        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty( _listname )  ) + "</ListName>");
        buffer.append("<ListInfo>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(_sourcename) ) + "</SourceName>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        buffer.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty( _searchUrl ) ) + "</SearchUrl>");
        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        // offset and limit land directly in CurrentPage and TotalPages. For example, offset 2 and
        // limit 5 write CurrentPage 2 and TotalPages 5.
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            // The list size is logged once before the loop, then one success or error line per
            // index, so the log shows which track's metadata failed.
            LogsUpnpSearchUtil.log("MTrack", "totlen:"+ albumList.size());
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                // Every track repeats the list-level source name. Changing listInfoItem.source
                // therefore changes the Source of all tracks at once.
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_sourcename)) + "</Source>");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    // false is passed in place of a loaded flag, because a ListInfoItem carries no
                    // such field in this code.
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, false ) );
                    LogsUpnpSearchUtil.log("MTrack", "success:tracklist:"+i);
                } catch(Exception le){
                    LogsUpnpSearchUtil.log("MTrack", "error:tracklist:"+i);

                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");


                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Builds the Qobuz backup document. The user name and the quality both come from the
     * QobuzSharedPreference singleton at call time rather than from listInfoItem, so the same item
     * can produce different documents after the stored preferences change. UpdateTime is 1 and
     * MarkSearch 0. Each track has the list's source name as Source, then URL, Metadata built with
     * loaded false, and Id.
     */
    public  static  String createQobuzBackupQueueXml( ListInfoItem listInfoItem, List<AlbumInfo> albumList) {
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;
        String _searchUrl = listInfoItem.searchUrl;

        // Read before any output is built. A null here is turned into the empty string where
        // Login_username is written.
        String _username = QobuzSharedPreference.getInstance().getUserInfo().username;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_listname)) + "</ListName>");
        buffer.append("<ListInfo>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        buffer.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_searchUrl)) + "</SearchUrl>");
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_sourcename)) + "</SourceName>");
        // The explicit null test supplies the empty-string default before nullToEmpty runs, and
        // the result is escaped, unlike the Qobuz empty builder.
        buffer.append("<Login_username>" +  PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_username == null ? "" : _username)) + "</Login_username>");
        buffer.append("<MarkSearch>0</MarkSearch>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        // Quality is whatever getStreamingQuality returns, joined in as text.
        buffer.append("<Quality>" + QobuzSharedPreference.getInstance().getStreamingQuality() + "</Quality>");
        // UpdateTime is 1 here and in the Tidal backup builder, while the live list builders write
        // 0.
        buffer.append("<UpdateTime>1</UpdateTime>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_sourcename)) + "</Source>");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");

                try {
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, false ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                // Id is written after Metadata, and no Key is built in this layout.
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");

        return buffer.toString();
    }


    /**
     * Adds a fixed Group_name and a per-track search Key. Title and artist are inserted raw and
     * the whole URL is then URL-decoded, so a literal '%' or '+' in a title changes meaning; where
     * decoding fails, the Key is written undecoded.
     */
    public  static  String createCustomBackupQueueXml( ListInfoItem listInfoItem, List<AlbumInfo> albumList) {

        // No search URL is read here. This layout writes a group name in its place and adds a
        // per-track Key.
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty( _listname )  ) + "</ListName>");
        buffer.append("<ListInfo>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(_sourcename) ) + "</SourceName>");
        // The group name is a fixed literal, passed through the same nullToEmpty and escaping
        // steps as variable values.
        buffer.append("<Group_name>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(  "WiimuCustomList") ) + "</Group_name>");

        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");

        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                // URL comes before Source here, and Source is the track's own escaped sourceType,
                // not the list's source name.
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                // Worked case: title "A+B" and artist "Band" format to q=A+B Band&page=1&size=10.
                // Decoding turns the plus into a space, and replaceAll then gives
                // q=A%20B%20Band&page=1&size=10. A title such as "50%" makes decode throw
                // IllegalArgumentException, so the formatted text with its spaces is kept. A null
                // title is formatted as the word null.
                String key = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10",albumInfo.title,  albumInfo.artist);
                try {
                    key = URLDecoder.decode(key, "UTF-8");
                    key = key.replaceAll(" ", "%20");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Whether or not decoding succeeded, the key is escaped once before it is placed
                // in the element.
                trackBuffer.append("<Key>" + PlayQueueXmlCreator.XMLUtil.escapeXml(key) + "</Key>");
                trackBuffer.append("<Metadata>");
                try {
                    // Metadata is built with loaded false, as in the other backup builders.
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, false ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Same as createCustomBackupQueueXml(ListInfoItem, List) except that SearchUrl is added, escaped like the other
     * fields.
     */
    public  static  String createQingtingfmBackupQueueXml( ListInfoItem listInfoItem, List<AlbumInfo> albumList) {
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty( _listname )  ) + "</ListName>");
        buffer.append("<ListInfo>");
        int trackCount;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(_sourcename) ) + "</SourceName>");
        // The same fixed group name as in the custom backup builder, escaped the same way.
        buffer.append("<Group_name>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(  "WiimuCustomList") ) + "</Group_name>");

        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");

        buffer.append("<Quality>" + PlayQueueXmlConstants.defaultQuality.ordinal() + "</Quality>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        // SearchUrl is read straight from listInfoItem and placed between LastPlayIndex and
        // CurrentPage.
        buffer.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(listInfoItem.searchUrl)) + "</SearchUrl>");
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.sourceType)) + "</Source>");
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");
                // The Key is built exactly as in the custom backup builder, so the same decoding
                // rules and the same undecoded fallback on failure apply.
                String key = String.format("http://so.ard.iyyin.com/s/song_with_out?q=%s %s&page=1&size=10",albumInfo.title,  albumInfo.artist);
                try {
                    key = URLDecoder.decode(key, "UTF-8");
                    key = key.replaceAll(" ", "%20");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                trackBuffer.append("<Key>" + PlayQueueXmlCreator.XMLUtil.escapeXml(key) + "</Key>");
                trackBuffer.append("<Metadata>");
                try {
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, false ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    // 列表为空
    public static String createEmptyBackupQueueXml( ListInfoItem listInfoItem, List<AlbumInfo> albumList) {
        // Builds a document with no tracks from listInfoItem alone. TrackNumber is written as 0,
        // and nothing follows ListInfo. The empty builders that take a SourceItemBase write an
        // empty Tracks pair instead.
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;
        String _searchUrl = listInfoItem.searchUrl;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty( _listname )  ) + "</ListName>");
        buffer.append("<ListInfo>");
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty(_sourcename) ) + "</SourceName>");
        buffer.append("<TrackNumber>" + 0 + "</TrackNumber>");
        buffer.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml( XmlUtilPlayQueue.nullToEmpty( _searchUrl ) ) + "</SearchUrl>");
        // Quality is listInfoItem.quality as stored, not the defaultQuality ordinal written by
        // createBackupQueueXml.
        buffer.append("<Quality>" + listInfoItem.quality + "</Quality>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        // The paging values come from offset and limit, the same mapping the other backup builders
        // use.
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        buffer.append("</PlayList>");
        writeDebugFile(false, buffer.toString() );
        return buffer.toString();
    }

    /**
     * Login_username comes from listInfoItem.loginUsername, and a null becomes the empty string. Each track's
     * Source is the list's source name.
     */
    public static java.lang.String createTidalBackupQueueXml(ListInfoItem listInfoItem, List<AlbumInfo> albumList) {
        String _listname = listInfoItem.name;
        String _sourcename = listInfoItem.source;
        String _searchUrl = listInfoItem.searchUrl;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_listname)) + "</ListName>");
        buffer.append("<ListInfo>");
        int trackCount ;
        if (albumList == null) {
            trackCount = 0;
        } else {
            trackCount = albumList.size();
        }

        // SearchUrl is escaped at the point it is appended and comes first in ListInfo, the same
        // order as the Qobuz backup builder.
        buffer.append("<SearchUrl>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_searchUrl)) + "</SearchUrl>");
        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_sourcename)) + "</SourceName>");
        buffer.append("<Login_username>" +  PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty( listInfoItem.loginUsername == null ? "" : listInfoItem.loginUsername  )) + "</Login_username>");
        buffer.append("<MarkSearch>0</MarkSearch>");
        buffer.append("<TrackNumber>" + trackCount + "</TrackNumber>");
        // Quality comes from the stored list item. Unlike the Tidal list builder, this builder
        // neither reads nor overwrites a source item's quality.
        buffer.append("<Quality>" + listInfoItem.quality + "</Quality>");
        buffer.append("<UpdateTime>1</UpdateTime>");
        buffer.append("<LastPlayIndex>" + listInfoItem.lastPlayIndex + "</LastPlayIndex>");
        buffer.append("<CurrentPage>" + listInfoItem.offset + "</CurrentPage>");
        buffer.append("<TotalPages>" + listInfoItem.limit + "</TotalPages>");
        buffer.append("</ListInfo>");
        if  (albumList != null && albumList.size() > 0) {
            buffer.append("<Tracks>");
            for  (int i = 0; i < albumList.size(); i++) {
                AlbumInfo albumInfo = albumList.get(i);
                StringBuffer trackBuffer = new StringBuffer();
                trackBuffer.append("<Track" + (i + 1) + ">");
                // Each track repeats the list's source name as its Source, as in the other backup
                // builders.
                trackBuffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(_sourcename)) + "</Source>");
                trackBuffer.append("<URL>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(albumInfo.playUri)) + "</URL>");
                trackBuffer.append("<Metadata>");
                try {
                    // Metadata is built with loaded false. On an exception, the element is left
                    // empty and the loop continues.
                    trackBuffer.append( XmlAlbumInfo.createMetadata( albumInfo, false ) );
                } catch(Exception le){
                    le.printStackTrace();
                    trackBuffer.append("");
                }
                trackBuffer.append("</Metadata>");
                // Id follows Metadata. No Key element is written in this layout.
                trackBuffer.append("<Id>" + albumInfo.songId + "</Id>");

                // the encoded values are not used
                String encodedTitle = "";

                try {
                    encodedTitle =  URLEncoder.encode( albumInfo.title,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                String encodedArtist = "";
                try {
                    encodedArtist =  URLEncoder.encode( albumInfo.artist,  "UTF-8" );
                } catch (UnsupportedEncodingException ignored) {

                }
                trackBuffer.append("</Track" + (i + 1) + ">");
                buffer.append(trackBuffer.toString());
            }
            buffer.append("</Tracks>");
        }
        buffer.append("</PlayList>");
        return buffer.toString();
    }



    /**
     * Builds a minimal preset document holding only ListName, SourceName and PressType. pressType
     * is inserted as given, with neither escaping nor nullToEmpty. No Tracks element is written,
     * and sourceItem is only read.
     */
    public static String createSpotifyPresetQueueXml(SourceItemBase sourceItem, String pressType, int index) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.name)) + "</ListName>");
        buffer.append("<ListInfo>");

        buffer.append("<SourceName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(sourceItem.source)) + "</SourceName>");
        // Whatever pressType holds is copied into the element verbatim.
        buffer.append("<PressType>" + pressType + "</PressType>");

        buffer.append("</ListInfo>");
        buffer.append("</PlayList>");
        return buffer.toString();
    }


    /**
     * Builds a preset document for a radio item. ListInfo names the service with a Source element
     * rather than SourceName, carries PressType as given, and adds the escaped search URL, the
     * user name from IHeartRadioSharedPreference and the item's quality. UpdateTime,
     * LastPlayIndex, RealIndex, TrackNumber and SwitchPageMode are fixed at 0. No Tracks element
     * is written.
     */
    public  static  String createIHeartRadioPresetQueueXml(SourceItemBase content, String presstypestr, int index) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" ?>");
        buffer.append("<PlayList>");
        buffer.append("<ListName>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(content.name)) + "</ListName>");
        buffer.append("<ListInfo>");
        // As in the list builders, the escaped search URL is kept in a local; content is not changed.
        String searchUrl = content.searchUrl == null ? "" : PlayQueueXmlCreator.XMLUtil.escapeXml(content.searchUrl);



        // Read from the device store on every call. It is written through nullToEmpty without
        // escaping, as in the iHeart list builder.
        String _username = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice().userName;


        buffer.append("<Source>" + PlayQueueXmlCreator.XMLUtil.escapeXml(XmlUtilPlayQueue.nullToEmpty(content.source)) + "</Source>");
        buffer.append("<PressType>" + presstypestr + "</PressType>");
        buffer.append("<SearchUrl>" + XmlUtilPlayQueue.nullToEmpty(searchUrl) + "</SearchUrl>");
        buffer.append("<Login_username>" + XmlUtilPlayQueue.nullToEmpty(_username) + "</Login_username>");

        // Quality is content.quality as stored. A value written into the item earlier by another
        // builder shows up here.
        buffer.append("<Quality>" + content.quality+ "</Quality>");
        buffer.append("<UpdateTime>0</UpdateTime>");
        buffer.append("<LastPlayIndex>0</LastPlayIndex>");
        buffer.append("<RealIndex>0</RealIndex>");
        buffer.append("<TrackNumber>0</TrackNumber>");
        buffer.append("<SwitchPageMode>0</SwitchPageMode>");


        buffer.append("</ListInfo>");
        buffer.append("</PlayList>");
        return buffer.toString();
    }

    // Writes the generated XML to a file on the SD card when debugging is enabled
    private static void writeDebugFile( boolean _is_debug, String data){
        // The whole body runs only when the flag is true; otherwise the method returns without
        // touching the file system.
        if  ( _is_debug ) {
            // The directory and file names are fixed, so every enabled call targets the same file,
            // a.txt, under that one directory.
            String path = "/mnt/sdcard/m";
            File ff = new File("/mnt/sdcard/m");
            if (!ff.exists()) {
                try {
                    // mkdir creates only the last path component and reports an ordinary failure
                    // by returning false, not by throwing. The catch therefore sees only
                    // exceptions such as a SecurityException. If the directory is still absent,
                    // opening the stream below throws FileNotFoundException, which is printed.
                    ff.mkdir();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }

            String fName = path + "/a.txt";
            File _file = new File(fName);
            if ( !_file.exists() ){
                try {
                    // An IOException here is printed, and opening the stream is still attempted
                    // below.
                    _file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream _writer;
            try {
                // FileOutputStream without the append flag truncates the file, so each enabled
                // call replaces the previous document instead of adding to it.
                _writer = new FileOutputStream(_file);
                try {
                    // getBytes with no argument uses the platform default charset, so non-ASCII
                    // text is stored in the device's default encoding.
                    _writer.write(data.getBytes());
                    _writer.flush();
                    _writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


    }
}
