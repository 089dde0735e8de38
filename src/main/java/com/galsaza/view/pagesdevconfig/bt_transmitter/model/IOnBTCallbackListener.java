/*
 * Receives model outcomes: onSuccess gets a parsed object or status, and onFailure gets a status
 * plus the exception.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

public interface IOnBTCallbackListener
{
    void onSuccess(Object obj);

    void onFailure(Object obj, Exception error);
}
