/*
 * One entry in a song options menu: a byte option type that is -1 until set, a position, a label,
 * and checked and enabled flags.
 */
package com.galsaza.model;

import java.io.Serializable;

public class SongOptionItem implements Serializable{
    public byte optionType = -1;
    public int position = 0;
    public String label = "";
    public boolean checked = false;
    public boolean enabled = true;

    public static class RhapsodySongOptionItem {
    }

    public static class DeezerSongOptionItem {
    }
    
    public static class IHeartRadioSongOptionItem {
    }
}
