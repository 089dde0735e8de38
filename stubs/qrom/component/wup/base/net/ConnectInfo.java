// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// a snapshot of the phone's network connection.
package qrom.component.wup.base.net;

public final class ConnectInfo {
    private final boolean connected;
    private final String apn;

    public ConnectInfo(boolean connected, String apn) {
        this.connected = connected;
        this.apn = apn;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getApn() {
        return apn;
    }
}
