/*
 * Base for top-level menu entries: the main id and title that the category and station menu items
 * inherit.
 */
package com.galsaza.model.qingting;

public class QingTingMainBaseItem {
    /**
     * 唯一表示这个main，可能的值包括：
     * 7176-精选电台、7177-情感调频、44833-精选点播、5032-更多
     */
    public long mainId = 0;
    /**
     * main的名称
     * 可能的值包括：精选电台、情感调频、精选点播、更多
     */
    public String mainTitle = "";
}
