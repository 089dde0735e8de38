/*
 * Builds and parses the text commands exchanged with the device during BLE Wi-Fi setup.
 * buildWifiCommand produces an LP0.1 message that carries the SSID through HexUtil.toHex and the
 * password through AesCBC. buildInfoCommand produces one that carries the phone IP from Wi-Fi info
 * and the language and country from the current locale. parseConnResult turns a device reply into
 * a BleConnResult, and parseBrandName pulls the manufacturer-type field out of raw advertising
 * bytes.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BleConnResult;

import java.util.Arrays;
import java.util.Locale;

public class BLEUtil {

    /**
     * Walks the advertising records (length, type, data) and returns the data of the first record of type 0xFF.
     */
    public static String parseBrandName(byte[] bytes) {
        int i = 0;
        while (i < bytes.length) {
            short lengthField = (short) bytes[i++];
            if (lengthField == 0) break;
            int type = ConvertUtil.toUnsigned(bytes[i]);
            if (type == 0) break;
            // The length byte counts the type byte plus the data, so the data spans i+1 up to
            // i+lengthField. For example, bytes {3, 0xFF, 'a', 'b'} give length 3, type 255 and
            // data "ab".
            byte[] data = Arrays.copyOfRange(bytes, i+1, i+lengthField);
            LogsUtil.logVerbose("BLE-UI", "BRANDNAME-index: " + i + " type: " + type + " length: " + lengthField);
            if (type == 255) {
                return new String(data);
            }
            // Since i already sits on the type byte, adding the length lands on the next record's
            // length byte.
            i += (lengthField);
        }
        // Returned for empty input, or when no type-255 record appears before a zero length or
        // zero type.
        return "";
    }

    public static BleConnResult parseConnResult(String message) {
        BleConnResult result = new BleConnResult();
        if (message.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
            int ipIndex = message.indexOf("IP:");
            // The -1 drops the colon that separates the IP from "UUID:".
            String ip = message.substring(ipIndex + "IP:".length(), message.indexOf("UUID:") - 1);

            int uuidIndex = message.indexOf("UUID:");
            String uuid = message.substring(uuidIndex + "UUID:".length());

            result.setIp(ip);
            result.setUuid(uuid);
        } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:")) {
            int codeIndex = message.indexOf("CODE:");
            // Everything after "CODE:" must parse as an integer, or parseInt throws
            // NumberFormatException.
            int code = Integer.parseInt(message.substring(codeIndex + "CODE:".length()));

            result.setMessage(message);
            result.setCode(code);
        }

        return result;
    }

    /**
     * LP0.1:NET:SSID:%s:PASS:%s
     */
    public static String buildWifiCommand(String ssid, String password) {
        String result = null;

        try {
            String passAesCBC = AesCBC.getInstance().encrypt(password, "ascii", "AES_KEY_16_BYTES", "0000000000000000");
            result = String.format("LP0.1:NET:SSID:%s:PASS:%s", HexUtil.toHex(ssid.getBytes()), passAesCBC);
            // Removes the line breaks Base64.DEFAULT adds, so the command stays on one line.
            result = result.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when encryption or formatting throws.
        return result;
    }

    /**
     * LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s
     */
    public static String buildInfoCommand() {
        String hostIp = getLocalIp();
        String langCode = getLanguageCode();
        String ccdCode = getCountryCode();
        String result = null;

        try {
            result = String.format("LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s", langCode, hostIp, ccdCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String getLocalIp() {
        int ipAddress = WifiResultsUtil.getWifiInfo().getIpAddress();   //获取32位整型IP地址

        //返回整型地址转换成“*.*.*.*”地址
        return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
    }

    /**
     * Matches by substring. A language containing "de" maps to Ger_de, and English with a country
     * containing uk or gb maps to en_uk. Everything else, including an empty language, falls back
     * to en_us; for example en_GB gives en_uk and fr_FR gives en_us.
     */
    private static String getLanguageCode() {
        Locale locale = WAApplication.instance.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String language = locale.getLanguage();

        if (StringUtils.isEmpty(language)) {
            return "en_us";
        } else {
            if (language.toLowerCase().contains("de")) {
                return "Ger_de";
            } else if (country.toLowerCase().contains("uk") || country.toLowerCase().contains("gb")) {
                if (language.toLowerCase().contains("en")) return "en_uk";
            }
        }

        return "en_us";
    }

    /**
     * Checks in order and returns the first substring match, so the order decides overlaps. For
     * example, IN gives IN, while FR falls through to US, as does an empty country.
     */
    private static String getCountryCode() {
        Locale locale = WAApplication.instance.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        if (StringUtils.isEmpty(country)) {
            return "US";
        } else {
            if (country.toLowerCase().contains("us") || country.toLowerCase().contains("um")) {
                return "US";
            } else if (country.toLowerCase().contains("de")) {
                return "DE";
            } else if (country.toLowerCase().contains("gb")) {
                return "GB";
            } else if (country.toLowerCase().contains("jp")) {
                return "JP";
            } else if (country.toLowerCase().contains("kr")) {
                return "KR";
            } else if (country.toLowerCase().contains("in")) {
                return "IN";
            } else if (country.toLowerCase().contains("nz")) {
                return "NZ";
            } else if (country.toLowerCase().contains("ca")) {
                return "CA";
            }
        }

        return "US";
    }
}
