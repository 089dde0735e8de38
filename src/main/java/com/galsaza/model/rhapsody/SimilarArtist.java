/*
 * Groups four artist lists, such as related artists and fansAlsoLike, each null until assigned.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

public class SimilarArtist {

	public List<Artist> artists=null;
    public List<Artist> relatedArtists=null;
    public List<Artist> fansAlsoLike=null;
    public List<Artist> topArtists=null;

}
