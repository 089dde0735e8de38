// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// the server environment a request is routed to.
package qrom.component.wup.base;

public enum RunEnvType {
    IDC, GAMMA
}
