/*
 * Carries an integer code and a message string as a two-field JCE struct, with code under tag 0
 * and message under tag 1. code is always written and is required on read. message is optional: it
 * is skipped when null and read with the required flag false. RecognizedResp nests this struct
 * under its own tag 0.
 */
package dravebex;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DravebexResult extends JceStruct implements Cloneable
{
    /**
     * Defaults of 0 and an empty string mean a fresh instance writes both tags.
     */
    public DravebexResult()
    {
        this.code = 0;

        this.message = "";

    }
    public DravebexResult(final int code, final String message)
    {
        this.code = code;

        this.message = message;

    }
    public String className()
    {
        return "dravebex.DravebexResult";
    }
    public String fullClassName()
    {
        return "dravebex.DravebexResult";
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

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;

        final DravebexResult r = (DravebexResult) other;

        // Results are equal only when both code and message match under JceUtil.equals.
        return JceUtil.equals(this.code, r.code) && JceUtil.equals(this.message, r.message);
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
        // code is a primitive, so it is always written; message is written only when non-null,
        // which matches the optional tag 1 in readFrom.
        _os.write(this.code, 0);
        if (this.message != null)
        {
            _os.write(this.message, 1);
        }
    }

    @Override
    public void display(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.code, "code");
        _ds.display(this.message, "message");
    }
    @Override
    public void displaySimple(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        // code gets the flag true and message gets false as the last field.
        _ds.displaySimple(this.code, true);
        _ds.displaySimple(this.message, false);
    }
    @Override
    public void readFrom(final JceInputStream _is)
    {
        // The current code value is passed so the int overload of read is chosen; with required
        // set, tag 0 must be in the stream.
        this.code = _is.read(this.code, 0, true);
        this.message = _is.readString(1, false);
    }
    public int code;
    public String message;
} // end of class DravebexResult
