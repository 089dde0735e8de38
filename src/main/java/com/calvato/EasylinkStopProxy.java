/*
 * Sends one HTTP GET to the device's httpapi.asp endpoint with the EasyLinkResponseStop command.
 * It reports success only if the connection, header fetch and first read complete without
 * throwing.
 */
package com.calvato;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class EasylinkStopProxy {
    public static boolean sendEasylinkStop(String ipaddr){
        boolean isSuccess = false;
        // A null address makes no request and returns false.
        if(ipaddr!=null){
            String cmd = "http://"+ipaddr+"/httpapi.asp?command=EasyLinkResponseStop";
            try {
                URL url = new URL(cmd);
                URLConnection conn = url.openConnection();
                conn.setReadTimeout(20000);
                conn.getHeaderFields();
                InputStream stream = conn.getInputStream();
                byte[] reads = new byte[100];
                // Reads at most 100 bytes of the reply and discards them, so the content of the
                // response never affects the result.
                stream.read(reads);
                stream.close();
                isSuccess = true;
            }
            catch (Exception e)
            {
                Log.e("Error","Exception  here stopEasylin  ");
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
