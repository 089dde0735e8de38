/*
 * Broadcasts skin changes to registered java.util.Observer instances through one lazily created
 * instance.
 */
package com.galsaza.action.skin;

import java.util.Observable;

public class SkinInstaller extends Observable {
    private SkinInstaller() {

    }

    public static SkinInstaller getInstance() {
        // The holder class creates the instance on the first call to this method.
        return ISKINBINDER.instance;
    }

    static class ISKINBINDER {
        public static SkinInstaller instance = new SkinInstaller();
    }

    public void notifySkinChanged() {
        // Without setChanged, notifyObservers skips every observer; each observer receives a
        // SKIN_CHANGED message with null data.
        setChanged();
        notifyObservers(new SkinMessageObject(SkinMessageType.SKIN_CHANGED, null));
    }

    public enum SkinMessageType {

        SKIN_CHANGED,
    }

    public static class SkinMessageObject {
        SkinMessageType type;
        private String data;

        public SkinMessageObject(SkinMessageType type, String data) {
            this.type = type;
            this.data = data;
        }
    }
}
