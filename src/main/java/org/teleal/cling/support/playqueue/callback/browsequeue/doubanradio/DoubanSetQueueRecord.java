package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.SetQueueRecord;

/**
 * 豆瓣队列记忆功能支持类
 * 
 */
public abstract class DoubanSetQueueRecord extends SetQueueRecord {
}
