package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.UserRegister;

/**
 * 豆瓣用户注册回调函数基础类
 * 
 */
public abstract class DoubanUserRegister extends UserRegister {

}
