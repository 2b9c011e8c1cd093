/*
 * Context for executeQuery whose result is the result set supplied by the caller rather than one
 * built here. The constructor takes the statement from that result set, and incoming rows are kept
 * on the context and also pushed into the result set. The pre and post hooks pass the context to
 * StatementCHandler; encode and decode are empty.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.statement.StatementCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * 执行statement的executeQuery用到的上下文。
 * 
 */
public class ExecuteQueryContext extends AbstractExecuteContext<GaussResultSet>
{
    public ExecuteQueryContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussResultSet gaussResultSet)
        throws SQLException
    {
        // getStatement can throw SQLException, which is why the constructor declares it; the cast
        // requires the result set's statement to be a GaussStatement.
        super(gaussDriver, gaussConnection, (GaussStatement) gaussResultSet.getStatement());
        this.result = gaussResultSet;
    }
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
        ((StatementCHandler) channelHandler).postExecute(this);
    }
    
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
        return ((StatementCHandler) channelHandler).preExecute(this);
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
    public void setRowsData(RowsData rowsData)
    {
        // The rows are stored here and also handed to the result set, so the caller's object
        // receives them without reading this context.
        this.rowsData = rowsData;
        result.setRowsData(rowsData);
    }
    
    @Override
    public int getExecuteType()
    {
        return ExecuteType.EXECUTE_QUERY.getNo();
    }
    
}
