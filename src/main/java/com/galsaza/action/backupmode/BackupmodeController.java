package com.galsaza.action.backupmode;

public class BackupmodeController {
}
