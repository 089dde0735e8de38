package com.galsaza.action.skin;

/**
 * A view that redraws itself when the skin changes (onSkinChanged, which does nothing unless
 * overridden).
 */
public interface ISkinUpdateWisound {

	default void onSkinChanged() {
	}
}
