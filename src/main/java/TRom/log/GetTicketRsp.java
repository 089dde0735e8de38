/*
 * Holds the single ticket string from a ticket reply and converts it to and from the JCE tagged
 * binary format, with the ticket at tag 0. writeTo and readFrom make up the wire round trip, while
 * display and displaySimple render the field into a StringBuilder as readable text.
 */
package TRom.log;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetTicketRsp extends JceStruct implements Cloneable {
    public String className() {
        return "TRom.GetTicketRsp";
    }

    public String fullClassName() {
        return "TRom.GetTicketRsp";
    }

    public String sTicket = "";

    public GetTicketRsp() {
    }

    public GetTicketRsp(String sTicket) {
        this.sTicket = sTicket;
    }

    public String getSTicket() {
        return this.sTicket;
    }

    public void setSTicket(String sTicket) {
        this.sTicket = sTicket;
    }

    /**
     * Equality rests on the ticket alone, compared through JceUtil.equals; a null argument gives
     * false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        return JceUtil.equals(this.sTicket, ((GetTicketRsp) o).sTicket);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    /**
     * A null ticket writes nothing, so the encoded struct is then empty and tag 0 is absent.
     */
    public void writeTo(JceOutputStream jceoutputstream) {
        if (this.sTicket != null) {
            jceoutputstream.write(this.sTicket, 0);
        }
    }

    public void readFrom(JceInputStream jceinputstream) {
        // The false flag marks tag 0 as optional, which matches writeTo being able to leave it
        // out.
        this.sTicket = jceinputstream.readString(0, false);
    }

    public void display(StringBuilder stringbuilder, int i) {
        new JceDisplayer(stringbuilder, i).display(this.sTicket, "sTicket");
    }

    public void displaySimple(StringBuilder stringbuilder, int i) {
        new JceDisplayer(stringbuilder, i).displaySimple(this.sTicket, false);
    }
}
