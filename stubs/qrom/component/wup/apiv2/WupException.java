// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// a failed call with its error code.
package qrom.component.wup.apiv2;

public class WupException extends Exception {
    private final int errorCode;

    public WupException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
