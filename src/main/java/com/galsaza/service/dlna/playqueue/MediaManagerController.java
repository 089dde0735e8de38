package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.dlna.SampleDlnaQueryListener;

/**
 * Holds no methods of its own; its action callbacks live in separate classes.
 */
public class MediaManagerController extends SampleDlnaQueryListener {
}
