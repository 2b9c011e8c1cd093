/*
 * Carries a request to close a result set through a channel handler. It holds no data: preProcess
 * passes it to an IResultSetCHandler, and postProcess does nothing, so the handler's preExecute is
 * the only step that acts on it.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.resultset.IResultSetCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * 向服务器请求关闭结果集
 * 
 */
public class CloseResultContext extends DefaultCHandlerContext<Void> {

    /**
     * @param gaussDriver param
     * @param gaussConnection param
     * @param statement param
     */
    public CloseResultContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
            GaussStatement statement) {
        super(gaussDriver, gaussConnection, statement);
    }

    /**
     * The cast is to IResultSetCHandler, not StatementCHandler, so this context must be run with a
     * result-set handler or a ClassCastException follows.
     */
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler handler) throws SQLException {
        return ((IResultSetCHandler) handler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException {
    }

}
