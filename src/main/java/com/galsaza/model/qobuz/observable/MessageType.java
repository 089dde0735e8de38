package com.galsaza.model.qobuz.observable;

/**
 * Kinds of MessageItem sent through QobuzObervableInstaller.
 */
public enum MessageType {
	/**
	 * Inserting an entry changes the ordinals of all entries after it.
	 */
	Type_Login_Status,
	Type_MainPage_Filter_Genres,
	Type_Favorites_Filter_Genres,
	Type_Purchases_Filter_Genres,
	Type_Delete_Playlist,
	Type_Edit_Playlist_Name,
	Type_Delete_Artist,
	Type_Delete_Albums,
	Type_Add_Albums
}
