package com.galsaza.model.qingting;

/**
 * 二级菜单Item
 *
 */
public class QingTingCategoriesItem extends QingTingMainBaseItem {
    /**
     * 二级菜单id
     */
    public long categoryId = 0;
    /**
     * 表示该item在二级列表的排序顺序。
     */
    public long sortOrder = 0;
    /**
     * 标签名称
     */
    public String label = "";
}
