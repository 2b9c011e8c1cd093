/*
 * Context for a plain execute call, whose Boolean result follows the JDBC rule: true when a result
 * set was produced. It starts false. setRowsData stores the rows and then sets it to true, while
 * setAffectedRows stores only an update count and leaves it false. The pre and post hooks dispatch
 * to StatementCHandler, and encode and decode are empty.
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
 * 执行普通execute报文的上下文。
 * 
 */
public class ExecuteContext extends AbstractExecuteContext<Boolean>
{
    
    public ExecuteContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment)
    {
        super(gaussDriver, gaussConnection, statment);
        this.result = false;
    }
    
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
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
    public void setRowsData(RowsData rowsData)
    {
        super.setRowsData(rowsData);
        this.result = true;
    }
    
    @Override
    public int getExecuteType()
    {
        return ExecuteType.EXECUTE.getNo();
    }
    
    @Override
    public void setAffectedRows(int[] updateCount)
    {
        statement.setAffectedRows(updateCount);
        // Only the first count is kept as the update count, so for {5} it becomes 5; an empty
        // array makes this line throw ArrayIndexOutOfBoundsException.
        this.setUpdateCount(updateCount[0]);
    }
    
}
