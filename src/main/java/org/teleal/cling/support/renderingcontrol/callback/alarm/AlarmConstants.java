/*
 * A class that declares no members.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

public class AlarmConstants {
}
