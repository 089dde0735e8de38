// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// holds the application context for the WUP classes.
package qrom.component.wup.base;

import android.content.Context;

public final class ContextHolder {
    private static Context applicationContext;

    private ContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context set before; throws when none was set. */
    public static Context getApplicationContextForSure() {
        if (applicationContext == null) {
            throw new IllegalStateException("ContextHolder.setApplicationContext was not called");
        }
        return applicationContext;
    }
}
