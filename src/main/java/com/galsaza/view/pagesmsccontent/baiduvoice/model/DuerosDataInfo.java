package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import com.galsaza.model.DeviceItem;

import java.io.Serializable;

/**
 * Passed along the DuerOS fragment chain to carry the target device, the tab to replace fragments
 * in and the launch type.
 */
public class DuerosDataInfo implements Serializable {

    public DeviceItem deviceItem;
    public int tabIndex = 0;

    /**
     * 0: launched from the music content pages.
     * 1: launched from easylink
     * 2: the activity is closed when the flow ends
     */
    public int type = 0;

    public DuerosDataInfo(int nType)
    {
        type = nType;
    }

}
