package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base class for the pages in the qingtingfm package; it adds nothing to FragTabBackBase.
 */
public class FragTabQingTingBase extends FragTabBackBase {
}
