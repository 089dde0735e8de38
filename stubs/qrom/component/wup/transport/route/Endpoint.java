// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// a server address (ip and port).
package qrom.component.wup.transport.route;

public final class Endpoint {
    public final String ip;
    public final int port;

    public Endpoint(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
