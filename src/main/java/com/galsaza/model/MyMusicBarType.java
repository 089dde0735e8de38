package com.galsaza.model;

/**
 * Kinds of bars on the my-music page.
 */
public enum MyMusicBarType {
	/**
	 * Inserting an entry changes the ordinals of all entries after it.
	 */
	TYPE_EMPTY,
	TYPE_WLAN,
	TYPE_USB_DISK,
	TYPE_TF_CARD,
	TYPE_LOCAL_PHONE,
	TYPE_LAST_PLAYED,
	TYPE_DEFINED_SONG_LIST,
	TYPE_DEFINED_ALL
}
