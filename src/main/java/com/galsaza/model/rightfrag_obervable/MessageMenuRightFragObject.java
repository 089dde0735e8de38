/*
 * Carries one event. Its type is fixed at construction and has no setter, while its data stays
 * null until setData is called.
 */
package com.galsaza.model.rightfrag_obervable;

import java.io.Serializable;

public class MessageMenuRightFragObject implements Serializable {
	MessageMenuRightFragType type;
	Object data;

	public MessageMenuRightFragObject(MessageMenuRightFragType type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public MessageMenuRightFragType getType() {
		return type;
	}

}
