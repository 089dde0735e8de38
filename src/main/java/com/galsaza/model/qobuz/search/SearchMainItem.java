package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

/**
 * Search result for query. Each has flag sits beside its data object, and nothing here derives one
 * from the other.
 */
public class SearchMainItem extends QobuzBaseItem {
    public boolean hasArtists;
    public boolean hasTracks;
    public boolean hasAlbums;
    public boolean hasArticles;
    public boolean hasPlaylists;
    public String query = "";
    public SearchArtistsData artistsData;
    public SearchTracksData tracksData;
    public SearchAlbumsData albumsData;
    public SearchArticlesData articlesData;
    public SearchPlaylistsData playlistsData;
    public boolean hasResults;
    public String albums = "";
    public String tracks = "";
    public String artists = "";
    public String playlists = "";
}
