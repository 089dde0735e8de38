/*
 * Receives either a parsed list of VTunerBaseItem entries or a failure.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;

import java.util.List;

public interface IVTunerCallback {
    void onLoaded(List<VTunerBaseItem> list);
    void onError(Throwable thr);
}
