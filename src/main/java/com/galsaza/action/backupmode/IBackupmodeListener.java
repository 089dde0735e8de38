package com.galsaza.action.backupmode;

public interface IBackupmodeListener {
}
