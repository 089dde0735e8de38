package com.galsaza.action.deezer;

import com.galsaza.model.deezer.Collection;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerImage;
import com.galsaza.model.deezer.Option;
import com.galsaza.model.deezer.Pagination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Deezer browse API's JSON into DeezerEntry trees. An entry's key is kept as the text
 * of its JSON value (an array such as ["tracks","x","123"]); nested entries (content.entries,
 * children, items, tracks, album, artist) are parsed the same way.
 */
public class DeezerParser {

    public static DeezerEntry parseEntry(JSONObject json) throws JSONException {
        if (json == null)
            return null;
        DeezerEntry entry = new DeezerEntry();
        // A missing key gives "", never null; whatever value key holds is kept as its JSON text,
        // so an array key stays in its bracketed form.
        entry.key = json.has("key") ? json.get("key").toString() : "";
        entry.title = json.optString("title", "");
        entry.summary = json.optString("summary", "");
        entry.kind = json.optString("kind", "");
        entry.duration = json.optInt("duration", 0);
        entry.count = json.optInt("count", 0);
        entry.total = json.optInt("total", 0);
        entry.bio = json.optString("bio", "");
        // Both spellings are read; when both are present, releaseDate wins over release_date.
        entry.releaseDate = json.optString("releaseDate", json.optString("release_date", ""));
        // Only an object under content is parsed; a content value of any other type is ignored and
        // entry.content keeps its default.
        if (json.optJSONObject("content") != null)
            entry.content = parseContent(json.getJSONObject("content"));
        // These lists are null when the array is absent and empty when it is present but empty, so
        // callers can tell the two apart.
        entry.children = parseEntryList(json.optJSONArray("children"));
        entry.items = parseEntryList(json.optJSONArray("items"));
        entry.tracks = parseEntryList(json.optJSONArray("tracks"));
        entry.images = parseImages(json.optJSONArray("images"));
        // album and artist recurse through parseEntry, which returns null for a missing object.
        entry.album = parseEntry(json.optJSONObject("album"));
        entry.artist = parseEntry(json.optJSONObject("artist"));
        entry.options = parseOptions(json.optJSONArray("options"));
        return entry;
    }

    /**
     * json must not be null; parseEntry only calls this for a present object.
     */
    public static DeezerContent parseContent(JSONObject json) throws JSONException {
        DeezerContent content = new DeezerContent();
        content.entries = parseEntryList(json.optJSONArray("entries"));
        JSONObject pagination = json.optJSONObject("pagination");
        if (pagination != null) {
            content.pagination = new Pagination();
            // isNull is checked first so a JSON null can never come out as the text "null".
            content.pagination.next = pagination.isNull("next") ? "" : pagination.optString("next", "");
            content.pagination.previous = pagination.isNull("previous") ? "" : pagination.optString("previous", "");
        }
        JSONObject collection = json.optJSONObject("collection");
        if (collection != null) {
            content.collection = new Collection();
            content.collection.offset = collection.optInt("offset", 0);
            // With no collection values the defaults are offset 0, limit 20 and total 0.
            content.collection.limit = collection.optInt("limit", 20);
            content.collection.total = collection.optInt("total", 0);
        }
        return content;
    }

    public static List<DeezerEntry> parseEntryList(JSONArray array) throws JSONException {
        if (array == null)
            return null;
        List<DeezerEntry> list = new ArrayList<DeezerEntry>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects, nulls included, are skipped, so list positions need
            // not match array positions.
            DeezerEntry e = parseEntry(array.optJSONObject(i));
            if (e != null)
                list.add(e);
        }
        return list;
    }

    private static List<DeezerImage> parseImages(JSONArray array) {
        if (array == null)
            return null;
        List<DeezerImage> list = new ArrayList<DeezerImage>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null)
                continue;
            DeezerImage image = new DeezerImage();
            image.url = o.optString("url", "");
            image.width = o.optInt("width", 0);
            image.height = o.optInt("height", 0);
            list.add(image);
        }
        return list;
    }

    private static List<Option> parseOptions(JSONArray array) {
        if (array == null)
            return null;
        List<Option> list = new ArrayList<Option>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null)
                continue;
            Option option = new Option();
            option.id = o.optString("id", "");
            option.name = o.optString("name", "");
            list.add(option);
        }
        return list;
    }
}
