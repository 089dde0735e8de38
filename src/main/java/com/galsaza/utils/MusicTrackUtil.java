/*
 * Holds one shared DIDLParser, created when the class is first loaded.
 */
package com.galsaza.utils;

import org.teleal.cling.support.contentdirectory.DIDLParser;

public class MusicTrackUtil {
	static DIDLParser didlParser = new DIDLParser();

}
