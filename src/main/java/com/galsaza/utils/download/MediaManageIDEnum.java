package com.galsaza.utils.download;

/**
 * Kinds of media-manager notifications from the speaker.
 */
public enum MediaManageIDEnum {
    /**
     * The only constant defined; every notification kind maps to it.
     */
    TYPE_UNKOWN
}
