package com.huawei.gauss.channel.context.statement;

/**
 * Holds the interval JDBC type codes, which java.sql.Types does not define.
 */
public class DataType
{
    /**
     * JDBC数据类型,interval year to month.
     */
    public final static int INTERVALYM = -103;
    
    /**
     * JDBC数据类型,interval day to second
     */
    public final static int INTERVALDS = -104;
    
    private DataType()
    {
        
    }

}
