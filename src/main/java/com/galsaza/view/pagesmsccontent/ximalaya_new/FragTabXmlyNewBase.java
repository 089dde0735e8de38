package com.galsaza.view.pagesmsccontent.ximalaya_new;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Adds no members of its own; all behaviour comes from FragTabBackBase.
 */
public class FragTabXmlyNewBase extends FragTabBackBase {
}
