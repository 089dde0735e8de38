package com.galsaza.view.pagesmsccontent.radiotune;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Adds no members of its own to FragTabBackBase.
 */
public class FragTabTuneInBase extends FragTabBackBase {
}
