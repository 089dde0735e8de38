package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

import java.io.Serializable;

/**
 * The speaker's TVS profile: its dsn and the product name, client id and client secret it
 * answers to getProfile. Every field starts empty.
 */
public class TVSProfileInfo implements Serializable {
	public String dsn = "";
	public String name = "";
	public String client_id = "";
	/**
	 * Keep this spelling: the field name is part of the Serializable form.
	 */
	public String client_secert = "";
}
