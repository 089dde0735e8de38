/*
 * Message that MenuSlideInstaller sends to its observers: a type fixed at construction and an
 * optional payload that stays null until setPayload.
 */
package com.galsaza.model.menuslide;

import java.io.Serializable;

public class MessageMenuObject implements Serializable {

	MessageMenuType type;
	Object payload;

	public MessageMenuObject(MessageMenuType type) {
		this.type = type;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public MessageMenuType getType() {
		return type;
	}

}
