package com.galsaza.app;

/**
 * Marker interface with no members.
 */
public interface IInitView {
}
