/*
 * Sends result-set traffic to the server for three operations: fetching more rows, fetching LOB
 * data and fetching cursor rows. Each operation builds a request/response pair on the connection
 * read from its context and sends the pair through the helper taken from the constructor's
 * connection. Closing a result and all post steps are inherited unchanged from the pass-through
 * base.
 */
package com.huawei.gauss.handler.resultset.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.channel.context.statement.FetchMoreRowsContext;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.handler.resultset.DefaultResultSetCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.message.FetchCursorRowsRequest;
import com.huawei.gauss.jdbc.inner.message.FetchCursorRowsResponse;
import com.huawei.gauss.jdbc.inner.message.FetchLobDataRequest;
import com.huawei.gauss.jdbc.inner.message.FetchLobDataResponse;
import com.huawei.gauss.jdbc.inner.message.FetchMoreRowsRequest;
import com.huawei.gauss.jdbc.inner.message.FetchMoreRowsResponse;

import java.sql.SQLException;

/**
 * resultSet报文处理的pipe
 */
public class ResultMsgProcessCHandler extends DefaultResultSetCHandler {
    /**
     * Taken from the connection given to the constructor and used for all three fetches, even
     * though each request is built on the connection its context returns.
     */
    private final MessageProcessHelper messageProcessHelper;

    /**
     * 构造函数
     *
     * @param gaussConnection GaussConnection
     */
    public ResultMsgProcessCHandler(GaussConnection gaussConnection) {
        // The superclass constructor takes no arguments, so only the helper is kept and the
        // connection itself is not stored.
        this.messageProcessHelper = gaussConnection.getMessageProcessHelper();
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchMoreRowsContext moreRowsContext) throws SQLException {
        // The connection comes from the context, not from the constructor, so rows are requested
        // on the connection the context belongs to.
        GaussConnection gaussConnection = moreRowsContext.getGaussConnection();
        FetchMoreRowsRequest request = new FetchMoreRowsRequest(gaussConnection, moreRowsContext);
        FetchMoreRowsResponse response = new FetchMoreRowsResponse(gaussConnection, moreRowsContext);
        // Returns the helper's state unchanged, so this handler adds no logic of its own after the
        // reply.
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchLobDataContext fetchLobDataContext) throws SQLException {
        // Same pattern as the row fetch: the request and response share the context so the
        // response can store the LOB data it receives.
        GaussConnection gaussConnection = fetchLobDataContext.getGaussConnection();
        FetchLobDataRequest request = new FetchLobDataRequest(gaussConnection, fetchLobDataContext);
        FetchLobDataResponse response = new FetchLobDataResponse(gaussConnection, fetchLobDataContext);
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException {
        GaussConnection gaussConnection = fetchCursorRowsContext.getGaussConnection();
        // Cursor rows use their own request and response types but follow the same build-and-send
        // steps as the other two fetches.
        FetchCursorRowsRequest request = new FetchCursorRowsRequest(gaussConnection, fetchCursorRowsContext);
        FetchCursorRowsResponse response = new FetchCursorRowsResponse(gaussConnection, fetchCursorRowsContext);
        return messageProcessHelper.doExecute(request, response);
    }
}
