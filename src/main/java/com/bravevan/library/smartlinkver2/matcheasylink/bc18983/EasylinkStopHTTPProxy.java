/*
 * Tells a device at a given IP to stop its EasyLink response by sending an HTTP GET to its
 * httpapi.asp command endpoint. It logs up to the first 100 bytes of the reply. If the first
 * attempt throws, it waits 3 seconds and tries exactly once more, and a second failure is only
 * logged. A null IP does nothing. The call blocks the calling thread for the whole exchange.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.galsaza.action.log.print_log.LogsUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EasylinkStopHTTPProxy {


    public static void sendStopRequest(String ip) {

        if (ip!=null)
        {
            String str="http://"+ip+"/httpapi.asp?command=EasyLinkResponseStop";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(str);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Each attempt waits at most 3000 ms to connect.
                connection.setConnectTimeout(3000);
                connection.connect();
                InputStream in_withcode = connection.getInputStream();
                // A single read into 100 bytes: a longer reply is cut off, and trim removes the
                // zero bytes left unfilled.
                byte[] reader = new byte[100];
                in_withcode.read(reader);
                in_withcode.close();
                LogsUtil.logVerbose("EZLINK","EasyLinkResponseStop   "+new String(reader).trim());
                LogsUtil.logWarn("EZLINK", "--------from ---stophttp---"+new String(reader).trim());
            } catch (Exception e2) {
                e2.printStackTrace();
                LogsUtil.logWarn("EZLINK", ip+"--------from ---stophttp--- failure:"+e2.getMessage());
                // The failed connection is released before the pause; the outer finally calls
                // disconnect again, and that second call is harmless.
                if(connection!=null)
                {
                    try {
                         connection.disconnect();
                    } catch (Exception ee) {
                    }
                }


                try {
                    // A 3-second pause before the retry; if it is interrupted, the interruption is
                    // printed and the retry still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The retry repeats the same GET on a new connection that is released in its own
                // finally.
                HttpURLConnection connection1 = null;
                try {
                    URL url = new URL(str);
                    connection1 = (HttpURLConnection) url.openConnection();
                    connection1.setRequestMethod("GET");
                    connection1.setConnectTimeout(3000);
                    connection1.connect();
                    InputStream in_withcode = connection1.getInputStream();
                    byte[] reader = new byte[100];
                    in_withcode.read(reader);
                    in_withcode.close();
                    LogsUtil.logWarn("EZLINK", "--------from ---stophttp---#3"+new String(reader).trim());
                } catch (Exception e3) {
                    LogsUtil.logWarn("EZLINK", ip+"--------from ---stophttp--- failure #3:"+e2.getMessage());
                }finally {
                    if (connection1!=null)
                    {
                        try {
                            connection1.disconnect();
                        } catch (Exception ee) {
                        }
                    }
                }


            }
            finally {
                // Runs on both the success and failure paths, so the first connection is always
                // disconnected.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ee) {
                    }
                }
            }

        }

    }

}
