/*
 * Plain holder for a signed-in profile: token, user name, server URL, and device and client ids.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

public class DuerosProfileInfo {

    public String token = "";
    public String userName = "";

    public String serverUrl = "https://api.example/alexa.php";
    public String deviceId = "";
    public String clientId = "";

}
