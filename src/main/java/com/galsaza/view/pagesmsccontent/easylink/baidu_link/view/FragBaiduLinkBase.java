/*
 * Base for the DuerOS link screens. It keeps a device, a ticket and a session key in static
 * fields, so one screen can set them and any later screen instance reads the same values.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragBaiduLinkBase extends FragDirectLinkBase {

    /**
     * Static, so the values outlive any single fragment and last until replaced or the process
     * ends; device starts null, ticket and sessionKey start empty.
     */
    private static DuerApDevice device;
    private static String ticket = "";
    private static String sessionKey = "";

    public DuerApDevice loadProductList() {
        return device;
    }

    public void setDevice(DuerApDevice device1) {
        device = device1;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket1) {
        ticket = ticket1;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey1) {
        sessionKey = sessionKey1;
    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void loadExtraData() {
    }
}
