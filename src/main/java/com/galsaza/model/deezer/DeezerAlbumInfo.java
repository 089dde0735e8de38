/*
 * Turns a DeezerEntry track into an AlbumInfo for playback and keeps the source entry and its list
 * positions alongside. fromEntry copies the titles and names the source Deezer. It derives numeric
 * ids from the entry, artist and album keys through parseId and takes the 500x500 cover from the
 * image list.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;

public class DeezerAlbumInfo extends AlbumInfo {
    public DeezerEntry entry;
    /**
     * Both indexes stay -1 until a caller sets them.
     */
    public int entryIndex = -1;
    public int groupIndex = -1;
    /** Above 0, the play screens show the Deezer skip dialog instead of skipping to the next track. */
    public int skipLimit = 0;


    public static AlbumInfo fromEntry(DeezerEntry entry) {
        if (entry == null)
            return null;

        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.entry = entry;
        info.sourceType = "Deezer";
        info.title = entry.title;
        info.artist = entry.artist == null ? "" : entry.artist.title;
        info.album = entry.album == null ? "" : entry.album.title;
        // The play URI embeds the parsed track id, so a key that yields no id produces a URI
        // ending in 0.
        info.playUri = "wiimu_search://" + parseId(entry.key);
        info.songId = parseId(entry.key);
        // Scaled by 1000, so an entry duration of 215 is stored as 215000.
        info.duration = entry.duration * 1000;

        info.singerId = (entry.artist == null ? 0 : parseId(entry.artist.key));
        info.albumId = (entry.album == null ? 0 : parseId(entry.album.key));

        info.albumArtUri = DeezerEntry.pickCoverUrl(entry.images);

        info.albumArtUri = DeezerEntry.pickCoverUrl(entry.images);

        info.title = entry.title;
        info.artist = entry.artist == null ? "" : entry.artist.title;
        return info;
    }

    // Takes the third comma-separated part of a key such as ["tracks","x","id"] as the numeric id
    private static long parseId(String key) {
        if (StringUtils.isEmpty(key))
            return 0;
        String[] contents = key.split(",");
        if (contents != null && contents.length >= 3) {
            // Strips quotes and brackets, so the key ["tracks","x","123"] yields 123. A literal
            // null or a non-numeric part gives 0.
            String temp = contents[2].replaceAll("\"", "").replaceAll("\\]", "").replaceAll("\\[]", "");
            if (temp.equals("null"))
                return 0;
            else {
                long id = 0;
                try {
                    id = Long.parseLong(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    id = 0;
                }
                return id;
            }
        }
        return 0;
    }
}
