/*
 * Callback interface that hands an AlexaLanItem to a share handler.
 */
package com.galsaza.view.dlg;

import com.galsaza.model.alexa.AlexaLanItem;

public interface ShareOnClickListener {
	public void onShare(AlexaLanItem aitem);
}
