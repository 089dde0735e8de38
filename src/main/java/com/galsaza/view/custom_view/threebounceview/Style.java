package com.galsaza.view.custom_view.threebounceview;

/**
 * The loading animations SpriteFactory can make.
 */
public enum Style {
    /**
     * The only style; a new animation needs its own value here.
     */
    THREE_BOUNCE
}
