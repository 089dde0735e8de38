package com.galsaza.view.dlg;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that ignores all clicks.
 */
class DlgXmlyChooseSets$1 implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }
}
