/*
 * Response that nests a DravebexResult under tag 0, together with a guid string under tag 1 and a
 * long currentTime under tag 2. writeTo emits all three with no null checks. readFrom requires
 * result and guid, but currentTime is optional and keeps its current value when absent. The nested
 * result is decoded through the static cache_result prototype.
 */
package dravebex;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RecognizedResp extends JceStruct implements Cloneable
{
    /**
     * result starts as null, while guid is empty and currentTime is 0.
     */
    public RecognizedResp()
    {
        this.result = null;

        this.guid = "";

        this.currentTime = 0L;

    }
    public RecognizedResp(final DravebexResult result, final String guid, final long currentTime)
    {
        this.result = result;

        this.guid = guid;

        this.currentTime = currentTime;

    }
    public String className()
    {
        return "dravebex.RecognizedResp";
    }
    public String fullClassName()
    {
        return "dravebex.RecognizedResp";
    }
    public DravebexResult getResult()
    {
        return result;
    }
    public void setResult(final DravebexResult result)
    {
        this.result = result;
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

        final RecognizedResp r = (RecognizedResp) other;

        // Equality covers the nested result through JceUtil.equals, and also guid and currentTime.
        return JceUtil.equals(this.result, r.result) && JceUtil.equals(this.guid, r.guid) && JceUtil.equals(this.currentTime, r.currentTime);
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
            // The copy is shallow, so the clone and the original share one DravebexResult, and
            // changing its code or message shows in both.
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
        // All three fields are written every time; tags 0 and 1 must be present for readFrom to
        // succeed.
        _os.write(this.result, 0);
        _os.write(this.guid, 1);
        _os.write(this.currentTime, 2);
    }

    @Override
    public void display(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.result, "result");
        _ds.display(this.guid, "guid");
        _ds.display(this.currentTime, "currentTime");
    }
    @Override
    public void displaySimple(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.result, true);
        _ds.displaySimple(this.guid, true);
        _ds.displaySimple(this.currentTime, false);
    }
    @Override
    public void readFrom(final JceInputStream _is)
    {
        // cache_result tells read which struct type to decode for tag 0, and the result is cast
        // back to DravebexResult.
        this.result = (DravebexResult) _is.read(cache_result, 0, true);
        this.guid = _is.readString(1, true);
        // When tag 2 is missing, currentTime keeps the value passed in, which is 0 on a fresh
        // instance.
        this.currentTime = _is.read(this.currentTime, 2, false);
    }
    public DravebexResult result;
    public String guid;
    public long currentTime;

    /**
     * Shared static prototype that readFrom uses to select the nested struct type.
     */
    static DravebexResult cache_result = new DravebexResult();
} // end of class RecognizedResp
