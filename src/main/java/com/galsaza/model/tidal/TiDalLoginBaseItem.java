/*
 * Holds a single token string, empty by default, in a serializable object.
 */
package com.galsaza.model.tidal;

import java.io.Serializable;

public class TiDalLoginBaseItem implements Serializable {
	public String token = "";
}
