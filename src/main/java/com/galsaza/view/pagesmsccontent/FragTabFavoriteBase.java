package com.galsaza.view.pagesmsccontent;

/**
 * Base of the favorites tab and of the preset helper: the back, empty-view, song-option and
 * preset flows of FragTabBackBase, shared by both.
 */
public class FragTabFavoriteBase extends FragTabBackBase {
}
