package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

import java.io.Serializable;

/**
 * The Tencent TVS login state that the speaker reports: msg is "login" or "not login".
 */
public class MimeRelInfo implements Serializable {
	/**
	 * Starts empty, so a state never reported matches neither value.
	 */
	public String msg = "";
}
