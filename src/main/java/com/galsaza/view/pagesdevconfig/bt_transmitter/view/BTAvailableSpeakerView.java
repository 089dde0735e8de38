package com.galsaza.view.pagesdevconfig.bt_transmitter.view;

/**
 * Callbacks from the available-speaker presenter to its screen: scan progress, the discovery
 * result, connect and pair progress, and the pair outcome.
 */
public interface BTAvailableSpeakerView {
    void showLoading();
    void hideLoading();
    void showProgress(boolean state);
    void showSearching();
    void hideSearching();
    /**
     * Typed as Object, so the screen must expect whatever type the presenter passes.
     */
    void onDiscoveryResult(Object data);
    void onPairingResult(String status);
    void showConnecting();
    void showPairingOn();
    void hideProgress();
    void showTipLayout();
    /**
     * true turns selection mode on, false turns it off.
     */
    void setSelectionMode(boolean enable);
    void openDevicesInfo();

    /** Pairing failed: the tip with the error text is shown. */
    default void showPairFailed() {
        showTipLayout();
    }

    /** Pairing succeeded: the screen moves on to the devices info page. */
    default void showPairSuccess() {
        openDevicesInfo();
    }
}
