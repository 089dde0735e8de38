/*
 * Models one album entry as a QobuzBaseItem and can copy its album, image, format and availability
 * fields into a QobuzNewReleasesItem. Suffixed fields such as title4, genre4, duration7 and
 * format4 stay distinct from names like title that AlbumInfo declares. The converter writes each
 * of them to a target field with a plain name. The isSelected flag and every field after the late
 * block comment, including a second set of image fields, are left out of the conversion.
 */
package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/**
 * @ClassName QobuzSelectedByTheMediaItem
 */
public class QobuzSelectedByTheMediaItem extends QobuzBaseItem {
    /**
     * 标题
     */
    public String title4 = "";
    /**
     * genre=该专辑的专辑音乐风格
     */
    public int typeId = 0;
    /**
     * artistName=该专辑所属的艺术家
     */
    public String artistName = "";
    /**
     * artistId=艺术家ID，可用于区分专辑中歌手重名
     */
    public String artistId = "";
    /**
     * 流派
     */
    public String genre4 = "";
    /**
     * 专辑中包含的音乐数量
     */
    public int trackCount = 0;
    /**
     * 专辑的发行时间
     */
    public long releaseTime = 0;
    /**
     * 专辑的总时长
     */
    public long duration7 = 0;
    /**
     * 发行厂商
     */
    public String label = "";
    /**
     * image=专辑封面图片
     */
    public String imageSmall = "";// 50×50小图
    /**
     * Each image size is held in its own field and copied one for one; an empty size is not filled
     * from another.
     */
    public String imageLarge = "";// 135×135大图
    public String imageThumb = "";// 600×600超大图
    public String coverImage = "";
    public String url = "";
    /**
     * format
     */
    public String format4 = "";
    /**
     * 采样密度
     */
    public int sampleRate = 0;
    /**
     * 位深度
     */
    public String bitDepth = "";
    /**
     * 版本
     */
    public String version = "";
    /**
     * 盘数
     */
    public int discCount = 0;
    /**
     * 可能是专辑是否为出版物
     */
    public int parentalWarning = 0;
    /**
     * 专辑是否为HIRES
     */
    public boolean hires = false;
    /**
     * 专辑是否可hires播放
     */
    public String hiresStreamable = "";
    /**
     * 专辑是否可购买
     */
    public boolean purchasable = false;
    /**
     * 专辑是否可播放
     */
    public boolean streamable = false;
    /**
     * 专辑是否可播放sample
     */
    public boolean sampleable = false;// sample是试听片段
    /**
     * 专辑是否可下载
     */
    public boolean downloadable = false;
    /**
     * 专辑是否可免费下载
     */
    public boolean freeDownload = false;
    /**
     * Not copied by toNewReleasesItem, and neither are the streamable, sampleable, downloadable
     * and freeDownload flags above, nor isSelected below.
     */
    public boolean released = false;
    /**
     * 是否被选中
     */
    public boolean isSelected = false;
    /**
     * Copied unchanged into the target's slug.
     */
    public String slug = "";
    /**
     * 受欢迎程度
     */
    public String popularity = "";
    /**
     * 封面图URL
     */
    public String coverUrl = "";// 封面图URL
    /**
     * 封面图描述
     */
    public String coverAlt = "";
    /**
     * Not copied, so a converted item loses its position; isFeatured on the next line is copied.
     */
    public int position = 0;
    public boolean isFeatured = false;// 是否是精选专辑

    /**
     * Reads every value from the argument, never from this, so a.toNewReleasesItem(b) converts b
     * and ignores a; to convert an item, pass the item itself. Each call builds a new target.
     */
    public QobuzNewReleasesItem toNewReleasesItem(QobuzSelectedByTheMediaItem item) {
        QobuzNewReleasesItem tmpItem = new QobuzNewReleasesItem();
        // Suffixed fields go to plain names: title4 to albumTitle, genre4 to genreName, duration7
        // to albumDuration, and format4 to formatName further down.
        tmpItem.albumTitle = item.title4;
        tmpItem.typeId = item.typeId;
        tmpItem.genreName = item.genre4;
        tmpItem.trackCount = item.trackCount;
        tmpItem.releaseTime = item.releaseTime;
        tmpItem.albumDuration = item.duration7;
        tmpItem.imageSmall = item.imageSmall;
        tmpItem.imageLarge = item.imageLarge;
        tmpItem.imageThumb = item.imageThumb;
        tmpItem.label = item.label;
        tmpItem.coverImage = item.coverImage;
        tmpItem.url = item.url;
        tmpItem.formatName = item.format4;
        tmpItem.sampleRate = item.sampleRate;
        tmpItem.bitDepth = item.bitDepth;
        tmpItem.version = item.version;
        tmpItem.discCount = item.discCount;
        tmpItem.parentalWarning = item.parentalWarning;
        tmpItem.hires = item.hires;
        tmpItem.hiresStreamable = item.hiresStreamable;
        tmpItem.purchasable = item.purchasable;
        // artistName and artistId are skipped, along with the flags noted above.
        tmpItem.slug = item.slug;
        tmpItem.popularity = item.popularity;
        tmpItem.coverUrl = item.coverUrl;
        tmpItem.coverAlt = item.coverAlt;
        tmpItem.isFeatured = item.isFeatured;
        return tmpItem;
    }

    // fields the Qobuz/Tidal screens and parsers read and write
    public int artistAlbumsCount;
    public String artistSlug = "";
    public boolean displayable;
    public String genreColor = "";
    public int genreId;
    /**
     * The converter does not read this field; the target's genreName comes from genre4.
     */
    public String genreName = "";
    public String genreSlug = "";
    public String id = "";
    public String infoText = "";
    public int labelAlbumsCount;
    public int labelId;
    public String labelName = "";
    public String labelSlug = "";
    public int labelSupplierId;
    /**
     * largeImage, smallImage and thumbnail are separate from imageLarge, imageSmall and imageThumb
     * above; only those three are copied into the target.
     */
    public String largeImage = "";
    /**
     * Separate from bitDepth and sampleRate above, which are the values the converter copies.
     */
    public String maximumBitDepth = "";
    public String maximumSamplingRate = "";
    public int mediaCount;
    public boolean previewable;
    public long qobuzId;
    public String releasedAt = "";
    public String smallImage = "";
    public String streamableAt = "";
    public String thumbnail = "";
    /**
     * Separate from trackCount above; the converter copies only trackCount.
     */
    public int tracksCount;
}
