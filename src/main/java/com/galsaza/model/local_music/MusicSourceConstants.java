package com.galsaza.model.local_music;

/**
 * 
 * MusicSourceConstants
 * 
 */
public class MusicSourceConstants {
}
