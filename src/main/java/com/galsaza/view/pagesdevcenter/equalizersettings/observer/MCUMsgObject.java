/*
 * Pairs a type label with an arbitrary payload; both package-private fields are set only by the
 * constructor.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import java.io.Serializable;

public class MCUMsgObject implements Serializable{

	// 类型
	EOberObjectType type = null;


	//消息体
	Object payload = null;

	// 构造
	public MCUMsgObject(EOberObjectType _type, Object _payload) {
		this.type = _type;
		this.payload = _payload;
	}

}
