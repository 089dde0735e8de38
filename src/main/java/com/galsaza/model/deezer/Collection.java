/*
 * Paging position of a track group: a zero-based offset, a page size of 20 and a total count.
 */
package com.galsaza.model.deezer;

public class Collection {
	/**
	 * 第一页当前位置为0
	 */
	public int offset = 0;
	/**
	 * 每页返回曲目数量
	 */
	public int limit = 20;
	/**
	 * 曲目组中总的曲目个数
	 */
	public int total = 0;
}
