/*
 * Holds the paths shared by the firmware code: a products.xml URL template with a host
 * placeholder, the download base directory and the local products.xml path.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import config.GlobalConstant;

public class FileUtil {
	
	public static String productsUrlFormat = "http://%s/wifi_audio_image_v2/products.xml";
	
	public final static String baseDir = GlobalConstant.firmwareDownloadDir;
	public static String productsXmlPath = baseDir + "/products.xml";
	
	

}
