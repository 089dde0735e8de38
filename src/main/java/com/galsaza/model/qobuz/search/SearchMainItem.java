package com.galsaza.model.qobuz.search;

public class SearchMainItem {
    public boolean hasResult;
    public boolean hasArtists;
    public boolean hasTracks;
    public boolean hasAlbums;
    public boolean hasArticles;
    public boolean hasPlaylists;
    public String query = "";
    public String artistsData = "";
    public String tracksData = "";
    public String albumsData = "";
    public String articlesData = "";
    public String playlistsData = "";
    public boolean hasResults;
    public String albums = "";
    public String tracks = "";
    public String artists = "";
    public String playlists = "";
}
