package com.galsaza.model.amazon;

public class AmazonLoginInfo {
    public String loginStatus = "";
    public String loginState = "";
    public String status = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String msg = "";
    public String authCode = "";
    public String tokenType = "";
}
