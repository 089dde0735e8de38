/*
 * A PopupWindow subclass whose only member is a nested item-click listener that ignores every
 * click it receives.
 */
package com.galsaza.view.dlg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

public class DlgXmlyChooseSets extends PopupWindow {

    static class IgnoreItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        }
    }
}
