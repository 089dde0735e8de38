/*
 * Receives soft-AP connection results: a success code with its message, or a failure message.
 */
package com.calvato;

public interface ISoftApConnectListener {
    void onSuccess(int code ,String msg);
    void onFailure(String msg);
}
