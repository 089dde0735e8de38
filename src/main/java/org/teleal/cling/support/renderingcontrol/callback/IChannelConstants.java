/*
 * An interface that declares no members.
 */
package org.teleal.cling.support.renderingcontrol.callback;

public interface IChannelConstants {
}
