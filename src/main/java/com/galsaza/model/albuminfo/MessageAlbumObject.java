/*
 * Pairs a MessageAlbumType with its data as the single argument observers receive from
 * AlbumMetadataUpdater. The data may be null.
 */
package com.galsaza.model.albuminfo;

public class MessageAlbumObject {
	private MessageAlbumType type;
	private Object data;
	public MessageAlbumObject(MessageAlbumType type, Object data) {
		super();
		this.type = type;
		this.data = data;
	}

	public MessageAlbumType getType() {
		return type;
	}
	
	public Object getData() {
		return data;
	}
}
