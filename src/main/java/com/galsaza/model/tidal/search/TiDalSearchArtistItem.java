package com.galsaza.model.tidal.search;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

/**
 * Adds no fields, so an artist hit keeps the fields of TiDalTracksBaseItem.
 */
public class TiDalSearchArtistItem extends TiDalTracksBaseItem {
}
