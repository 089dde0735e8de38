/*
 * Holds the public fields shared by the source-specific list entries. Every field starts with a
 * non-null default.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.io.Serializable;

public class SourceItemBase implements Serializable {

	/**
	 * 播放列表名称
	 */
	public String name = "";

	/**
	 * 播放列表所属来源
	 */
	public String source = "";

	/**
	 * 搜索路径
	 */
	public String searchUrl = "";
	/**
	 * 图标路径
	 */
	public String picUrl = "";
	public String quality = "";
	/**
	 * 列表更新时间
	 */
	public String updateTime = "";

	/**
	 * 最新播放索引
	 */
	public String lastPlayIndex = "";

	/**
	 * 播放列表长度
	 */
	public String trackNumber = "";
	public boolean loaded = false;
	public boolean available = true;

	public String tag = "";

	/**
	 * 列表的版本号
	 */
	public int version = 1;

	public int count = 1;

	public int index = 1;

	public String id = "";

	/*
	 * 列表评分
	 */
	public String rating = "0";
	/*
	 * 列表打分
	 */
	public String score = "0";

	public SourceItemBase() {

	}

	@Override
	public String toString() {
		// Lists only the descriptive string fields, including picUrl. The flags, counters, id,
		// rating and score are left out.
		return "SourceItemBase [Name=" + name + ", Source=" + source
				+ ", SearchUrl=" + searchUrl + ", PicUrl=" + picUrl
				+ ", Quality=" + quality + ", UpdateTime=" + updateTime
				+ ", LastPlayIndex=" + lastPlayIndex + ", TrackNumber="
				+ trackNumber + "]";
	}

	/**
	 * Clears the given target, not this object, back to the initial values for name through
	 * available. The fields tag, version, count, index, id, rating and score keep their current
	 * values.
	 */
	public void reset(SourceItemBase target) {

		target.name = "";
		target.source = "";
		target.searchUrl = "";
		target.picUrl = "";
		target.quality = "";

		target.updateTime = "";
		target.lastPlayIndex = "";
		target.trackNumber = "";
		target.loaded = false;
		target.available = true;
	}
}
