package com.galsaza.model.ximalaya_new;

public class XmlyNewZhuboAnnouncersItemInfo extends XmlyNewBaseItem {
    public String avatarUrl = "";
    public String nickname = "";
    public int followerCount;
    /**
     * trackCount is a string while releasedTrackCount is an int; they are kept separately.
     */
    public String trackCount = "";
    public int id;
    public String kind = "";
    public int vcategoryId;
    public String vdesc = "";
    public String vsignature = "";
    public String announcerPosition = "";
    public int followingCount;
    public int releasedAlbumCount;
    public int releasedTrackCount;
    public boolean isVerified;
}
