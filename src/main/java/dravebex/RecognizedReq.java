/*
 * Request that nests a DravebexHeader under tag 0 and a productId string under tag 1. Both are
 * written with no null check and both are required on read. readFrom decodes the nested header by
 * giving JceInputStream.read the static cache_header as a prototype and casting the result back.
 * display and displaySimple pass the header into the displayer along with productId.
 */
package dravebex;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RecognizedReq extends JceStruct implements Cloneable
{
    /**
     * header starts as null, unlike productId, so a default instance has no header until setHeader
     * or readFrom supplies one.
     */
    public RecognizedReq()
    {
        this.header = null;

        this.productId = "";

    }
    public RecognizedReq(final DravebexHeader header, final String productId)
    {
        this.header = header;

        this.productId = productId;

    }
    public String className()
    {
        return "dravebex.RecognizedReq";
    }
    public String fullClassName()
    {
        return "dravebex.RecognizedReq";
    }
    public DravebexHeader getHeader()
    {
        return header;
    }
    public void setHeader(final DravebexHeader header)
    {
        this.header = header;
    }
    public String getProductId()
    {
        return productId;
    }
    public void setProductId(final String productId)
    {
        this.productId = productId;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;

        final RecognizedReq r = (RecognizedReq) other;

        // The header is compared through JceUtil.equals, which brings in DravebexHeader's
        // field-by-field equality.
        return JceUtil.equals(this.header, r.header) && JceUtil.equals(this.productId, r.productId);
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
            // The copy is shallow, so the clone shares the same DravebexHeader instance.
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
        // Both tags are written every time because readFrom requires both.
        _os.write(this.header, 0);
        _os.write(this.productId, 1);
    }

    @Override
    public void display(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.header, "header");
        _ds.display(this.productId, "productId");
    }
    @Override
    public void displaySimple(final StringBuilder _os, final int _level)
    {
        final JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.header, true);
        _ds.displaySimple(this.productId, false);
    }
    @Override
    public void readFrom(final JceInputStream _is)
    {
        // cache_header tells read which struct type to decode for tag 0, and the returned object
        // is cast to DravebexHeader.
        this.header = (DravebexHeader) _is.read(cache_header, 0, true);
        this.productId = _is.readString(1, true);
    }
    public DravebexHeader header;
    public String productId;

    /**
     * Static prototype shared across all RecognizedReq instances and used by readFrom to select
     * the nested struct type.
     */
    static DravebexHeader cache_header = new DravebexHeader();
} // end of class RecognizedReq
