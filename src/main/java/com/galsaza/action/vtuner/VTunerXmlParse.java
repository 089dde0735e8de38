/*
 * Turns a directory-listing XML string into a flat list of directory and station items. parseItems
 * walks the document with one Android pull parser. At each Item start tag it calls parseItemType
 * to find the Dir or Station marker, then hands the same parser to parseDir or parseStation, which
 * read child elements until the closing Item tag. All helpers share that parser's position, so
 * each call leaves the parser where the next one resumes. Parse errors are printed and skipped,
 * and the list holds whatever was read before the document ended or next() failed.
 */
package com.galsaza.action.vtuner;

import android.util.Xml;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VTunerXmlParse {
    /**
     * A null xmlString throws NullPointerException from getBytes() before any parsing starts,
     * since no catch here covers it.
     */
    public static List<VTunerBaseItem> parseItems(String xmlString) {
        List<VTunerBaseItem> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        int eventType = 0;
        try {
            // On Android the default charset used by getBytes() is UTF-8, which matches the
            // encoding passed to the parser.
            parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "utf-8");
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        int eventType2 = eventType;
        while(true) {
            if (eventType2 == XmlPullParser.END_DOCUMENT) {
                break;
            }

            label74:
            {
                switch(eventType2) {
                    case XmlPullParser.START_TAG:
                        // Only Item start tags begin an item parse. Other tags, such as a wrapping
                        // list element, are stepped over by the next() at the end of the loop.
                        if (parser.getName().equals("Item")) {
                            try {
                                // parseItemType moves the parser forward to the end of the
                                // ItemType element, so any Item children placed before ItemType
                                // are never read into the item. If the Item has no ItemType, the
                                // scan runs on into later elements.
                                String itemType = parseItemType(parser);
                                // Maps the marker to a branch: "Dir" gives 1, "Station" gives 2,
                                // and "" (the document ended while scanning) gives -1.
                                int type = -1;
                                if (itemType.equals("Dir")) {
                                    type = 1;
                                } else if (itemType.equals("Station")) {
                                    type = 2;
                                }

                                label54: {
                                    VTunerBaseItem item;
                                    switch(type) {
                                        case 1:
                                            item = parseDir(parser);
                                            if (item != null) {
                                                // title receives the marker text, so a directory
                                                // item's title is always "Dir"; parseDir stores the
                                                // directory's own Title in category instead.
                                                item.title = itemType;
                                                list.add(item);
                                            }
                                            // Leaves the labelled block so that only the regular
                                            // next() below runs. The parser normally sits on the
                                            // Item end tag here.
                                            break label74;
                                        case 2:
                                            item = parseStation(parser);
                                            if (item != null) {
                                                item.title = itemType;
                                                list.add(item);
                                            }
                                            break label74;
                                        default:
                                            break label54;
                                    }
                                }
                                // Unknown item type: advance once more before the regular step below
                                eventType2 = parser.next();
                            } catch (XmlPullParserException e) {
                                // A failure inside the item, including one thrown by nextText() in
                                // the field readers, drops that item. Parsing then carries on from
                                // wherever the parser stopped.
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }

            try {
                // If next() throws, the items parsed so far are returned.
                eventType2 = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return list;
            } catch (IOException e) {
                e.printStackTrace();
                return list;
            }
        }

        return list;
    }

    /**
     * Fills a VTunerStationItem from recognised child tags, starting at the parser's current
     * event, which is the end of ItemType. It stops at the closing Item tag, or returns null if
     * the document ends or next() fails first. Unrecognised tags are skipped, and a field that
     * never appears keeps the item's default. Boolean fields become true only for the text "true"
     * in any letter case; any other text gives false.
     */
    private static VTunerBaseItem parseStation(XmlPullParser xmlpullParser) throws IOException, XmlPullParserException {
        int eventType = 0;

        try {
            eventType = xmlpullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        VTunerBaseItem item = new VTunerStationItem();

        while(true) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                return null;
            }

            switch(eventType) {
                case XmlPullParser.START_TAG:
                    String name = xmlpullParser.getName();
                    String text;
                    if (name.equals("StationId")) {
                        // Empty StationId text gives 0. Non-numeric text leaves stationId
                        // unchanged, because ByteIntConverter.isNumeric guards the parseLong call.
                        text = xmlpullParser.nextText();
                        if (StringUtils.isEmpty(text)) {
                            ((VTunerStationItem)item).stationId = 0L;
                        } else if (ByteIntConverter.isNumeric(text)) {
                            ((VTunerStationItem)item).stationId = Long.parseLong(text);
                        }
                    } else if (name.equals("StationName")) {
                        ((VTunerStationItem)item).stationName = xmlpullParser.nextText();
                    } else if (name.equals("StationUrl")) {
                        ((VTunerStationItem)item).stationUrl = xmlpullParser.nextText();
                    } else if (name.equals("StationDesc")) {
                        ((VTunerStationItem)item).stationDesc = xmlpullParser.nextText();
                    } else if (name.equals("StationFormat")) {
                        ((VTunerStationItem)item).stationFormat = xmlpullParser.nextText();
                    } else if (name.equals("IconFormat")) {
                        ((VTunerStationItem)item).iconFormat = xmlpullParser.nextText();
                    } else if (name.equals("StationLocation")) {
                        ((VTunerStationItem)item).stationLocation = xmlpullParser.nextText();
                    } else if (name.equals("StationBandWidth")) {
                        ((VTunerStationItem)item).stationBandWidth = xmlpullParser.nextText();
                    } else if (name.equals("StationMime")) {
                        ((VTunerStationItem)item).stationMime = xmlpullParser.nextText();
                    } else if (name.equals("Relia")) {
                        // Relia, Sound and O have no numeric check. Text such as "x" makes
                        // Integer.parseInt throw NumberFormatException, which the catch clauses
                        // here and in parseItems do not cover, so it propagates out of parseItems.
                        text = xmlpullParser.nextText();
                        if (StringUtils.isEmpty(text)) {
                            ((VTunerStationItem)item).relia = 0;
                        } else {
                            ((VTunerStationItem)item).relia = Integer.parseInt(text);
                        }
                    } else if (name.equals("Bookmark")) {
                        ((VTunerStationItem)item).bookmark = xmlpullParser.nextText();
                    } else if (name.equals("Logo")) {
                        ((VTunerStationItem)item).logo = xmlpullParser.nextText();
                    } else if (name.equals("Lang")) {
                        ((VTunerStationItem)item).lang = xmlpullParser.nextText();
                    } else if (name.equals("IconLang")) {
                        ((VTunerStationItem)item).iconLang = xmlpullParser.nextText();
                    } else if (name.equals("Sound")) {
                        text = xmlpullParser.nextText();
                        if (StringUtils.isEmpty(text)) {
                            ((VTunerStationItem)item).sound = 0;
                        } else {
                            ((VTunerStationItem)item).sound = Integer.parseInt(text);
                        }
                    } else if (name.equals("IconLocation")) {
                        ((VTunerStationItem)item).iconLocation = xmlpullParser.nextText();
                    } else if (name.equals("HURL")) {
                        ((VTunerStationItem)item).hurl = xmlpullParser.nextText();
                    } else if (name.equals("HasSchedule")) {
                        ((VTunerStationItem)item).hasSchedule = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("HasPod")) {
                        ((VTunerStationItem)item).hasPod = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("HasNet")) {
                        ((VTunerStationItem)item).hasNet = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("SocialTw")) {
                        ((VTunerStationItem)item).socialTw = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("SocialFb")) {
                        ((VTunerStationItem)item).socialFb = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("SimF")) {
                        ((VTunerStationItem)item).simF = Boolean.parseBoolean(xmlpullParser.nextText());
                    } else if (name.equals("O")) {
                        text = xmlpullParser.nextText();
                        if (StringUtils.isEmpty(text)) {
                            ((VTunerStationItem)item).order = 0;
                        } else {
                            ((VTunerStationItem)item).order = Integer.parseInt(text);
                        }
                    } else if (name.equals("LogoPl")) {
                        ((VTunerStationItem)item).logoPl = xmlpullParser.nextText();
                    }
                    break;
                // The END_TAG of any field other than Item falls through to default and simply
                // advances. nextText() already leaves the parser on each field's end tag.
                case XmlPullParser.END_TAG:
                    if (xmlpullParser.getName().equals("Item")) {
                        return item;
                    }
                default:
            }

            try {
                eventType = xmlpullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // Returning null drops the partly filled station, so parseItems adds nothing for
                // this Item.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Performs the same walk as parseStation but fills a VTunerDirItem. Title goes to category,
     * UrlDir to url, and O to order, with empty O text giving 0; other tags are ignored.
     */
    private static VTunerBaseItem parseDir(XmlPullParser xmlpullParser) throws IOException, XmlPullParserException {
        int eventType = 0;

        try {
            eventType = xmlpullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        VTunerBaseItem item = new VTunerDirItem();

        String name;
        String text;
        while(true) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                // An Item that is never closed yields null, so parseItems adds nothing for it.
                return null;
            }

            switch(eventType) {
                case XmlPullParser.START_TAG:
                    name = xmlpullParser.getName();
                    if (name.equals("Title")) {
                        ((VTunerDirItem)item).category = xmlpullParser.nextText();
                    } else if (name.equals("UrlDir")) {
                        ((VTunerDirItem)item).url = xmlpullParser.nextText();
                    } else if (name.equals("UrlDirBackUp")) {
                        ((VTunerDirItem)item).urlDirBackUp = xmlpullParser.nextText();
                    } else if (name.equals("IconTitle")) {
                        ((VTunerDirItem)item).iconTitle = xmlpullParser.nextText();
                    } else if (name.equals("O")) {
                        text = xmlpullParser.nextText();
                        if (StringUtils.isEmpty(text)) {
                            ((VTunerDirItem)item).order = 0;
                        } else {
                            ((VTunerDirItem)item).order = Integer.parseInt(text);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlpullParser.getName().equals("Item")) {
                        return item;
                    }
                default:
            }

            try {
                eventType = xmlpullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    // Scans forward to the next ItemType element; returns "" if the document ends first.
    private static String parseItemType(XmlPullParser xmlpullParser) {
        int eventType = 0;

        try {
            eventType = xmlpullParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        while(eventType != XmlPullParser.END_DOCUMENT) {
            switch(eventType) {
                // 2 and 3 are XmlPullParser's START_TAG and END_TAG values.
                case 2:
                    // ItemType text that is neither Dir nor Station does not end the scan. The
                    // loop keeps looking for a later ItemType, which may belong to a following
                    // Item.
                    if (xmlpullParser.getName().equals("ItemType")) {
                        try {
                            String itemType = xmlpullParser.nextText();
                            if (itemType.equals("Dir")) {
                                return "Dir";
                            }

                            if (itemType.equals("Station")) {
                                return "Station";
                            }
                        } catch (XmlPullParserException e) {
                            // A nextText() failure is printed, and the scan continues from the
                            // parser's current event.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                default:
                    break;
            }

            try {
                eventType = xmlpullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }
}
