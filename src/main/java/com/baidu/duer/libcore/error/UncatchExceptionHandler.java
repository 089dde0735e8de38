/*
 * Handles uncaught exceptions for the process. A non-null throwable goes to the optional crash
 * callback, a toast runs on a new looper thread, and the crashing thread waits two seconds. It
 * then finishes every recorded activity and kills the process. A null throwable goes to the
 * previous handler when one exists.
 */
package com.baidu.duer.libcore.error;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.duer.libcore.LifecycleMonitor;

public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "UncatchExceptionHandler";
    private OnCrashHandle crashHandle;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application application;

    /**
     * Keeps the handler it replaces and starts recording activities, so that a crash can finish
     * them; install it with Thread.setDefaultUncaughtExceptionHandler.
     */
    public UncatchExceptionHandler(Application application, OnCrashHandle crashHandle) {
        this.application = application;
        this.crashHandle = crashHandle;
        // Read when this object is built, so it holds whatever default handler was active at that
        // moment.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        LifecycleMonitor.getInstance(application);
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        boolean nofity = notifyCrash(e);
        // notifyCrash returns false only for a null throwable; if no earlier handler exists, even
        // that case takes the shutdown path.
        if (!nofity && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            new Thread(){
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so the worker prepares one and
                    // loops; the two-second sleep below gives the toast time to appear before the
                    // process dies.
                    Looper.prepare();
                    Toast.makeText(application,"很抱歉应用异常，即将退出",Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
            Log.e(TAG, "euncaughtException ");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                Log.e(TAG, "error : ", e1);
            }
            LifecycleMonitor.getInstance(application).finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }


    private boolean notifyCrash(Throwable e){
        if(e==null){
            return  false;
        }

        if(crashHandle!=null){
            crashHandle.onCrash(e);
        }
        return true;
    }
}
