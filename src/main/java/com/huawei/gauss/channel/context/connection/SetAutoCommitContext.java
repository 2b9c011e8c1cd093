/*
 * Carries a requested auto-commit setting through the connection handlers, with no result value.
 * Both process methods cast the handler to ConnectionCHandler and call its overload for this
 * context type.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

public class SetAutoCommitContext extends DefaultCHandlerContext<Void>
{
    private boolean isAutoCommit;
    
    public SetAutoCommitContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statement)
    {
        super(gaussDriver, gaussConnection, statement);
    }

    @Override
    public ProcessState preProcess(ChannelHandler handler) throws SQLException
    {
        return ((ConnectionCHandler)handler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException
    {
        ((ConnectionCHandler)handler).postExecute(this);
    }

    /**
     * Reports the requested flag instead of the statement's current state, as 1 or 0. It is false,
     * and so 0, until setAutoCommit is called.
     */
    @Override
    public int isAutoCommit()
    {
        return this.isAutoCommit?AUTO_COMMIT_ON:AUTO_COMMIT_OFF;
    }

    public void setAutoCommit(boolean isAutoCommit)
    {
        this.isAutoCommit = isAutoCommit;
    }
    
}
