/*
 * Holds the state shared by all direct-link screens in static fields: the product list, the
 * selected product and the name, title, hint key and WPS flags derived from it. The list and
 * default flags load once, when the class is first used. `selectProduct` copies one product's
 * fields into the statics, so a choice made on one screen is seen by the others.
 * `hasNoDirectDevice` looks at the first master device found by UPnP, passes it to
 * `onDeviceFound`, and matches its model against the products' project prefixes to select the
 * right product.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.ProductInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalConstant;

import java.util.List;

/**
 * Base class for Direct Link Android O fragments.
 * Holds the product list and the selected product's settings, and matches found devices to products.
 */
public class FragDirectLinkBase extends FragEasyLinkBackBase {

    /**
     * These statics belong to the class, not to one fragment, so every subclass instance reads and
     * writes the same values, and they persist while the process lives.
     */
    public static ProductInfo selectedProduct;
    public static String deviceName = SkinResourcesUtils.resolveString("Device_name_header");
    public static String deviceTitle = SkinResourcesUtils.resolveString("title_dev_add");
    public static String emptyText = "";
    public static String hintKey = "deviceaddflow_directlyconnecthint_001";
    public static List<Integer> productFlags = null;
    protected static List<ProductInfo> productList = null;

    /** Hint for joining the speaker's Wi-Fi from the phone's Wi-Fi settings */
    public String wifiSettingsHint = SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_");

    static {
        // Runs once per class load. It gives `productFlags` a default from the WPS tip ids and
        // fills `productList` only when product lists are enabled and the asset is present;
        // otherwise `productList` stays null.
        productFlags = SpeakerCompatibilityWpsUtils.getWpsTipIds();
        loadProductList();
    }

    private static void loadProductList() {
        if (GlobalConstant.supportProductList && ProductInfo.hasProductListAsset()) {
            productList = ProductInfo.loadProducts();
        }
    }

    /**
     * Copies the product at `position` into the shared statics. When the list is not null,
     * `position` must lie within its range. When the list is null, every step below does nothing
     * and the defaults remain.
     */
    protected void selectProduct(int position) {
        if (productList != null && productList.get(position) != null) {
            selectedProduct = productList.get(position);
        }
        applyDeviceName(position);
        applyDeviceTitle(position);
        applyHintKey(position);
        applyProductFlags(position);
    }

    /**
     * Stores the product's SSID field, not its display name, as `deviceName`; the help page
     * substitutes this value into its text.
     */
    protected void applyDeviceName(int position) {
        if (productList != null && productList.get(position) != null) {
            deviceName = productList.get(position).productSsid;
        }
    }

    protected void applyDeviceTitle(int position) {
        if (productList != null && productList.get(position) != null) {
            deviceTitle = productList.get(position).productName;
        }
    }

    protected void applyHintKey(int position) {
        if (productList != null && productList.get(position) != null) {
            hintKey = productList.get(position).productSsidImage;
        }
    }

    protected void applyProductFlags(int position) {
        if (productList != null && productList.get(position) != null) {
            productFlags = productList.get(position).wpsModes;
        }
    }

    protected void onProductChanged(int wpsMode) {
    }

    /**
     * Returns false only when Wi-Fi is connected, the first master device is not null, and that
     * device's `netStatus` is not 2. Every other case returns true. Only the first device in the
     * list is checked, though all of them are logged.
     */
    protected boolean hasNoDirectDevice() {
        if (WifiResultsUtil.isWifiConnected()) {
            List<DeviceItem> devices = WAUpnpDeviceManager.getInstance().getMasterDevices();
            if (devices != null && devices.size() != 0) {
                DeviceItem selectedDevice = devices.get(0);
                if (selectedDevice == null) {
                    return true;
                } else {
                    String allDevices = "";
                    for (DeviceItem d : devices) {
                        allDevices = allDevices + d.ssidName + ":" + d.deviceProperty.netStatus + ",    ";
                    }
                    LogsUtil.logVerbose("DIRECT-LINK", "FragEasyLinkNewSearchDevices  all Device: " + allDevices);
                    // Both branches record the device and select its product; only the return
                    // value tells the caller whether the device is already online (`netStatus` 2).
                    if (selectedDevice.deviceProperty.netStatus == 2) {
                        // Already connected to internet
                        onDeviceFound(selectedDevice);
                        return true;
                    } else {
                        onDeviceFound(selectedDevice);
                        return false;
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Makes the device the app-wide selection and stores its SSID name in the activity's static
     * `wifiSsid` and `wifiPassword` fields. It then picks the first product whose project prefix
     * starts the device model, or product 0 if none matches.
     */
    protected void onDeviceFound(DeviceItem device) {
        if (device == null) {
            return;
        }
        WAApplication.instance.selectedDevice = device;

        LinkDeviceAddActivity.wifiSsid = device.ssidName;
        LinkDeviceAddActivity.wifiPassword = device.ssidName;
        String deviceModel = device.deviceModel;
        int matchedIndex = -1;
        if (productList != null && productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                ProductInfo product = productList.get(i);
                // A model starting with "ZX-1708" is rewritten to "ZX1708" before prefix matching.
                // For example, "ZX-1708B" becomes "ZX1708" and matches a product whose project is
                // "ZX1708".
                if (deviceModel.startsWith("ZX-1708")) {
                    deviceModel = "ZX1708";
                }
                if (deviceModel.startsWith(product.productProject)) {
                    matchedIndex = i;
                    break;
                }
            }
            // Selection changes only when the product list is not empty. An unmatched model falls
            // back to index 0 and does not keep the previous choice.
            selectProduct(matchedIndex >= 0 ? matchedIndex : 0);
        }
    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void initSkin() {
    }

    public void onBackClicked() {
    }
}
