/*
 * Holds a single public, mutable global flag that starts off false.
 */
package com.galsaza.action.newiheartradio.newiheartradio_test;

public class IHeartRadioConstants {
	public static boolean enabled = false;
}
