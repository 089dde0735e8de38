package com.galsaza.view.pagesmsccontent.pandora;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base class for the pages in the pandora package; it adds nothing to FragTabBackBase.
 */
public class FragTabPandoraBase extends FragTabBackBase {
}
