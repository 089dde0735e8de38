package com.galsaza.view.pagesmsccontent.baiduvoice.action;

import com.galsaza.model.DeviceItem;

import config.GlobalConstant;

public class DuerosUtils {
    public static int getDuerosVersion(DeviceItem deviceItem) {
        if (GlobalConstant.I || !GlobalConstant.H) {
            return 2;
        }
        return 4;
    }
}
