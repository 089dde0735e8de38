/*
 * Holds the display text for one help list row.
 */
package com.galsaza.view.pagesmsccontent.help;

import java.io.Serializable;

public class HelpMainItem implements Serializable {
    public String text;
}
