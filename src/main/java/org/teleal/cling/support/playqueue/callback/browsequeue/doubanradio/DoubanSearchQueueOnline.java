package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.SearchQueueOnline;

/**
 * 豆瓣搜索队列在线辅助类
 * 
 * 
 */
public abstract class DoubanSearchQueueOnline extends SearchQueueOnline {

}
