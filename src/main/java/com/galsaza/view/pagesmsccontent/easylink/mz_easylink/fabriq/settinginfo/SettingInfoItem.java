/*
 * Plain data for one settings row: a title, optional content and color values.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import java.io.Serializable;

public class SettingInfoItem implements Serializable{


    public String title;
    public String content; // 显示的内容
    public int textColor;
    public int highlightColor;
}
