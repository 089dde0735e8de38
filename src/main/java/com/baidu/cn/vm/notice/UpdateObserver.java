/*
 * Declares an empty interface whose instances UpdateNoticeManager keeps in its observer set.
 */
package com.baidu.cn.vm.notice;

public interface UpdateObserver {

}
