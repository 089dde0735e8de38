package TRom.log;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Tars/JCE struct: sGuid at tag 0 (optional).
 */
public final class GetTicketReq extends JceStruct implements Cloneable {
    public String className() {
        return "TRom.GetTicketReq";
    }

    public String fullClassName() {
        return "TRom.GetTicketReq";
    }

    public String sGuid = "";

    public GetTicketReq() {
    }

    public GetTicketReq(String sGuid) {
        this.sGuid = sGuid;
    }

    public String getSGuid() {
        return this.sGuid;
    }

    public void setSGuid(String sGuid) {
        this.sGuid = sGuid;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        GetTicketReq t = (GetTicketReq) o;
        // Equality rests on sGuid alone.
        return JceUtil.equals(this.sGuid, t.sGuid);
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals; each call also prints a
     * stack trace.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Shallow copy: the clone shares the sGuid string.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; if it did, null would be
            // returned with assertions off.
            assert false;
        }
        return o;
    }

    /**
     * A null sGuid writes nothing, so a reader sees tag 0 as absent.
     */
    public void writeTo(JceOutputStream jceoutputstream) {
        if (this.sGuid != null) {
            jceoutputstream.write(this.sGuid, 0);
        }
    }

    public void readFrom(JceInputStream jceinputstream) {
        // false marks tag 0 as not required, so a stream without it still reads.
        this.sGuid = jceinputstream.readString(0, false);
    }

    public void display(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        ds.display(this.sGuid, "sGuid");
    }

    public void displaySimple(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        ds.displaySimple(this.sGuid, false);
    }
}
