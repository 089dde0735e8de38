package org.lanvalia.mediaserver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pages the phone's songs, artists, albums and folders out of the media store. Songs carry URLs of
 * the phone's MediaServer, with "##" standing for the phone's address: the song at
 * http://##:PORT/audio-item-ID and its album art at http://##:PORT/album-art-ALBUMID.
 */
public class MusicPageController {

    private static final int PAGE_SIZE = 50;

    public static final String AUDIO_ITEM = "audio-item-";
    public static final String ALBUM_ART = "album-art-";

    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE};

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static Collection<AlbumInfo> loadPage(MusicSplitPageItem item) {
        return getMusicPage(item);
    }

    public static Collection<AlbumInfo> queryPage(MusicSplitPageItem item) {
        return getMusicPage(item);
    }

    /** One page of songs, artists or albums as the item asks; empty past the last page. */
    public static Collection<AlbumInfo> getMusicPage(MusicSplitPageItem item) {
        if (item == null) {
            return new ArrayList<AlbumInfo>();
        }
        boolean filtered = item.filtered && item.filter != null && item.filter.length() > 0;
        List<AlbumInfo> rows;
        // Type 0 lists artists and type 1 lists albums. With a filter, each of these lists that
        // artist's or album's songs instead. Any other type lists songs, and its filter holds
        // folder ids.
        if (item.type == 0) {
            // The filter arrives SQL-quoted: "'O''Brien'" becomes O'Brien.
            rows = filtered ? querySongs(MediaStore.Audio.Media.ARTIST + "=?", new String[]{unquote(item.filter)})
                    : groupSongs(querySongs(null, null), true);
        } else if (item.type == 1) {
            rows = filtered ? querySongs(MediaStore.Audio.Media.ALBUM + "=?", new String[]{unquote(item.filter)})
                    : groupSongs(querySongs(null, null), false);
        } else {
            rows = querySongs(null, null);
            if (filtered) {
                rows = songsInFolders(rows, folderIds(item.filter));
            }
        }
        return page(rows, item.pageSize, item.pageIndex);
    }

    /**
     * One page of the folders' songs (groupId is the page size, 0 for all; itemType the 1-based
     * page), a LocalMusicAlbumInfo per song: albumArtist its folder's path (the key the folder tab
     * merges them by, counting them in albumYear), albumArtPath the folder's name and
     * albumTrackCount its folder id (the ids a folder-detail request lists in filter).
     */
    public static Collection<AlbumInfo> getFolderPage(LocalPhoneMusicMainItem item) {
        List<AlbumInfo> rows = new ArrayList<AlbumInfo>();
        for (AlbumInfo song : querySongs(null, null)) {
            String path = folderPath(song.fileName);
            LocalMusicAlbumInfo folder = new LocalMusicAlbumInfo();
            folder.albumArtist = path;
            folder.title = new File(path).getName();
            folder.folderName = folder.title;
            folder.albumArtPath = folder.title;
            // Folder ids come from folderId, the same function songsInFolders matches with, so ids
            // given out here select the same folders later.
            folder.albumTrackCount = folderId(path);
            folder.albumArtUri = song.albumArtUri;
            rows.add(folder);
        }
        // A null item returns every row, unpaged.
        return item == null ? rows : page(rows, item.groupId, item.itemType);
    }

    /** Number of songs in the media store. */
    public static int getLocalSongCount() {
        return querySongs(null, null).size();
    }

    /** The songs with the given media-store ids, in the order of the ids; unknown ids are skipped. */
    public static Collection<AlbumInfo> queryAlbumInfos(Collection<String> ids) {
        List<AlbumInfo> result = new ArrayList<AlbumInfo>();
        if (ids == null) {
            return result;
        }
        for (String id : ids) {
            List<AlbumInfo> song;
            try {
                // Round-tripping through long turns " 007" into "7". Non-numeric ids are skipped,
                // and a repeated id yields its song twice.
                song = querySongs(MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(Long.parseLong(id.trim()))});
            } catch (NumberFormatException e) {
                continue;
            }
            result.addAll(song);
        }
        return result;
    }

    /** Songs of the media store matching the selection, ordered by title. */
    static List<AlbumInfo> querySongs(String selection, String[] args) {
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        // There is no application yet, so nothing can be queried and the list stays empty.
        if (WAApplication.instance == null) {
            return songs;
        }
        ContentResolver resolver = WAApplication.instance.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, selection, args,
                    MediaStore.Audio.Media.TITLE);
            while (c != null && c.moveToNext()) {
                songs.add(toSong(c));
            }
        } catch (Exception e) {
            // On failure, the songs read before the error are still returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return songs;
    }

    private static AlbumInfo toSong(Cursor c) {
        AlbumInfo song = new AlbumInfo();
        long id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
        long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String path = nonNull(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
        // serverPort is read when the song is built. Songs built before the server moves to
        // another port keep the old one.
        String base = "http://##:" + MediaServer.serverPort + "/";
        song.mediaId = String.valueOf(id);
        song.songId = id;
        song.albumId = albumId;
        song.title = nonNull(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        if (song.title.length() == 0) {
            // A song with no title is shown by its file name.
            song.title = new File(path).getName();
        }
        song.artist = nonNull(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        song.creator = song.artist;
        song.album = nonNull(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
        song.duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
        song.format = nonNull(c.getString(c.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
        song.size = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE)));
        song.fileName = path;
        song.folderName = new File(folderPath(path)).getName();
        song.playUri = base + AUDIO_ITEM + id;
        song.albumArtUri = base + ALBUM_ART + albumId;
        song.sourceType = "Local";
        return song;
    }

    /** One LocalMusicAlbumInfo per artist (or album), in title order of their first song. */
    private static List<AlbumInfo> groupSongs(List<AlbumInfo> songs, boolean byArtist) {
        Map<String, LocalMusicAlbumInfo> groups = new LinkedHashMap<String, LocalMusicAlbumInfo>();
        for (AlbumInfo song : songs) {
            // Songs with no artist or album share the key "". Albums of the same name merge,
            // whatever their artist.
            String key = byArtist ? song.artist : song.album;
            LocalMusicAlbumInfo group = groups.get(key);
            if (group == null) {
                group = new LocalMusicAlbumInfo();
                group.artist = song.artist;
                group.albumArtist = song.artist;
                group.album = byArtist ? "" : song.album;
                group.title = key;
                // A group takes its album id and art from its first song in title order.
                group.albumId = song.albumId;
                group.albumArtUri = song.albumArtUri;
                group.albumSource = "Local";
                groups.put(key, group);
            }
            group.albumTrackCount++;
        }
        List<AlbumInfo> rows = new ArrayList<AlbumInfo>(groups.values());
        // The final order is by group title ignoring case. Keys come through nonNull, so no title
        // is null.
        Collections.sort(rows, new java.util.Comparator<AlbumInfo>() {
            @Override
            public int compare(AlbumInfo l, AlbumInfo r) {
                return l.title.compareToIgnoreCase(r.title);
            }
        });
        return rows;
    }

    private static List<AlbumInfo> songsInFolders(List<AlbumInfo> songs, Set<Integer> ids) {
        List<AlbumInfo> rows = new ArrayList<AlbumInfo>();
        for (AlbumInfo song : songs) {
            if (ids.contains(folderId(folderPath(song.fileName)))) {
                rows.add(song);
            }
        }
        return rows;
    }

    /** Page index is 1-based; a size of 0 or less puts everything on page 1. */
    private static List<AlbumInfo> page(List<AlbumInfo> rows, int size, int index) {
        if (size <= 0) {
            // With no page size, page 1 or lower gets every row and any later page is empty.
            return index <= 1 ? rows : new ArrayList<AlbumInfo>();
        }
        // An index of 0 or below counts as page 1. With size 50, page 3 holds rows 100..149.
        int from = Math.max(index - 1, 0) * size;
        if (from >= rows.size()) {
            return new ArrayList<AlbumInfo>();
        }
        // The slice is copied, so callers do not hold a view of the full list.
        return new ArrayList<AlbumInfo>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    private static String folderPath(String filePath) {
        String parent = new File(nonNull(filePath)).getParent();
        // A bare file name with no parent folder maps to "".
        return parent == null ? "" : parent;
    }

    /** The folder id the media store uses for a folder (BUCKET_ID): the hash of its lower-case path. */
    private static int folderId(String folderPath) {
        return folderPath.toLowerCase().hashCode();
    }

    private static Set<Integer> folderIds(String quoted) {
        Set<Integer> ids = new HashSet<Integer>();
        for (String part : quoted.split(",")) {
            try {
                // Entries are comma-separated and may be quoted: "'123','-45'" gives {123, -45}.
                // Unparsable entries are dropped, and an empty set matches no songs.
                ids.add(Integer.parseInt(unquote(part).trim()));
            } catch (NumberFormatException e) {
            }
        }
        return ids;
    }

    /** Callers double single quotes for SQL ("O''Brien") and quote list entries ('a'). */
    private static String unquote(String s) {
        String t = s.trim();
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
            // Only one pair of outer quotes is removed, before doubled quotes are collapsed.
            t = t.substring(1, t.length() - 1);
        }
        return t.replace("''", "'");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
