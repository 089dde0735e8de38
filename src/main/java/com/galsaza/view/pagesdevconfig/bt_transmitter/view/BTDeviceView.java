/*
 * Callbacks a presenter uses to drive the device list, progress dialogs and error popup.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

public interface BTDeviceView {
	void updateDevices(Object obj);
    void showError(String msg);
    void showDisconnecting();
    void showPairing();
    void showStartConnection();
	void refreshDevices();
	void hideProgress();
	void showErrorView();
}
