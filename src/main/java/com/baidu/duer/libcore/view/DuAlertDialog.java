package com.baidu.duer.libcore.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 统一样式的提示对话框。
 */
public class DuAlertDialog {

    public Builder createBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Adds nothing to AlertDialog.Builder; the dialog takes the context's default theme.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
