/*
 * Receives firmware update lifecycle events; status and failure events carry a FirmwareStatus and
 * message.
 */
package com.galsaza.action.updatefirmware;

public interface OnFirmwareUpdateListener {
    void onIdle();
    void onRetry();
    void onStart();
    void onStatus(FirmwareStatus status, String message);
    void onFinish();
    void onFailure(FirmwareStatus status, String message);
    void onCancel();
}
