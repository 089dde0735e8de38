/*
 * Holds play-log status messages. START copies streamStarted at class load, so later changes to
 * that field leave START unchanged.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

public class StatusPlaylog {
    public static String connectionFailed = "Connection failed";
    public static String streamStarted = "Stream started to play";
    public static String connecting = "Trying to connect...";
    public static String heartbeat = "Heartbeat";

    public static final String START = streamStarted;
}
