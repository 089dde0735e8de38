// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// tracks the current connection, read from the ConnectivityManager of the held context.
package qrom.component.wup.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qrom.component.wup.base.ContextHolder;

public final class ConnectInfoManager {
    private static final ConnectInfoManager INSTANCE = new ConnectInfoManager();

    private ConnectInfoManager() {
    }

    public static ConnectInfoManager get() {
        return INSTANCE;
    }

    public ConnectInfo getConnectInfo() {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextHolder.getApplicationContextForSure()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (IllegalStateException e) {
            // no context held yet: reported as not connected
        }
        return new ConnectInfo(info != null && info.isConnected(), info == null ? "" : String.valueOf(info.getTypeName()));
    }
}
