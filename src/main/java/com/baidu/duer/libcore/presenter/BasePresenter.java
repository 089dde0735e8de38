/*
 * Declares an empty interface with no methods for presenters to implement.
 */
package com.baidu.duer.libcore.presenter;

public interface BasePresenter {

}
