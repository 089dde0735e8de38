/*
 * Defines seven ticket-check outcomes as singleton constants, each pairing a name with an integer
 * code: 0 for success and -1 to -6 for the failures. The private constructor files each constant
 * in a static table by its index.
 */
package TRom.log;

import java.io.Serializable;

public final class ECheckTicketRetCode implements Serializable {
    /**
     * Sized for the seven constants, and declared above them so that it already exists when each
     * constant's constructor writes into it.
     */
    private static ECheckTicketRetCode[] __values = new ECheckTicketRetCode[7];
    public static final ECheckTicketRetCode E_TICKET_SUCC = new ECheckTicketRetCode(0, 0, "E_TICKET_SUCC");
    public static final ECheckTicketRetCode E_TICKET_EMPTY = new ECheckTicketRetCode(1, -1, "E_TICKET_EMPTY");
    public static final ECheckTicketRetCode E_TICKET_DECRYPT_ERR = new ECheckTicketRetCode(2, -2, "E_TICKET_DECRYPT_ERR");
    public static final ECheckTicketRetCode E_TICKET_FORMAT_ERR = new ECheckTicketRetCode(3, -3, "E_TICKET_FORMAT_ERR");
    public static final ECheckTicketRetCode E_TICKET_GUID_ERR = new ECheckTicketRetCode(4, -4, "E_TICKET_GUID_ERR");
    public static final ECheckTicketRetCode E_TICKET_EXPIRE = new ECheckTicketRetCode(5, -5, "E_TICKET_EXPIRE");
    public static final ECheckTicketRetCode E_TICKET_FREQ_LIMITED = new ECheckTicketRetCode(6, -6, "E_TICKET_FREQ_LIMITED");
    private String __T = new String();
    private int __value;

    private ECheckTicketRetCode(int index, int value, String str) {
        __T = str;
        __value = value;
        __values[index] = this;
    }

    /**
     * Returns the stored name, e.g. "E_TICKET_EXPIRE" for the constant created with code -5.
     */
    public final String toString() {
        return __T;
    }
}
