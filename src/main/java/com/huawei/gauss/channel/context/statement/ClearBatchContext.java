/*
 * Carries a request to empty a statement's batch through a channel handler. It has no data of its
 * own, so preProcess and postProcess only cast the handler to StatementCHandler and pass this
 * context to the overloads for its type.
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
 * 清空batch的SQL上下文
 * 
 */
public class ClearBatchContext extends DefaultCHandlerContext<Void> {
    /**
     * @param gaussDriver param
     * @param gaussConnection param
     * @param statement param
     */
    public ClearBatchContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
            GaussStatement statement) {
        super(gaussDriver, gaussConnection, statement);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException {
        ((StatementCHandler) handler).postExecute(this);
    }

    /**
     * No field is sent, so the context's type alone selects the handler overload that runs; a
     * handler that is not a StatementCHandler throws ClassCastException.
     */
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler handler) throws SQLException {
        return ((StatementCHandler) handler).preExecute(this);
    }
}
