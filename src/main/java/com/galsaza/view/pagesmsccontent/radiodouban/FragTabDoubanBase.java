package com.galsaza.view.pagesmsccontent.radiodouban;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Declares nothing beyond FragTabBackBase.
 */
public class FragTabDoubanBase extends FragTabBackBase {
}
