/*
 * Carries one mutable name string used to label a message's type.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

public class EOberObjectType {

	// 类型名字
	public String name = "";

	// 构造
	public EOberObjectType() {
		
	}
}
