/*
 * Status callback for a firmware update, passing a state code and a progress percent.
 */
package com.galsaza.view.pagesdevconfig;

public interface UpdateResult {
	void onStatusChanged(int state, int progress);
}
