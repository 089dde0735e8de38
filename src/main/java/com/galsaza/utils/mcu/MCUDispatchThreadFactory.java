/*
 * A class with no members besides one eagerly created static instance.
 */
package com.galsaza.utils.mcu;

public class MCUDispatchThreadFactory {
	static final MCUDispatchThreadFactory instance = new MCUDispatchThreadFactory();
}
