/*
 * Receives the success or failure of a request that returns no data.
 */
package com.galsaza.action.vtuner;

public interface IVTunerTokenCallback {
    void onSuccess();
    void onError(Throwable thr);
}
