package com.huawei.gauss.jdbc.inner;

/**
 * parameter define.
 *
 */
public class GaussParamDef
{
    /**
     * Null until setName is called; the constructor never sets a name.
     */
    String paramName;

    private int paramLen;

    private int paramOffset;

    /**
     * Constructor of GaussParamDef.
     *
     * @param sql sql.
     * @param paramOffset int.
     * @param paramLen int.
     */
    public GaussParamDef(String sql, int paramOffset, int paramLen)
    {
        // Offset and length are kept as given, with no range check; a negative or too large value
        // is stored unchanged.
        this.paramOffset = paramOffset;
        this.paramLen = paramLen;
        this.paramName = null;
    }

    /**
     * Getter of paramOffset.
     *
     * @return parameter offset.
     */
    public int getOffset()
    {
        return paramOffset;
    }

    public void setOffset(int offset)
    {
        this.paramOffset = offset;
    }

    public int getLen()
    {
        return paramLen;
    }

    public void setLen(int len)
    {
        this.paramLen = len;
    }

    /**
     * Getter of paramName.
     *
     * @return parameter name.
     */
    public String getName()
    {
        return paramName;
    }

    public void setName(String name)
    {
        this.paramName = name;
    }
}
