/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.galsaza.view.pageintercomview;

import java.io.Serializable;

public class AudioInfoItem implements Serializable {

}
