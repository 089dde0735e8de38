package TRom.log;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Tars/JCE struct: iResult at tag 0 (optional), sMsg at tag 1 (optional).
 */
public final class ReportLogRsp extends JceStruct implements Cloneable {
    public String className() {
        return "TRom.ReportLogRsp";
    }

    public String fullClassName() {
        return "TRom.ReportLogRsp";
    }

    public int iResult = 0;

    public String sMsg = "";

    public ReportLogRsp() {
    }

    public ReportLogRsp(int iResult, String sMsg) {
        this.iResult = iResult;
        this.sMsg = sMsg;
    }

    public int getIResult() {
        return this.iResult;
    }

    public void setIResult(int iResult) {
        this.iResult = iResult;
    }

    public String getSMsg() {
        return this.sMsg;
    }

    public void setSMsg(String sMsg) {
        this.sMsg = sMsg;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        ReportLogRsp t = (ReportLogRsp) o;
        // Both fields take part in equality.
        return JceUtil.equals(this.iResult, t.iResult) && JceUtil.equals(this.sMsg, t.sMsg);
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
     * Shallow copy; sMsg is shared.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        // iResult is a primitive, so it is always written, unlike sMsg, which is skipped when
        // null.
        jceoutputstream.write(this.iResult, 0);
        if (this.sMsg != null) {
            jceoutputstream.write(this.sMsg, 1);
        }
    }

    public void readFrom(JceInputStream jceinputstream) {
        // Passing this.iResult selects the int overload of read.
        this.iResult = jceinputstream.read(this.iResult, 0, false);
        // Tag 1 is not required, so a response without a message still reads.
        this.sMsg = jceinputstream.readString(1, false);
    }

    public void display(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        ds.display(this.iResult, "iResult");
        ds.display(this.sMsg, "sMsg");
    }

    public void displaySimple(StringBuilder stringbuilder, int i) {
        JceDisplayer ds = new JceDisplayer(stringbuilder, i);
        // The flag is true for every field but the last.
        ds.displaySimple(this.iResult, true);
        ds.displaySimple(this.sMsg, false);
    }
}
