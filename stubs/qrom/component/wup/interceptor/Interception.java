// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// what an interceptor decides about a request: pass it on or cancel it with an error.
package qrom.component.wup.interceptor;

public final class Interception {
    public enum ResultType {
        E_PASS, E_CANCEL
    }

    public static final class Result {
        public final ResultType type;
        public int errorCode;
        public String errorMessage;

        public Result(ResultType type) {
            this.type = type;
        }
    }

    /** Told later about a request that an interceptor held back. */
    public interface Callback {
        void onResult(long id, Result result);
    }

    public static final Result PASS = new Result(ResultType.E_PASS);

    private Interception() {
    }
}
