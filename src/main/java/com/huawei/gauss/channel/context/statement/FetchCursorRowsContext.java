/*
 * Context for fetching the next rows of a cursor result set from the server. It keeps the cursor
 * result set it was built for, which a handler can read through getCursorResultSetImpl. Only the
 * pre step is dispatched, to IResultSetCHandler; postProcess, encode and decode do nothing. The
 * RowsData result is not set in this class, and the execute type is UNKNOWN, as in the batch and
 * fetch-more contexts.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.resultset.IResultSetCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.GaussCursorResultSetImpl;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/*
 * 向后台服务发送 fetch 命令，让后台输出指定行数 row 信息，供 JDBC 客户端输出。
 * 
 */
public class FetchCursorRowsContext extends AbstractExecuteContext<RowsData>
{
    /**
     * Assigned once in the constructor and never reassigned in this class; it is null if the
     * caller passes null.
     */
    private GaussCursorResultSetImpl cursorResultSetImpl = null;
    
    public FetchCursorRowsContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment,
        GaussCursorResultSetImpl cursorResultSetImpl)
    {
        super(gaussDriver, gaussConnection, statment);
        this.cursorResultSetImpl = cursorResultSetImpl;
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
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
        return ((IResultSetCHandler) channelHandler).preExecute(this);
    }
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
        // 此类用于上下文在管道处理结束后的数据传递。
    }
    
    public GaussCursorResultSetImpl getCursorResultSetImpl()
    {
        return cursorResultSetImpl;
    }
}
