/*
 * Abstract action callback with no actions of its own; its protected constructor passes a null
 * invocation to ActionCallback.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;

public abstract class MultiPlaySlaveMask extends ActionCallback {

    private static Logger logger = Logger.getLogger(MultiPlaySlaveMask.class.getName());

    protected MultiPlaySlaveMask() {
        super(null);
    }
}
