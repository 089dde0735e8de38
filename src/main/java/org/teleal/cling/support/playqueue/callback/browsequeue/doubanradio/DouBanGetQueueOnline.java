package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.GetQueueOnline;

/**
 * 网络收音机中获取豆瓣列表的回调函数基础类
 * 
 */
public abstract class DouBanGetQueueOnline extends GetQueueOnline {

}
