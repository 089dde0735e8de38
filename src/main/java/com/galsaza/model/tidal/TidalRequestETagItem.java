/*
 * Pairs a URL with an ETag string and a byte payload, which is null by default.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TidalRequestETagItem implements Serializable{
	public String url = "";
	public String eTag = "";
	public byte[] payload;
	
}
