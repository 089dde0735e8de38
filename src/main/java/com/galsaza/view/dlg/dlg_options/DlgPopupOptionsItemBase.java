/*
 * Serializable option row data: key picks the row kind, and textColorType picks the styling.
 */
package com.galsaza.view.dlg.dlg_options;

import java.io.Serializable;

public class DlgPopupOptionsItemBase implements Serializable{
	public String iconName = "";
	public String title = "";
	public int textColorType = 3; // 1正常，2禁用
	public String key = ""; // 用于判断item 是哪种类型，如 sleep_timer
}
