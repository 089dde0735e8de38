// Stands in for the UPnP library's (cling) interface of the bound Android UPnP service.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Cling's interface also has get() and getConfiguration(); this one has only these two.
 */
public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}
