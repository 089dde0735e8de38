// Stand-in for the Tencent wtlogin SDK (oicq.wlogin_sdk), a sign-in service that is not rebuilt:
// holds the SDK settings the app makes and reads tickets out of a WUserSigInfo. It signs no one
// in and reaches no server; a ticket that is absent reads as empty.
package oicq.wlogin_sdk.request;

import android.content.Context;

public class WtloginHelper {
    /** The parameters of a quick sign-in: account (uin), app id (b), ticket types (d), wanted domains (userSigInfo). */
    public static class QuickLoginParam {
        public long uin;
        public long b;
        public int d;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private final Context context;
    private int settingA;
    private int settingB;
    private String settingBValue;

    public WtloginHelper(Context context) {
        this.context = context;
    }

    /** Stores an SDK setting (the app passes 4). */
    public void a(int value) {
        settingA = value;
    }

    /** Stores an SDK setting with its text (the app passes 0 and ""). */
    public void a(int value, String text) {
        settingB = value;
        settingBValue = text;
    }

    /** The ticket of the type; an empty one when absent. */
    public static Ticket getUserSigInfoTicket(WUserSigInfo info, int type) {
        Ticket t = info == null ? null : info.tickets.get(type);
        return t != null ? t : new Ticket();
    }

    /** The signature of the ticket of the type. */
    public static byte[] getTicketSig(WUserSigInfo info, int type) {
        return getUserSigInfoTicket(info, type).sig;
    }

    /** The key of the ticket of the type. */
    public static byte[] getTicketSigKey(WUserSigInfo info, int type) {
        return getUserSigInfoTicket(info, type).sigKey;
    }
}
