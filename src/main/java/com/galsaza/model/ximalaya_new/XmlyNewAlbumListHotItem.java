package com.galsaza.model.ximalaya_new;

public class XmlyNewAlbumListHotItem extends XmlyNewBaseItem {
    public String coverUrl = "";
    public String title = "";
    public int id;
    public int playCount;
    public long updatedAt;
    public String coverUrlLarge = "";
    /**
     * updateTime is a string kept beside the numeric updatedAt, and nothing here converts one into
     * the other.
     */
    public String updateTime = "";
    public String kind = "";
    public int categoryId;
    public String tags = "";
    public String intro = "";
    public int favoriteCount;
    public int includeTrackCount;
    public int isFinished;
    public long createdAt;
    public String coverUrlSmall = "";
    public String coverUrlMiddle = "";
}
