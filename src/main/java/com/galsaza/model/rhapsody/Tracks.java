/*
 * Holds one track with its artist, album and genre. RhapsodyAlbumInfo.fromTrack splits trackId at
 * its first dot.
 */
package com.galsaza.model.rhapsody;

public class Tracks {
	public Artist artist;
	public Album album;
	public String title;
	
	public String subtitle;
	public String trackId;
	public String disc;
	public String sample;
	public int trackNumber;
	public String previewUrl;
	public Genre genre;
	public int duration; // seconds, as the parser reads it
}
