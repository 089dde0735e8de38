/*
 * Receives the outcome of a DLNA query: either a result map or a failure.
 */
package com.galsaza.service.dlna;

import java.util.Map;

public interface IDlnaQueryListener {

	void onResult(Map m);
	void onError(Throwable e);
}
