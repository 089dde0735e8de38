// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// options of one asynchronous call.
package qrom.component.wup.apiv2;

public class AsyncWupOption {
    private boolean useUniPacketV3 = true;
    private int timeoutMs = 15000;

    public boolean isUseUniPacketV3() {
        return useUniPacketV3;
    }

    public AsyncWupOption setUseUniPacketV3(boolean useUniPacketV3) {
        this.useUniPacketV3 = useUniPacketV3;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public AsyncWupOption setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }
}
