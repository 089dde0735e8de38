package com.galsaza.view.dlg;

import android.widget.PopupWindow;

/**
 * Popup window with no behaviour of its own.
 */
public class DlgXmlyChooseSets extends PopupWindow {
}
