package com.galsaza.app;

/**
 * The three steps by which a screen sets itself up: find its views, bind their listeners, and
 * make its helpers. A screen overrides the steps it has.
 */
public interface IInitView {

	default void initView() {
	}

	default void bindSlots() {
	}

	default void initUtils() {
	}
}
