/*
 * Serializable Deezer session state: user credentials, access token, timing values, list URL and
 * secret. Every field is a string that defaults to empty.
 */
package com.galsaza.model.deezer;

import java.io.Serializable;

public class DeezerUserInfoItem implements Serializable {
    
	public String msg                  = "";
	public String userName             = "";
	public String userPassword         = "";
	public String accessToken            = "";
	public String time                  = "";
    public String fwCurTime                = "";
    public String offsetTime                = "";
    public String listUrl              = "";
    public String deezerSecret                = "";
    
    /**
     * Labels fields with snake_case names and prints every value in full, including userPassword,
     * accessToken and deezerSecret.
     */
    @Override
	public String toString() {
		return "DeezerUserInfoItem{" +
				"msg='" + msg + '\'' +
				", user_name='" + userName + '\'' +
				", user_password='" + userPassword + '\'' +
				", access_token='" + accessToken + '\'' +
				", time='" + time + '\'' +
				", fw_cur_time='" + fwCurTime + '\'' +
				", offset_time='" + offsetTime + '\'' +
				", list_url='" + listUrl + '\'' +
				", deezer_secret='" + deezerSecret + '\'' +
				'}';
	}
}
