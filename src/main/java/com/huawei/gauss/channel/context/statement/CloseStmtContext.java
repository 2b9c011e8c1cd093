/*
 * Carries a statement's close through the handler chain so that actions tied to closing can run;
 * it holds no result (Void). Each hook casts the handler to StatementCHandler and passes this
 * context to it, preExecute before the step and postExecute after.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.statement.StatementCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * 关闭statement上下文，该类只用来触发关闭Statement后触发的动作。
 * 
 */
public class CloseStmtContext extends DefaultCHandlerContext<Void>
{
    public CloseStmtContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statment)
    {
        super(gaussDriver, gaussConnection, statment);
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException
    {
        // A handler that is not a StatementCHandler makes this cast throw ClassCastException; the
        // returned state goes back to the chain's caller.
        return ((StatementCHandler) channelHandler).preExecute(this);
    }
    
    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException
    {
        ((StatementCHandler) channelHandler).postExecute(this);
    }

}
