// Stand-in for the Tencent wtlogin SDK (oicq.wlogin_sdk), a sign-in service that is not rebuilt:
// one ticket: its signature, its key and the per-domain keys.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class Ticket {
    public byte[] sig = new byte[0];
    public byte[] sigKey = new byte[0];
    /** Per-domain keys by domain. */
    public Map<String, byte[]> psKeyMap = new HashMap<String, byte[]>();
}
