package com.baidu.duer.libcore.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程弹出短提示。
 */
public class ToastUtil {

    public static void showToast(final Context context, final String message) {
        // A null context or message shows nothing.
        if (context == null || message == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to an Activity.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // Toasts must be shown from the main thread; calls from elsewhere are posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
