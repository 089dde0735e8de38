/*
 * Holds the playback source state that MenuSlideInstaller shares, together with a busy flag and
 * the play-all and slave-volume switches. currentSource changes in two ways: setCurrentSource
 * makes a local change, and applyCurrentSource brings in a device update. After a local change,
 * the next applied update is ignored once, so the local value survives it. busy is written under a
 * ReentrantLock, either by waiting as long as needed or by waiting at most 100 ms.
 */
package com.galsaza.model.menubar;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class MenuBarConfigure {
    ReentrantLock lock = new ReentrantLock();
    private int sourceType = -1;

    private AtomicInteger pendingFlag = new AtomicInteger(0);
    private int lastSource = -1;
    /**
     * Starts at defaultSource(), which is -1, the same fallback that sourceIdOf returns for a null
     * or unknown name.
     */
    private int currentSource = this.defaultSource();

    private boolean pendingUpdate = false;
    private boolean busy = false;
    /**
     * True while the Play All button offers "Play All"; the button flips it after each use.
     */
    private boolean playAll = true;
    /**
     * When set, slave volume keys move each slave by a fixed step instead of to an absolute value.
     */
    private boolean relativeSlaveVolume = false;

    public int defaultSource() {
        return -1;
    }

    public int getCurrentSource() {
        return currentSource;
    }

    /**
     * Sets the flag so that the next applyCurrentSource keeps this value instead of overwriting
     * it.
     */
    synchronized public void setCurrentSource(int currentSource) {
        pendingFlag.set(1);
        this.currentSource = currentSource;
    }

    /**
     * For example, setCurrentSource(2) followed by applyCurrentSource(1) leaves 2 and clears the
     * flag; a second applyCurrentSource(1) then sets 1.
     */
    synchronized public void applyCurrentSource(int currentSource) {
        if (pendingFlag.get() == 1) {
            pendingFlag.set(0);
        } else
            this.currentSource = currentSource;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public boolean isPlayAll() {
        return playAll;
    }

    public void setPlayAll(boolean playAll) {
        this.playAll = playAll;
    }

    public boolean isRelativeSlaveVolume() {
        return relativeSlaveVolume;
    }

    /**
     * 2 is the id that sourceIdOf gives for "bluetooth".
     */
    public boolean isBluetooth() {
        return this.sourceType == 2;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        lock.lock();
        try {
            this.busy = busy;
        } finally {
            lock.unlock();
        }
    }

    /**
     * If the lock is not obtained within 100 ms, or the wait is interrupted, busy keeps its old
     * value and the call returns without any sign of it.
     */
    public void setBusyTimed(boolean busy) {
        boolean locked = false;
        try {
            locked = lock.tryLock(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        if (locked)
            try {
                this.busy = busy;
            } finally {
                if (locked)
                    lock.unlock();
            }
    }

}
