/*
 * Closes a prepared statement by reusing the generic statement-close context while sending both
 * processing phases to the prepared-statement handler. preProcess returns the state from the
 * handler's preExecute, and postProcess then runs postExecute on the same context.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

public class PrepareStmtCloseContext extends CloseStmtContext{

    public PrepareStmtCloseContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussPrepareStatement statement) {
        super(gaussDriver, gaussConnection, statement);
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        // The handler must be a PrepareStmtCHandler; any other ChannelHandler fails here with
        // ClassCastException before anything is sent.
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        return prepareStmtCHandler.preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        prepareStmtCHandler.postExecute(this);
    }
}
