// Stands in for the Android-Skin-Loader library (cn.feng.skin.manager): a small replacement for what AbsSkinActivity uses.
package cn.feng.skin.manager.loader;

import cn.feng.skin.manager.listener.ISkinUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the skin observers: getInstance() is the instance, attach(observer) attaches,
 * detach(observer) detaches and notifySkinUpdate() tells every observer that the skin changed.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<ISkinUpdate> observers = new ArrayList<>();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(ISkinUpdate observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void detach(ISkinUpdate observer) {
        observers.remove(observer);
    }

    public void notifySkinUpdate() {
        List<ISkinUpdate> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (ISkinUpdate observer : copy) {
            observer.onThemeUpdate();
        }
    }
}
