/*
 * Response struct with an int code, a message, a guid and a long currentTime under tags 0 to 3.
 * Only message is optional on both sides: it is skipped when null and read with the required flag
 * false. guid has no null check in writeTo and is required in readFrom. currentTime is always
 * written but is read as optional, keeping its current value when tag 3 is missing. display and
 * displaySimple print the four fields in tag order.
 */
package dravebex;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PickGuidResp extends JceStruct implements Cloneable
{
    /**
     * Defaults give code 0, empty message and guid, and currentTime 0.
     */
    public PickGuidResp()
    {
        this.code = 0;

        this.message = "";

        this.guid = "";

        this.currentTime = 0L;

    }
    public PickGuidResp(final int code, final String message, final String guid, final long currentTime)
    {
        this.code = code;

        this.message = message;

        this.guid = guid;

        this.currentTime = currentTime;

    }
    public String className()
    {
        return "dravebex.PickGuidResp";
    }
    public String fullClassName()
    {
        return "dravebex.PickGuidResp";
    }
    public int getCode()
    {
        return code;
    }
    public void setCode(final int code)
    {
        this.code = code;
    }
    public String getMessage()
    {
        return message;
    }
    public void setMessage(final String message)
    {
        this.message = message;
    }
    public String getGuid()
    {
        return guid;
    }
    public void setGuid(final String guid)
    {
        this.guid = guid;
    }
    public long getCurrentTime()
    {
        return currentTime;
    }
    public void setCurrentTime(final long currentTime)
    {
        this.currentTime = currentTime;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;

        final PickGuidResp r = (PickGuidResp) other;

        // Equality compares all four fields, including currentTime, under JceUtil.equals.
        return JceUtil.equals(this.code, r.code) && JceUtil.equals(this.message, r.message) && JceUtil.equals(this.guid, r.guid) && JceUtil.equals(this.currentTime, r.currentTime);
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
        // code, guid and currentTime are written unconditionally; message is skipped when null,
        // matching its optional read.
        _os.write(this.code, 0);
        if (this.message != null)
        {
            _os.write(this.message, 1);
        }
        _os.write(this.guid, 2);
        _os.write(this.currentTime, 3);
    }

    @Override
    public void display(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.code, "code");
        _ds.display(this.message, "message");
        _ds.display(this.guid, "guid");
        _ds.display(this.currentTime, "currentTime");
    }
    @Override
    public void displaySimple(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Only currentTime, the last field, gets the flag false.
        _ds.displaySimple(this.code, true);
        _ds.displaySimple(this.message, true);
        _ds.displaySimple(this.guid, true);
        _ds.displaySimple(this.currentTime, false);
    }
    @Override
    public void readFrom(final JceInputStream _is)
    {
        this.code = _is.read(this.code, 0, true);
        this.message = _is.readString(1, false);
        // guid is required here, so reading a stream that lacks tag 2 into this struct fails.
        this.guid = _is.readString(2, true);
        // currentTime is passed as both the type template and the fallback: if tag 3 is absent,
        // the field keeps its current value, which is 0 on a fresh instance.
        this.currentTime = _is.read(this.currentTime, 3, false);
    }
    public int code;
    public String message;
    public String guid;
    public long currentTime;
} // end of class PickGuidResp
