package com.baidu.duer.libcore.presenter;

/**
 * 与{@link BasePresenter}的实现进行绑定，用于前端展示的实现.
 */
public interface BasePresenterView {

}
