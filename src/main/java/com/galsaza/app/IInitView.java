package com.galsaza.app;

/**
 * The set-up steps of a screen that extends a framework class directly; a screen overrides the
 * ones it has. Screens with a base class of their own find their steps there.
 */
public interface IInitView {

	default void initViews() {
	}

	default void initView() {
	}

	default void initContent() {
	}

	default void initListeners() {
	}

	default void setListeners() {
	}

	default void setBackListener() {
	}

	default void bindListeners() {
	}

	default void bindSlots() {
	}

	default void initUtils() {
	}

	default void setupTheme() {
	}

	default void initData() {
	}

	default void initTheme() {
	}

	default void applyTheme() {
	}

	default void refreshTheme() {
	}

	default void initSkin() {
	}
}
