package com.galsaza.model.qobuz.newrelease;

public class NewReleaseDetailAlbumInfoItem {
    public String id = "";
    public String bookletUrl = "";
    public String artistName = "";
    public String albumId = "";
    public String imageUrl = "";
    public String artistId = "";
    public String title = "";
}
