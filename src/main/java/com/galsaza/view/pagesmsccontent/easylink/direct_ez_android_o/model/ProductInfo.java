/*
 * Loads product descriptions from a bundled speakerlist.json asset into ProductInfo objects.
 * loadProducts first checks that the asset exists, reads the whole stream as UTF-8 text, and then
 * parseProducts turns each array element into a ProductInfo. Each product copies only the keys
 * that are present, and its productWPS names are mapped to drawable resource IDs. Read or parse
 * errors are printed and produce an empty or partial list instead of an exception.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model;

import android.content.res.AssetManager;

import com.zalsabex.SkinResourcesID;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    /**
     * Each field stays null when its key is missing from the product's JSON object.
     */
    public String productName, productImage, productSsid, productSsidImage, productProject, setupMode;
    /**
     * Holds drawable resource IDs resolved from the productWPS names; null when that key is
     * missing or its array is empty.
     */
    public List<Integer> wpsModes;

    public static List<ProductInfo> loadProducts() {
        List<ProductInfo> productInfos = new ArrayList<>();
        // Returns an empty list without opening anything when the asset is absent from the asset
        // root.
        if (!hasProductListAsset()) return productInfos;

        AssetManager assets = WAApplication.instance.getAssets();
        InputStream is = null;
        try {
            is = assets.open("speakerlist.json");
            // The asset is read until end of stream, since available() and a single read() call
            // may not cover its full length.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Decodes the collected bytes as UTF-8 before parsing; on an IOException, productInfos
            // is still the empty list created above.
            String json = new String(out.toByteArray(), "utf8");
            LogsUtil.logVerbose("speakerlistspeakerlist", json);
            productInfos = parseProducts(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return productInfos;
    }

    public static boolean hasProductListAsset() {
        boolean hasAsset = false;
        AssetManager assetManager = WAApplication.instance.getAssets();
        try {
            // Lists only the top level of the assets folder and looks for an exact, case-sensitive
            // name match; a listing error leaves the result false.
            String[] fileList = assetManager.list("");
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].equals("speakerlist.json")) {
                        hasAsset = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAsset;
    }


    private static List<ProductInfo> parseProducts(String json) {
        List<ProductInfo> infos = new ArrayList<>();
        try {
            // The JSON must be a top-level array; a parse error inside the loop stops it, but the
            // products added before the error are kept.
            JSONArray products = new JSONArray(json);
            for (int i = 0; i < products.length(); i++) {
                infos.add(parseProduct(products.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    private static ProductInfo parseProduct(JSONObject product) throws JSONException {
        ProductInfo info = new ProductInfo();
        if (product != null) {
            if (product.has("productName"))
                info.productName = product.getString("productName");
            if (product.has("productImage"))
                info.productImage = product.getString("productImage");
            if (product.has("productSSID"))
                info.productSsid = product.getString("productSSID");
            if (product.has("productSSIDImage"))
                info.productSsidImage = product.getString("productSSIDImage");
            if (product.has("productProject"))
                info.productProject = product.getString("productProject");
            if (product.has("productWPS"))
                info.wpsModes = parseWpsModes(product.getJSONArray("productWPS"));
            if (product.has("setupMode"))
                info.setupMode = product.getString("setupMode");
        }
        return info;
    }

    private static List<Integer> parseWpsModes(final JSONArray stringArray) throws JSONException {
        List<Integer> wpsModes = null;
        if (stringArray != null && stringArray.length() != 0) {
            wpsModes = new ArrayList<>();
            for (int i = 0; i < stringArray.length(); i++) {
                // Each string in the array is a resource name resolved through SkinResourcesID
                // into a drawable ID, kept in array order.
                wpsModes.add(SkinResourcesID.getDrawableId(stringArray.getString(i)));
            }
        }
        return wpsModes;
    }
}
