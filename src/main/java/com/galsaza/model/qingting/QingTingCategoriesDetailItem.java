/*
 * Models one entry of a category detail listing: the base audio fields plus subtitle, content
 * count and type, owning and parent category ids, rank and tags.
 */
package com.galsaza.model.qingting;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类详情Item
 *
 */
public class QingTingCategoriesDetailItem extends QingTingBaseAlbumInfoItem {
    /**
     * 某些item会有这个字段，表示本专辑的每期的钩子语句
     */
    public String subtitle = "";
    /**
     * 此item包含的item数量
     */
    public long contentCount = 0;
    /**
     * 客户端不使用
     */
    public long sortOrder = 0;
    /**
     * 客户端的ui显示使用
     * 可能的取值包括：station-电台节目、program-点播单集、album-点播合集。
     */
    public String contentType = "";
    /**
     * 表示该item所隶属的category
     */
    public long categoryId = 0;
    /**
     * 表示上一级category
     */
    public long parentId = 0;
    /**
     * 客户端不使用
     */
    public long level = 0;
    /**
     * Starts empty; this class declares no methods, so only outside code reads or writes it.
     */
    public String keyword = "";
    /**
     * 表示这个item的排序号。
     */
    public long rank = 0;
    /**
     * 表示这个item的自定义标签。
     */
    public List<String> tags = new ArrayList<String>();

}
