/*
 * Row model for a device list: a display name, the wrapped DeviceItem, a checked flag, and an
 * enabled flag that starts true.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity;

import com.galsaza.model.DeviceItem;

public class DeviceListItem {

    private String name;
    private boolean checked;
    private DeviceItem device;
    private boolean enabled = true;

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public DeviceItem getDevice() {
        return device;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Copies the second argument's name, enabled, checked and device into the first argument. The
     * DeviceItem reference is shared between both rows, not duplicated.
     */
    public static void copyFrom(DeviceListItem src, DeviceListItem des){
        src.name = des.name;
        src.enabled = des.enabled;
        src.setChecked(des.isChecked());
        src.setDevice(des.getDevice());
    }
}
