/*
 * Parses a device's text reply into a map, or returns null to reject it. The reply is accepted
 * only if a line "EASYLINK:" carries the value 1. After that, it takes IP from the host of the
 * LOCATION URL, MES as raw text, and UUID from the USN line. It then rejects replies with no IP,
 * replies when EasylinkConnector's productType is null, and ALIBABA replies that have no MES.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.bravevan.library.smartlinkver2.EasylinkConnector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于验证回应的配对消息
 * 包括
 * EASYLINK=1
 * IP (取自LOCATION里URL的主机名)
 * MES(可能会没有）
 * UUID(可能会没有）
 */


public class MessageResponse {
    /**
     * 验证消息是否有效, 主要是 EasyLink=1
     */
    static synchronized public Map<String, Object> parse(String message) {


        // Lines are split on CRLF, so a reply using bare LF stays one line and only its first line
        // can match a prefix.
        String[] lines = message.split("\r\n");

        boolean validate = false;

        Map<String, Object> response = new HashMap<String, Object>();

        for (String val : lines) {
            if (val.startsWith("EASYLINK:")) {
                // Skips the colon and one more character; for example "EASYLINK: 1" yields "1".
                String value = val.substring("EASYLINK:".length() + 1).trim();
                if (value.equals("1")) {
                    validate = true;
                    response.put("EASYLINK", value);
                    // Stops at the first line whose value is 1; an "EASYLINK:" line with any other
                    // value does not end the search.
                    break;
                }
            }
        }

        if (validate == true) {
            try {

                for (String val : lines) {

                    if (val.startsWith("LOCATION")) {
                        String temp = val.substring("LOCATION:".length() + 1);
                        URL url = new URL(temp);
                        response.put("IP", url.getHost());
                    } else if (val.startsWith("MES")) {
                        // The value after "MES:" and one more character is stored without
                        // trimming.
                        String temp = val.substring("MES:".length() + 1);
                        response.put("MES", temp);
                    } else if (val.startsWith("USN")) {
                        // For example "USN: uuid:abc::urn:x" becomes "uuid:abc" after splitting on
                        // "::", and the next line cuts through the first colon, leaving "abc".
                        String temp = val.substring("USN:".length() + 1).split("::")[0].trim();
                        // 去掉uuid:
                        temp = temp.substring(temp.indexOf(":") + 1);

                        response.put("UUID", temp);
                    }
                }

                if (response.containsKey("IP")) {

                    ProductType productType = EasylinkConnector.productType;
                    // With no product type set, every reply is rejected.
                    if (productType == null)
                        return null;
                    switch (productType) {
                        case MAINMUZO:
                            break;
                        case ALIBABA:
                            // Only ALIBABA requires MES; MAINMUZO and LOCAL_TESTER accept any
                            // reply that has an IP.
                            if (!response.containsKey("MES"))
                                return null;
                            break;
                        case LOCAL_TESTER:


                            break;

                    }
                }
                else {
                    return null;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A LOCATION value that is not a valid URL rejects the whole reply.
                return null;
            }
        }
        else {
            return  null;
        }


        return response;
    }
}
