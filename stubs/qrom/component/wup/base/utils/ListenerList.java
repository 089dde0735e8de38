// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// a thread-safe list of listeners that a subclass notifies one by one.
package qrom.component.wup.base.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerList<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

    public void registerListener(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregisterListener(T listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        for (T listener : listeners) {
            onNotifyListener(listener);
        }
    }

    protected abstract void onNotifyListener(T listener);
}
