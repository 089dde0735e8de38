/*
 * Holds a regex-quoted dot for splitting strings on literal periods.
 */
package com.galsaza.service.online_service.util;

import java.io.Serializable;
import java.util.regex.Pattern;

public class NsdServiceUtil implements Serializable {
	public static final String dotPattern = Pattern.quote(".");
}
