/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string, reading it in 1024-byte
 * chunks. Any failure to open or read the file is swallowed and null is returned.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File to compute its md5 
 *
 */
public class MD5Filter {

	public static String computeMd5(File file) {
		return computeMd5ForPath(file.getAbsolutePath());
	}

	public static String computeMd5ForPath(String strPath) {
		String md5 = null;
		InputStream input = null ;
		try {
			input = new FileInputStream(strPath) ;
			byte[] buffer = new byte[ 1024 ] ;
			int length = 0 ;
			MessageDigest distiller = MessageDigest.getInstance( "MD5" ) ;
			// Loops until read returns -1 at end of file; only positive lengths are fed to the
			// digest.
			while (length != - 1 ) {
				length = input.read(buffer) ;
				if (length > 0 ) distiller.update(buffer, 0 , length) ;
			}
			md5 = toHexString(distiller.digest()) ;
		}
		catch (Exception e) {

		}
		finally {
			if (input != null ) {
				try {
					input.close() ;
				} catch (Exception e2) {
				}
			}
		}
		return md5 ;
	}


	private static String toHexString(byte[] data) {
		String retString= "";
		for (int i=0; i<data.length; i++) {
			// Adding 0x100 always gives three hex digits, so substring(1) keeps two with a leading
			// zero, e.g. byte 0x0A gives 10 + 256 = 266, which is "10a" and becomes "0a".
			retString+= Integer.toString((data[i] & 0xFF) + 0x100, 16).substring(1);
		}
		return retString.toLowerCase();
	}
}
