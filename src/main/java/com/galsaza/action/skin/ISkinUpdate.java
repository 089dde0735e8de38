package com.galsaza.action.skin;

/**
 * Marker interface with no members.
 */
public interface ISkinUpdate {
}
