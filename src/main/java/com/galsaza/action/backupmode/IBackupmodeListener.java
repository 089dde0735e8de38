package com.galsaza.action.backupmode;

/**
 * Answer of BackupmodeController.startQuery: whether the speaker runs its backup firmware.
 */
public interface IBackupmodeListener {
    /**
     * false also means the request failed or no device was given.
     */
    void onResult(boolean isBackupmode);
}
