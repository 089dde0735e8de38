package com.galsaza.view.pagesmsccontent.directeasylink;

/**
 * Has no members; the listeners below take their names from it.
 */
public class DialogUtils {
}
