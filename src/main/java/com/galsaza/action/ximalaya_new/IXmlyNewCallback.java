/*
 * Abstract callback: onSuccess receives the loaded item list, and onError receives the failure.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.List;

public abstract class IXmlyNewCallback {
    public abstract void onSuccess(List<XmlyNewBaseItem> items);

    public abstract void onError(Throwable error);
}
