/*
 * WebChromeClient that forwards page-load progress to an optional callback. It also replaces
 * JavaScript alert and confirm boxes with DuAlertDialog dialogs. A dialog is built only when the
 * WebView's context is not a finishing Activity, so non-Activity contexts always get one. Both
 * handlers return true, which tells the WebView that the page dialog is handled here and will be
 * resolved through the JsResult.
 */
package com.baidu.duer.libcore.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.duer.libcore.view.DuAlertDialog;

/**
 * 辅助WebChromeClient.
 * 1. 支持javascript的alert，confirm提示
 * 2. 支持网页访问进度回调
 */
public class InnerWebChromeClient extends WebChromeClient {

    /**
     * Invoked after the default progress handling; while it is null, progress is not forwarded.
     */
    private onProgressChangedCallBack progressCallBack;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (progressCallBack != null) {
            progressCallBack.onProgressChanged(view, newProgress);
        }
    }

    public interface onProgressChangedCallBack {
        void onProgressChanged(WebView view, int newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             String message, final JsResult result) {
        if (!(view.getContext() instanceof Activity)
                || !((Activity) view.getContext()).isFinishing()) {
            final DuAlertDialog.Builder builder = new DuAlertDialog().createBuilder(view.getContext());
            builder.setTitle("提示");
            builder.setMessage(message);

            // Consuming every key, including Back, stops keys from dismissing the dialog, so the
            // page waits until a button resolves the result.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + arg2);
                    return true;
                }
            });

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // confirm() releases the page's waiting alert() call.
                    result.confirm();
                }
            });
            builder.show();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url,
                               String message, final JsResult result) {
        if (!(view.getContext() instanceof Activity)
                || !((Activity) view.getContext()).isFinishing()) {
            DuAlertDialog.Builder builder = new DuAlertDialog().createBuilder(view.getContext());
            builder.setTitle("提示");
            builder.setMessage(message);

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + arg2);
                    return true;
                }
            });
            // If the dialog is cancelled, the page's confirm() returns false, the same as with the
            // negative button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Makes the page's confirm() return true.
                    result.confirm();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            builder.show();
        }
        return true;
    }
}
