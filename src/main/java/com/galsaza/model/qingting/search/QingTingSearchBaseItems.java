/*
 * Adds the search keyword and result count to the base audio fields; the search result item types
 * extend it.
 */
package com.galsaza.model.qingting.search;

import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;

public class QingTingSearchBaseItems extends QingTingBaseAlbumInfoItem {
    /**
     * 搜索关键字
     */
    public String keyword = "";
    /**
     * 搜索结果个数
     */
    public long resultCount = 0;
}
