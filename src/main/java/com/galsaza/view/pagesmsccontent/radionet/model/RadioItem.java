/*
 * Holds one radio.net entry as an AlbumInfo, with extra public fields that the pages fill and
 * read. The text helpers build display lines from the genre list, falling back to the country or
 * the description, and build an index letter from the title. convertToAlbumInfo copies the
 * playback fields into a new plain AlbumInfo, puts the joined genres in creator and sets the
 * source to "RadioNet".
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

public class RadioItem extends AlbumInfo {

    private String sourceLabel;

    public boolean selected = false;
    public boolean local = false;
    public String description = "";
    public boolean hasLogo = false;
    public String bitrate = "";
    public String formatName = "";
    public int reliability = 0;

    public String city = "";
    public String country = "";
    public String language = "";
    public String website = "";
    public String phone = "";
    public String email = "";
    public String address = "";
    public String zipCode = "";
    public String state = "";
    public String region = "";
    public String fullName = "";
    public String shortName = "";
    public String imageUrl = "";

    /**
     * Ordered genre list that every display helper reads through joinGenres; it must not be null.
     */
    public ArrayList<String> genres = new ArrayList<String>();
    public String sortKey = "";
    public String streamUrl = "";

    public boolean isPodcast = false;


    // Fields read by the radio.net pages. type hides AlbumInfo's int type with the item kind
    // ("station", "podcast", "episodes", "group").
    public String type = "";
    public String id = "";
    public String familyId = "";
    public String nowPlaying = "";
    public String url = "";
    public String keyword = "";
    public String categoryType = "";
    public String categoryValue = "";
    public String artistId = "";
    public String trackCount = "";
    public String tagName = "";
    public String tagCode = "";
    public String publishDate = "";
    public String durationText = "";
    public String extra = "";
    public boolean expanded = false;
    public boolean checked = false;

    /** Label of the alphabetical index: the upper-case first letter of the title, or "#". */
    public String getIndexLabel() {
        // Null, blank, or starting with a digit or symbol all fall into "#"; for example " rock
        // fm" trims to "rock fm" and yields "R".
        String t = title == null ? "" : title.trim();
        if (t.length() == 0 || !Character.isLetter(t.charAt(0))) {
            return "#";
        }
        return t.substring(0, 1).toUpperCase();
    }

    /** The index group of a category entry, same as getIndexLabel. */
    public String getCatalog() {
        return getIndexLabel();
    }

    /** Genres, or the country when there are none. */
    public String getExtraInfo() {
        // Relies on joinGenres returning "" rather than null for an empty list, so a null country
        // also gives "".
        String g = joinGenres();
        return g.length() > 0 ? g : (country == null ? "" : country);
    }

    /** Genres of a station, or its description when there are none. */
    public String getSummary() {
        String g = joinGenres();
        return g.length() > 0 ? g : (description == null ? "" : description);
    }

    /** Second line of a podcast: its description, or its genres. */
    public String getSubtitle() {
        // An empty description counts as missing, the same as null.
        if (description != null && description.length() > 0) {
            return description;
        }
        return joinGenres();
    }

    /**
     * Gives the same result as convertToAlbumInfo; the passed item is not modified.
     */
    public static AlbumInfo toAlbumInfo(RadioItem item) {
        return convertToAlbumInfo(item);
    }

    /**
     * Returns null until setSourceLabel is called, unlike the other string fields, which start as
     * "".
     */
    public String getSourceLabel() {
        return sourceLabel;
    }

    public void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    /**
     * Joins the genres with ", "; for example [Pop, Rock, Jazz] gives "Pop, Rock, Jazz", one genre
     * is returned as is, and an empty list gives "".
     */
    public String joinGenres() {
        int genresSize = genres.size();
        if (genresSize == 0) {
            return "";
        } else if (genresSize == 1) {
            return genres.get(0);
        } else {
            String joinedGenres = genres.get(0);
            for (int i = 1; i < genresSize; i++) {
                joinedGenres += ", " + genres.get(i);
            }
            return joinedGenres;
        }
    }

    public static AlbumInfo convertToAlbumInfo(RadioItem item) {
        AlbumInfo album = new AlbumInfo();
        album.title = item.title;
        album.songId = item.songId;
        album.format = item.format;
        album.duration = item.duration;
        album.albumArtUri = item.albumArtUri;
        // creator takes the joined genres, not the item's own creator.
        album.creator = item.joinGenres();
        album.playUri = item.playUri;
        album.album = item.album;
        album.artist = item.artist;
        // The source type is fixed, whatever the item's sourceLabel holds.
        album.sourceType = "RadioNet";
        album.typeDescription = item.typeDescription;
        return album;
    }
}
