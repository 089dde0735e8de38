// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// one chosen route: the network it goes over, the server, the environment and the selector that
// chose it (which recycle() reports back to).
package qrom.component.wup.transport.route;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.base.net.ConnectInfo;

public class Connection {
    public final ConnectInfo transport;
    public final Endpoint endpoint;
    public final RunEnvType runEnv;
    public final TransportSelector selector;

    public Connection(ConnectInfo transport, Endpoint endpoint, RunEnvType runEnv, TransportSelector selector) {
        this.transport = transport;
        this.endpoint = endpoint;
        this.runEnv = runEnv;
        this.selector = selector;
    }

    /** Hands the result of the request back to the selector that chose this connection. */
    public void recycle(int resultCode) {
        if (selector != null) {
            selector.recycle(this, resultCode);
        }
    }
}
