/*
 * Process-wide single observable, created on the first getInstance call through the holder class.
 * Both notify methods call setChanged first, because java.util.Observable delivers to observers
 * only when its changed flag is set.
 */
package com.calvato;

import java.util.Observable;

public class SoftApDeviceObservable extends Observable {

    private SoftApDeviceObservable() {
    }

    public static SoftApDeviceObservable getInstance() {
        return SoftApDeviceObservable.SingletonHolder.INSTANCE;
    }

    /**
     * 通知数据发生变化
     */
    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public void notifyChangedWithData(Object obj){
        setChanged();
        notifyObservers(obj);
    }

    static class SingletonHolder {
        static SoftApDeviceObservable INSTANCE = new SoftApDeviceObservable();
    }

}
