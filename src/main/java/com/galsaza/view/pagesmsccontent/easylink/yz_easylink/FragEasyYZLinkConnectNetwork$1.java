package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.view.View;
import android.widget.AdapterView;

import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.model.ApScanItem;

/**
 * Looks the item up by position in the adapter that is currently set, so the list and the
 * adapter's items must stay in the same order.
 */
class FragEasyYZLinkConnectNetwork$1 implements AdapterView.OnItemClickListener {
    FragEasyYZLinkConnectNetwork fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ApScanItem item = (ApScanItem) ((ApScanAdapter) fragment.listView.getAdapter()).getItems().get(position);
        FragEasyYZLinkConnectNetwork.accessConnectAp(fragment, item, fragment.getActivity());
    }
}
