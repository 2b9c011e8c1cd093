/*
 * Context for fetching further rows of an executeQuery result that did not arrive in one reply.
 * The caller's RowsData becomes both the result and the stored rows, so both fields refer to the
 * object the caller already holds. Only preProcess does work, handing the context to
 * IResultSetCHandler; postProcess, encode and decode are empty.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.resultset.IResultSetCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * executeQuery的结果过多时，Fetch更多的数据时用的上下文。
 * 
 */
public class FetchMoreRowsContext extends AbstractExecuteContext<RowsData>
{
    public FetchMoreRowsContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment,
        RowsData rowsData)
    {
        super(gaussDriver, gaussConnection, statment);
        this.result = rowsData;
        this.rowsData = rowsData;
    }
    
    @Override
    public void encode(ByteBuffer data)
    {
    // 此类用于上下文在管道处理结束后的数据传递。
    }
    
    @Override
    public void decode(ByteBuffer data)
    {
    // 此类用于上下文在管道处理结束后的数据传递。
    }
    
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
        return ((IResultSetCHandler) channelHandler).preExecute(this);
    }
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
    // 此类用于上下文在管道处理结束后的数据传递。
    }
    
    /**
     * Ignoring replacement keeps result and rowsData pointing at the caller's object, so no other
     * RowsData instance can take their place.
     */
    @Override
    public void setRowsData(RowsData rowsData)
    {
    // 什么都不做
    }
    
    @Override
    public int getExecuteType()
    {
        return ExecuteType.UNKNOWN.getNo();
    }
    
}
