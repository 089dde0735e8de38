package TRom.log;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Tars/JCE struct: sTicket at tag 0 (optional), sLog at tag 1 (optional).
 */
public final class ReportLogReq extends JceStruct implements Cloneable {
    public String className() {
        return "TRom.ReportLogReq";
    }

    public String fullClassName() {
        return "TRom.ReportLogReq";
    }

    public String sTicket = "";

    public String sLog = "";

    public ReportLogReq() {
    }

    public ReportLogReq(String sTicket, String sLog) {
        this.sTicket = sTicket;
        this.sLog = sLog;
    }

    public String getSTicket() {
        return this.sTicket;
    }

    public void setSTicket(String sTicket) {
        this.sTicket = sTicket;
    }

    public String getSLog() {
        return this.sLog;
    }

    public void setSLog(String sLog) {
        this.sLog = sLog;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        ReportLogReq t = (ReportLogReq) o;
        // Both fields take part; two requests are equal only if ticket and log both match.
        return JceUtil.equals(this.sTicket, t.sTicket) && JceUtil.equals(this.sLog, t.sLog);
    }

    /**
     * Every instance hashes to 0, consistent with equals; each call prints a stack trace.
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
     * Shallow copy: both strings are shared with the original.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            assert false;
        }
        return o;
    }

    /**
     * Tags 0 and 1 must match readFrom and the peer's definition; a null field is left out of the
     * stream.
     */
    public void writeTo(JceOutputStream jceoutputstream) {
        if (this.sTicket != null) {
            jceoutputstream.write(this.sTicket, 0);
        }
        if (this.sLog != null) {
            jceoutputstream.write(this.sLog, 1);
        }
    }

    public void readFrom(JceInputStream jceinputstream) {
        // Both tags are not required, so a message missing either one still reads.
        this.sTicket = jceinputstream.readString(0, false);
        this.sLog = jceinputstream.readString(1, false);
    }

    public void display(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        ds.display(this.sTicket, "sTicket");
        ds.display(this.sLog, "sLog");
    }

    public void displaySimple(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        // The flag is true for every field but the last.
        ds.displaySimple(this.sTicket, true);
        ds.displaySimple(this.sLog, false);
    }
}
