package com.galsaza.model.rhapsody;

import java.util.List;

/**
 * A Napster (Rhapsody) editorial post with the media it features. contents and relatedPosts are
 * the same lists as content and related.
 */
public class Posts {
    public String id = "";
    public String name = "";
    public String author = "";
    public long date;
    public String imageUrl = "";
    public String type = "";
    public String primaryMedia = "";
    /**
     * The list fields have no initial value and stay null until set, so check for null before
     * iterating.
     */
    public List<Content> contents;
    public List<Playlists> playlists;
    public List<Album> albums;
    public List<Tracks> tracks;
    public List<Station> stations;
    public List<Posts> posts;
    public List<Posts> relatedPosts;
}
