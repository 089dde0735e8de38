package com.galsaza.action.skin;

/**
 * A screen that redraws its theme and skin.
 */
public interface ISkinUpdate {

    default void refreshTheme() {
    }

    default void refreshSkin() {
    }
}
