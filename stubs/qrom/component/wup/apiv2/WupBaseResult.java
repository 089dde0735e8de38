// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// the outcome of one call: error code 0 on success, else the code and message of the failure.
package qrom.component.wup.apiv2;

public class WupBaseResult {
    private int errorCode;
    private String errorMsg;
    private long requestId;

    public WupBaseResult() {
    }

    public WupBaseResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
