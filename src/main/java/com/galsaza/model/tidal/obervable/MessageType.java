package com.galsaza.model.tidal.obervable;

/**
 * Kinds of MessageItem sent through TidalObserInstaller.
 */
public enum MessageType {
	/**
	 * Every observer gets every type and must skip the ones it does not handle.
	 */
	Type_Tidal_Login_Status,
	Type_iHeartRadio_Login_Status,
	Type_Napster_Login_Status,
	Type_Napster_Account_Is_In_Use_In_Another_Location,
	Type_AldiLife_Login_Status,
	Type_Deezer_Login_Status,
	Type_My_Music_Artist,
	Type_My_Music_Playlists,
	Type_My_Music_Album
}
