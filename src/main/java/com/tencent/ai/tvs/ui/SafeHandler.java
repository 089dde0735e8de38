/*
 * Wraps an Android Handler so that the queue never holds a strong reference to this object, its
 * Handler.Callback or the Runnables posted through it. Messages go to the inner StaticHandler,
 * which hands each one to the callback if it is still reachable and otherwise to this object's
 * overridable handleMessage. Each posted Runnable is kept in a node of a doubly linked list headed
 * by mRunnables, and only the node's StaticRunnable wrapper is queued. Posted work therefore stays
 * alive for as long as this SafeHandler does. A wrapper unlinks its node when it runs, and
 * removeCallbacks unlinks it when it finds it.
 */
package com.tencent.ai.tvs.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import qrom.component.log.QRomLog;

/**
 * Subclasses override handleMessage to receive the messages that no live callback takes.
 */
public class SafeHandler {

    private static final String TAG = "SafeHandler";
    /**
     * This one lock is shared by every node, so all inserts and removals on the list are
     * serialized. It must be reentrant because removeRunnable calls remove while already holding
     * it.
     */
    private Lock mLock = new ReentrantLock();
    private final StaticHandler mStaticHandler;
    /**
     * Sentinel head with a null Runnable: real nodes are always linked after it, and its own
     * wrapper is never posted.
     */
    private final LinkedReference mRunnables = new LinkedReference(mLock, null);

    public SafeHandler() {
        // Each constructor passes only a weak reference to this, so queued Messages, which point
        // at StaticHandler, do not keep the SafeHandler alive. Without a Looper argument, Android
        // binds the Handler to the calling thread's Looper.
        mStaticHandler = new StaticHandler(new WeakReference<>(this));
    }

    public SafeHandler(Handler.Callback callback) {
        // The callback is held weakly; if the caller keeps no other reference, it can be
        // collected, and messages then fall back to handleMessage.
        mStaticHandler = new StaticHandler(new WeakReference<>(this), new WeakReference<>(callback));
    }

    public SafeHandler(Looper looper) {
        mStaticHandler = new StaticHandler(new WeakReference<>(this), looper);
    }

    public SafeHandler(Looper looper, Handler.Callback callback) {
        mStaticHandler = new StaticHandler(new WeakReference<>(this), looper, new WeakReference<>(callback));
    }

    /**
     * The default does nothing; it is reached only when there is no callback or the callback has
     * been collected.
     */
    public void handleMessage(Message msg) {
    }

    private static class LinkedReference {
        private final Runnable runnable;
        private final StaticRunnable staticRunnable;
        private LinkedReference next;
        private LinkedReference previous;
        private Lock lock;

