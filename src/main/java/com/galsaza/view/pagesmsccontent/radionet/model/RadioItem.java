package com.galsaza.view.pagesmsccontent.radionet.model;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

public class RadioItem extends AlbumInfo {

    private String sourceLabel;

    public boolean selected = false;
    public boolean local = false;
    public String description = "";
    public boolean hasLogo = false;
    public int bitrate = 0;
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

    public ArrayList<String> genres = new ArrayList<String>();
    public String sortKey = "";
    public String streamUrl = "";

    public boolean isPodcast = false;


    public String getSourceLabel() {
        return sourceLabel;
    }

    public void setSourceLabel(String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    /**
     * Joins genres with ", ", e.g. ["Jazz", "Blues"] gives "Jazz, Blues"; an empty list gives "".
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
        album.trackId = item.trackId;
        album.mediaType = item.mediaType;
        album.duration = item.duration;
        album.albumArtUri = item.albumArtUri;
        // The plain AlbumInfo copy carries the joined genre string in its creator field.
        album.creator = item.joinGenres();
        album.playUri = item.playUri;
        album.album = item.album;
        album.artist = item.artist;
        // Only the listed fields are copied; RadioItem-specific fields such as bitrate or
        // streamUrl are dropped.
        album.sourceType = "RadioNet";
        album.metadata = item.metadata;
        return album;
    }
}
