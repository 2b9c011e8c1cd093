/*
 * Context for executeUpdate whose Integer result is the single row count the server reports. The
 * result stays null until setAffectedRows runs, which records the full count array on the
 * statement and keeps only its first element here. The hooks dispatch to StatementCHandler; encode
 * and decode are empty.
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
 * 执行executeUpdate时，创建此上下文，用于解析报文的拦截器链中存储解析报文的结果。
 * 
 */
public class ExecuteUpdateContext extends AbstractExecuteContext<Integer>
{
    public ExecuteUpdateContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment)
    {
        super(gaussDriver, gaussConnection, statment);
    }
    
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        return ((StatementCHandler) channelHandler).preExecute(this);
    }
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
        ((StatementCHandler) channelHandler).postExecute(this);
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
        return ExecuteType.EXECUTE_UPDATE.getNo();
    }
    
    @Override
    public void setAffectedRows(int[] updateCount)
    {
        statement.setAffectedRows(updateCount);
        // For counts {3} the result becomes 3; extra entries are ignored, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        this.result = updateCount[0];
    }
    
}
