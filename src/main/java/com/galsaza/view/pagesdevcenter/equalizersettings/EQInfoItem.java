/*
 * A serializable record of one equalizer entry: an index, an integer value and a label.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import java.io.Serializable;

public class EQInfoItem implements Serializable {

    public int index = 0;
    public int value = 0;
    public String label = "";
}
