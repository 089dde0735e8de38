/*
 * Holds one album's fields with its tracks, artist, type, tags and images; the artist, type, tags
 * and images fields start out null.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class Album {

	public String id;
	public String title;
	public String subtitle;

    public long lengthSeconds;
    public String discCount;
    
    public Artist artist=null;

    public String description;

    public Type type=null;

    public List<Tracks> tracks;

    public Tags tags=null;

    public Images images=null;

}
