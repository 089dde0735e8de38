/*
 * Receives a provisioning outcome: a success code with its message, or a failure message.
 */
package com.calvato;

public interface IProvisionCallback {
    public void onSuccess(int code ,String msg);
    public void onFailure(String msg);
}
