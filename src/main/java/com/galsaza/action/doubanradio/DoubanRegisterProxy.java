/*
 * Holds only the listener interface for user-registration results.
 */
package com.galsaza.action.doubanradio;

public class DoubanRegisterProxy {

    public interface IDoubanUserRegisterListener {
        public void onRegistered(String doubanResult);
        public void onError(Throwable error);
    }

}
