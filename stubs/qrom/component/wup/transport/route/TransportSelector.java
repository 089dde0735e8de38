// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// picks the connection for the next request and hears how it went.
package qrom.component.wup.transport.route;

public interface TransportSelector {
    Connection select();

    void recycle(Connection connection, int resultCode);
}
