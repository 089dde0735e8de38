/*
 * Marker interface with no members, implemented by MenuBarConstantsImpl.
 */
package com.galsaza.model.menubar;

public interface MenuBarConstants {
}
