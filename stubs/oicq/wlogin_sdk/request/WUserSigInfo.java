// Stand-in for the Tencent wtlogin SDK (oicq.wlogin_sdk), a sign-in service that is not rebuilt:
// the tickets of a signed-in account, by ticket type, and (as a request) the domains whose
// per-domain keys are wanted.
package oicq.wlogin_sdk.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WUserSigInfo {
    /** Domains whose per-domain keys (psKey) are asked for. */
    public List<String> domains = new ArrayList<String>();
    /** Tickets by ticket type. */
    public Map<Integer, Ticket> tickets = new HashMap<Integer, Ticket>();
}
