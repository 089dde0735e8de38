/*
 * Serializable pair of an offset and a length, both starting at zero.
 */
package com.galsaza.model.newiheartradio;

import java.io.Serializable;

public class NIHeartRadioStreamUrlItem implements Serializable {
    public int offset;
    public int length;

    public NIHeartRadioStreamUrlItem() {
        this.offset = 0;
        this.length = 0;
    }
}
