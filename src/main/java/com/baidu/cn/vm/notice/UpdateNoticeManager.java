/*
 * Holds a static instance slot and a set of observers, where the HashSet drops duplicate entries.
 */
package com.baidu.cn.vm.notice;

import java.util.HashSet;
import java.util.Set;

public class UpdateNoticeManager implements UpdateSubject {
    private static UpdateNoticeManager instance = null;

    private Set<UpdateObserver> observers = new HashSet<UpdateObserver>();
}
