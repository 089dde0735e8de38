package com.galsaza.model.qobuz;

/**
 * 首页按钮Model
 *
 */
public class QobuzSlideMenuItem {
    /**
     * 菜单项ID，在引用的时候会用到
     */
    public String menuId = "0";

    /**
     * 菜单项名称
     */
    public String title = "";

    /**
     * 菜单项图片URL
     */
    public String iconUrl = "";

    /**
     * 父目录的id
     */
    public String parentId = "0";

    /**
     * 目录类型, 一级菜单，二级菜单,二级菜单是一个满屏列表并且有顶部分类标签。
     */
    public String type = "0";

    /**
     * 递归使用的菜单项的URL标签
     */
    public String label = "";

    /**
     * 菜单项的位置,表示第几排
     */
    public int position = 0;
    /**
     * 播放列表的数量。
     */
    public int count = 0;
    /**
     * 如果当前item被选中的情况
     */
    public boolean selected = false;
}
