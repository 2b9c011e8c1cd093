/*
 * Carries a LOB read request to the result set handlers, with no result value. The statement comes
 * from the LOB itself.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.resultset.IResultSetCHandler;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class FetchLobDataContext extends AbstractExecuteContext<Void>
{
    final AbstractGaussLob lob;
    
    public FetchLobDataContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, AbstractGaussLob gaussLob)
    {
        super(gaussDriver, gaussConnection, gaussLob.getStatement());
        lob = gaussLob;
    }

    /**
     * Writes nothing into the buffer.
     */
    @Override
    public void encode(ByteBuffer buffer)
    {
        
    }

    /**
     * Reads nothing from the buffer.
     */
    @Override
    public void decode(ByteBuffer buffer)
    {
        
    }

    /**
     * Only the pre-step reaches a handler, cast to IResultSetCHandler; postProcess does nothing.
     */
    @Override
    public ProcessState preProcess(ChannelHandler handler) throws SQLException
    {
        return ((IResultSetCHandler)handler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException
    {
        
    }

    /**
     * Reports the number of ExecuteType.UNKNOWN, since a LOB fetch has no execute type of its own.
     */
    @Override
    public int getExecuteType()
    {
        return ExecuteType.UNKNOWN.getNo();
    }
    
    public AbstractGaussLob getGaussLob()
    {
        return lob;
    }
    
    
}
