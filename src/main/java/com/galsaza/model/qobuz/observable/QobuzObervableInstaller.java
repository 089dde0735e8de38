/*
 * Keeps one process-wide Observable. notifyMessage marks it changed and then hands a MessageItem
 * to each registered observer.
 */
package com.galsaza.model.qobuz.observable;

import java.util.Observable;

public class QobuzObervableInstaller extends Observable
{
    private QobuzObervableInstaller()
    {

    }

    // Holder for the lazily created singleton instance
    private static class QobuzObservableCreator
    {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call. The JVM initializes a class only once, so this runs only once.
         */
        public static QobuzObervableInstaller instance = new QobuzObervableInstaller();
    }

    public static QobuzObervableInstaller getInstance()
    {
        return QobuzObservableCreator.instance;
    }

    public void notifyMessage(MessageItem messageItem)
    {
        // Must come first, because notifyObservers does nothing while the changed flag is clear
        // and clears the flag after notifying.
        setChanged();
        notifyObservers(messageItem);
    }
}
