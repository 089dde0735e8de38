package com.galsaza.model.tidal.search;

public class TiDalSearchArtistItem {
}
