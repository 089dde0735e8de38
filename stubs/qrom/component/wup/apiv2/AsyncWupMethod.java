// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// one asynchronous call of a server function. start() builds the request packet through
// fillReqUniPacket; a reply packet handed to onResponse() is read back through
// fillFieldsByUniPacket. This build has no transport to Tencent's servers, so a started call
// ends with handleError(E_NO_TRANSPORT) on a worker thread, after its request was encoded.
package qrom.component.wup.apiv2;

import com.qq.jce.wup.UniPacket;

import java.util.concurrent.atomic.AtomicLong;

public abstract class AsyncWupMethod {
    public static final int E_NO_TRANSPORT = -3;
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    protected final String mServiceName;
    protected final String mFuncName;
    protected final AsyncWupOption mWupOption;
    private long requestId;

    protected AsyncWupMethod(String serviceName, String funcName, AsyncWupOption option) {
        mServiceName = serviceName;
        mFuncName = funcName;
        mWupOption = option == null ? new AsyncWupOption() : option;
    }

    public long getRequestId() {
        return requestId;
    }

    protected abstract void fillReqUniPacket(UniPacket uniPacket);

    protected abstract void fillFieldsByUniPacket(UniPacket uniPacket);

    /** The encoded request packet of this call. */
    public byte[] encodeRequest() {
        UniPacket packet = new UniPacket();
        packet.setRequestId((int) requestId);
        packet.setServantName(mServiceName);
        packet.setFuncName(mFuncName);
        fillReqUniPacket(packet);
        return packet.encode();
    }

    public void start() {
        requestId = NEXT_ID.getAndIncrement();
        final byte[] request = encodeRequest();
        new Thread("wup-" + requestId) {
            @Override
            public void run() {
                handleError(E_NO_TRANSPORT, "no wup transport (" + request.length + " bytes not sent)");
            }
        }.start();
    }

    /** Reads a reply packet into the method's fields and finishes the call. */
    public void onResponse(byte[] response) {
        try {
            UniPacket packet = new UniPacket();
            packet.decode(response);
            fillFieldsByUniPacket(packet);
        } catch (RuntimeException e) {
            handleError(-2, "decode failed: " + e.getMessage());
            return;
        }
        handleFinished();
    }

    protected void handleFinished() {
        onFinished();
    }

    protected void handleError(int errorCode, String errorMsg) {
        onError(errorCode, errorMsg);
    }

    protected void onFinished() {
    }

    protected void onError(int errorCode, String errorMsg) {
    }
}
