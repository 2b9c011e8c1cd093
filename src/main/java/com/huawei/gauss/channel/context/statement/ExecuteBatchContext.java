/*
 * Holds the outcome of executeBatch as an array of update counts. The handler chain calls
 * preProcess and postProcess, which hand this context to StatementCHandler, and setAffectedRows,
 * which records the counts on the statement and keeps the same array as this context's result.
 * encode and decode do nothing, since the context only carries data after the chain ends.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.statement.StatementCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * 执行executeBatch时，创建此上下文，用于存储执行结果。
 * 
 * 
 */
public class ExecuteBatchContext extends AbstractExecuteContext<int[]>
{
    
    public ExecuteBatchContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment)
    {
        super(gaussDriver, gaussConnection, statment);
        // Starting with an empty array means a batch that never reports counts yields a
        // zero-length result, not null.
        this.result = new int[0];
    }
    
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
        ((StatementCHandler) channelHandler).postExecute(this);
    }

    
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
       return  ((StatementCHandler) channelHandler).preExecute(this);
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
    public int getExecuteType()
    {
        return ExecuteType.UNKNOWN.getNo();
    }

    
    @Override
    public void setAffectedRows(int[] updateCount)
    {
        statement.setAffectedRows(updateCount);
        this.result = updateCount;
    }

}
