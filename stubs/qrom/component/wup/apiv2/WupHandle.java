// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// the caller's handle on a started call.
package qrom.component.wup.apiv2;

public class WupHandle {
    private final AsyncWupMethod method;

    public WupHandle(AsyncWupMethod method) {
        this.method = method;
    }

    public long getRequestId() {
        return method.getRequestId();
    }
}
