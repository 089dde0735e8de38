/*
 * Holds six string fields that describe a client's request context and serializes them in the JCE
 * tagged format. writeTo emits the fields under tags 0 to 5, and readFrom reads them back under
 * the same tags. display and displaySimple render the same fields into a StringBuilder. Tags 0 and
 * 1 (guid, businessName) are always written and are required on read. Tags 2 to 5 are optional:
 * they are skipped when null and read with the required flag false. The tag numbers in writeTo and
 * readFrom have to agree, or values land in the wrong fields. RecognizedReq nests this struct
 * under its tag 0.
 */
package dravebex;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DravebexHeader extends JceStruct implements Cloneable
{
    /**
     * Every field starts as an empty string rather than null, so a default instance writes all six
     * tags and has non-null guid and businessName.
     */
    public DravebexHeader()
    {
        this.guid = "";

        this.businessName = "";

        this.qua = "";

        this.imei = "";

        this.lc = "";

        this.mac = "";

    }
    /**
     * Values are stored as given, so passing null for qua, imei, lc or mac makes writeTo leave out
     * that field's tag.
     */
    public DravebexHeader(final String guid, final String businessName, final String qua, final String imei, final String lc, final String mac)
    {
        this.guid = guid;

        this.businessName = businessName;

        this.qua = qua;

        this.imei = imei;

        this.lc = lc;

        this.mac = mac;

    }
    /**
     * className and fullClassName both return the same package-qualified name.
     */
    public String className()
    {
        return "dravebex.DravebexHeader";
    }
    public String fullClassName()
    {
        return "dravebex.DravebexHeader";
    }
    public String getGuid()
    {
        return guid;
    }
    public void setGuid(final String guid)
    {
        this.guid = guid;
    }
    public String getBusinessName()
    {
        return businessName;
    }
    public void setBusinessName(final String businessName)
    {
        this.businessName = businessName;
    }
    public String getQua()
    {
        return qua;
    }
    public void setQua(final String qua)
    {
        this.qua = qua;
    }
    public String getImei()
    {
        return imei;
    }
    public void setImei(final String imei)
    {
        this.imei = imei;
    }
    public String getLc()
    {
        return lc;
    }
    public void setLc(final String lc)
    {
        this.lc = lc;
    }
    public String getMac()
    {
        return mac;
    }
    public void setMac(final String mac)
    {
        this.mac = mac;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;

        final DravebexHeader r = (DravebexHeader) other;

        // Two headers compare equal only when all six fields match pairwise under JceUtil.equals.
        return JceUtil.equals(this.guid, r.guid) && JceUtil.equals(this.businessName, r.businessName) && JceUtil.equals(this.qua, r.qua) && JceUtil.equals(this.imei, r.imei) && JceUtil.equals(this.lc, r.lc) && JceUtil.equals(this.mac, r.mac);
    }
    @Override
    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }
    @Override
    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch (final CloneNotSupportedException ex)
        {
            assert false; // impossible
        }
        return o;
    }
    @Override
    public void writeTo(final JceOutputStream _os)
    {
        // guid and businessName are written with no null check because readFrom requires tags 0
        // and 1; the checks that follow keep null optional fields out of the stream.
        _os.write(this.guid, 0);
        _os.write(this.businessName, 1);
        if (this.qua != null)
        {
            _os.write(this.qua, 2);
        }
        if (this.imei != null)
        {
            _os.write(this.imei, 3);
        }
        if (this.lc != null)
        {
            _os.write(this.lc, 4);
        }
        if (this.mac != null)
        {
            _os.write(this.mac, 5);
        }
    }

    @Override
    public void display(final StringBuilder _os, final int _level)
    {
        // Each field is written with its name as a label, in tag order.
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.guid, "guid");
        _ds.display(this.businessName, "businessName");
        _ds.display(this.qua, "qua");
        _ds.display(this.imei, "imei");
        _ds.display(this.lc, "lc");
        _ds.display(this.mac, "mac");
    }
    @Override
    public void displaySimple(final StringBuilder _os, final int _level)
    {
        // The boolean passed with each value is true for every field except mac, the last one, so
        // only the final value gets false.
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.guid, true);
        _ds.displaySimple(this.businessName, true);
        _ds.displaySimple(this.qua, true);
        _ds.displaySimple(this.imei, true);
        _ds.displaySimple(this.lc, true);
        _ds.displaySimple(this.mac, false);
    }
    @Override
    public void readFrom(final JceInputStream _is)
    {
        // Tags 0 and 1 are read as required; tags 2 to 5 pass false, so a stream written from null
        // optional fields can still be read.
        this.guid = _is.readString(0, true);
        this.businessName = _is.readString(1, true);
        this.qua = _is.readString(2, false);
        this.imei = _is.readString(3, false);
        this.lc = _is.readString(4, false);
        this.mac = _is.readString(5, false);
    }
    /**
     * Fields are public, and writeTo and readFrom use them directly; the getters and setters give
     * the same access.
     */
    public String guid;
    public String businessName;
    public String qua;
    public String imei;
    public String lc;
    public String mac;
} // end of class DravebexHeader
