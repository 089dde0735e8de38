/*
 * Callback the update list adapter fires on a row-button tap, passing the list and row index.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.model.DeviceItem;

import java.util.List;

public interface IUpdate {
	void onUpdateRequested(List<DeviceItem> devices, int position);
}
