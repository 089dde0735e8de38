// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// the per-process WUP environment; its all-closed switch is the app's own FileClosedSwitch.
package qrom.component.wup;

import android.content.Context;

import qrom.component.wup.wupswitch.ClosedSwitch;
import qrom.component.wup.wupswitch.FileClosedSwitch;

public final class QRomWupEnvironment {
    private static QRomWupEnvironment instance;
    private final ClosedSwitch closedSwitch;

    private QRomWupEnvironment(Context context) {
        closedSwitch = new FileClosedSwitch(context);
    }

    public static synchronized QRomWupEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new QRomWupEnvironment(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean isAllClosed() {
        return closedSwitch.isAllClosed();
    }

    public void setAllClosed(boolean closed) {
        closedSwitch.setAllClosed(closed);
    }
}
