// Stand-in for the Tencent QRom WUP client library (qrom.component.wup), which no registry serves:
// looks at each request before it is sent.
package qrom.component.wup.interceptor;

public interface WupInterceptor {
    Interception.Result intercept(long id, Object wupObject, Interception.Callback callback);

    void onSchedule(long id);

    String getName();
}