        public LinkedReference(Lock lock, Runnable runnable) {
            this.lock = lock;
            this.runnable = runnable;
            this.staticRunnable = new StaticRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Links ref directly after this node, so calling it on the sentinel puts the newest post
         * first: with head->A, inserting B gives head->B->A and A.previous == B.
         */
        public void insert(LinkedReference ref) {
            lock.lock();
            try {
                if (next != null) {
                    next.previous = ref;
                }
                ref.next = next;
                next = ref;
                ref.previous = this;
            } catch (Exception e) {
                QRomLog.e(TAG, "LinkedReference insert Error!");
            } finally {
                lock.unlock();
            }

        }

        /**
         * Joins the neighbours to each other and clears this node's links, so a second call
         * changes nothing. It always returns the wrapper so the caller can also drop it from the
         * queue.
         */
        public StaticRunnable remove() {
            lock.lock();
            try {
                if (previous != null)
                    previous.next = next;
                if (next != null)
                    next.previous = previous;
                previous = null;
                next = null;

            } catch (Exception e) {
                QRomLog.e(TAG, "LinkedReference remove() Error!");
            } finally {
                lock.unlock();
            }
            return staticRunnable;
        }

        /**
         * Scans from the first real node and compares by identity, so only the most recently
         * posted matching node is unlinked. It returns null when no node matches, for example
         * after the Runnable has already run.
         */
        public StaticRunnable removeRunnable(Runnable runnable) {
            lock.lock();
            try {
                for (LinkedReference ref = next; ref != null; ref = ref.next) {
                    if (ref.runnable == runnable) {
                        return ref.remove();
                    }
                }
            } catch (Exception e) {
                QRomLog.e(TAG, "LinkedReference remove(runnable) Error!");
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer SafeHandler; both targets are reached
     * only through weak references.
     */
    private static class StaticHandler extends Handler {
        private final WeakReference<Callback> callbackRef;
        private final WeakReference<SafeHandler> handlerRef;

        public StaticHandler(WeakReference<SafeHandler> handlerRef) {
            this.callbackRef = null;
            this.handlerRef = handlerRef;
        }

        public StaticHandler(WeakReference<SafeHandler> handlerRef, WeakReference<Callback> callback) {
            this.callbackRef = callback;
            this.handlerRef = handlerRef;
        }

        public StaticHandler(WeakReference<SafeHandler> handlerRef, Looper looper, WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
            this.handlerRef = handlerRef;
        }

        public StaticHandler(WeakReference<SafeHandler> handlerRef, Looper looper) {
            super(looper);
            this.callbackRef = null;
            this.handlerRef = handlerRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // The callback takes priority, and its boolean result is ignored: once a live callback
            // has seen the message, SafeHandler.handleMessage is not called.
            boolean delivered = false;
            if (this.callbackRef != null) {
                Callback callback = this.callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                    delivered = true;
                }
            }
            if (delivered == false && handlerRef != null) {
                SafeHandler inst = this.handlerRef.get();
                if (inst != null) {
                    inst.handleMessage(msg);
                }
            }
        }
    }

    private static class StaticRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<LinkedReference> referenceRef;

        StaticRunnable(WeakReference<Runnable> runnableRef, WeakReference<LinkedReference> referenceRef) {
            this.runnableRef = runnableRef;
            this.referenceRef = referenceRef;
        }

        @Override
        public void run() {
            // Both are read into locals first, because once the node is unlinked these locals are
            // all that keep the node and its Runnable reachable during the run.
            Runnable runnable = runnableRef.get();
            LinkedReference reference = referenceRef.get();
            QRomLog.i(TAG, "reference:" + reference);
            // Unlinking before running means that a removeCallbacks issued from inside the
            // Runnable finds nothing, and a Runnable that posts itself again gets a fresh node.
            if (reference != null) {
                reference.remove();
            }
            QRomLog.i(TAG, "runnable:" + runnable);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public final Message obtainMessage() {
        return mStaticHandler.obtainMessage();
    }

    public final Message obtainMessage(int what) {
        return mStaticHandler.obtainMessage(what);
    }

    public final Message obtainMessage(int what, Object obj) {

        return mStaticHandler.obtainMessage(what, obj);
    }

    public final Message obtainMessage(int what, int arg1, int arg2) {
        return mStaticHandler.obtainMessage(what, arg1, arg2);
    }

    public final Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return mStaticHandler.obtainMessage(what, arg1, arg2, obj);
    }

    public final boolean post(Runnable r) {
        // Every post variant creates a new node, so posting the same Runnable twice yields two
        // nodes, and each removeCallbacks call removes only one of them.
        return mStaticHandler.post(getRunnable(r));
    }

    public final boolean postAtTime(Runnable r, long uptimeMillis) {

        return mStaticHandler.postAtTime(getRunnable(r), uptimeMillis);
    }

    public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {

        return mStaticHandler.postAtTime(getRunnable(r), token, uptimeMillis);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {

        return mStaticHandler.postDelayed(getRunnable(r), delayMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {

        return mStaticHandler.postAtFrontOfQueue(getRunnable(r));
    }

    /**
     * Builds the node, links it in under the shared lock, and returns the wrapper that is actually
     * queued.
     */
    private StaticRunnable getRunnable(Runnable r) {
        LinkedReference ref = new LinkedReference(mLock, r);
        mRunnables.insert(ref);
        return ref.staticRunnable;
    }

    /**
     * Unlinks the node first, then removes its wrapper from the queue by identity. A Runnable
     * never posted here, or already run, leaves both the list and the queue unchanged.
     */
    public final void removeCallbacks(Runnable r) {
        StaticRunnable runnable = mRunnables.removeRunnable(r);
        if (runnable != null)
            mStaticHandler.removeCallbacks(runnable);
    }

    /**
     * The queue removal additionally requires the token to match, but the node is unlinked whether
     * or not a queued entry is removed.
     */
    public final void removeCallbacks(Runnable r, Object token) {
        StaticRunnable runnable = mRunnables.removeRunnable(r);
        if (runnable != null)
            mStaticHandler.removeCallbacks(runnable, token);
    }

    /**
     * Messages pass straight through; their target is StaticHandler, so they are dispatched
     * through its handleMessage.
     */
    public final boolean sendMessage(Message msg) {
        return mStaticHandler.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mStaticHandler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mStaticHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return mStaticHandler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return mStaticHandler.sendMessageDelayed(msg, delayMillis);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return mStaticHandler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return mStaticHandler.sendMessageAtFrontOfQueue(msg);
    }

    public final void removeMessages(int what) {
        mStaticHandler.removeMessages(what);
    }

    public final void removeMessages(int what, Object object) {
        mStaticHandler.removeMessages(what, object);
    }

    /**
     * This clears queued wrappers from the queue but not from mRunnables, so their nodes and
     * Runnables stay reachable for as long as this object is.
     */
    public final void removeCallbacksAndMessages(Object token) {
        mStaticHandler.removeCallbacksAndMessages(token);
    }

    public final boolean hasMessages(int what) {
        return mStaticHandler.hasMessages(what);
    }

    public final boolean hasMessages(int what, Object object) {
        return mStaticHandler.hasMessages(what, object);
    }

    public final Looper getLooper() {
        return mStaticHandler.getLooper();
    }
}
