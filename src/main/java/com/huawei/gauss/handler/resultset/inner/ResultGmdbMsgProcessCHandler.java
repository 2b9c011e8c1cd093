/*
 * Routes result-set fetch requests through the GMDB message helper taken from the connection. For
 * fetching more rows, LOB data and cursor rows, preExecute builds a request and response pair from
 * the same connection and context, then returns whatever state the helper's doExecute reports.
 * Closing a result set builds no message and reports CONTINUE. The helper is captured once at
 * construction and used by every later call on this handler.
 */
package com.huawei.gauss.handler.resultset.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.CloseResultContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.channel.context.statement.FetchMoreRowsContext;
import com.huawei.gauss.handler.inner.GmdbMessageProcessHelper;
import com.huawei.gauss.handler.resultset.DefaultResultSetCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchCursorRowsRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchCursorRowsResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchLobDataRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchLobDataResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchMoreRowsRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.FetchMoreRowsResponse;

import java.sql.SQLException;

public class ResultGmdbMsgProcessCHandler extends DefaultResultSetCHandler {
    /**
     * Read once from the constructor's connection, not from each call's context, so all fetches
     * through this handler use that one helper.
     */
    private final GmdbMessageProcessHelper gmdbMessageProcessHelper;

    public ResultGmdbMsgProcessCHandler(GaussConnection gaussConnection) {
        super();
        // A null connection fails here with a NullPointerException, before any handler exists.
        this.gmdbMessageProcessHelper = gaussConnection.getGmdbMessageProcessHelper();
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchMoreRowsContext moreRowsContext) throws SQLException {
        GaussConnection gaussConnection = moreRowsContext.getGaussConnection();
        // Both messages are built from the context's connection, which may differ from the
        // connection whose helper sends them.
        FetchMoreRowsRequest request = new FetchMoreRowsRequest(gaussConnection, moreRowsContext);
        FetchMoreRowsResponse response = new FetchMoreRowsResponse(gaussConnection, moreRowsContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseResultContext closeResultContext) throws SQLException {
        // No GMDB message is built for close, so the state is CONTINUE regardless of the context.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchLobDataContext fetchLobDataContext) throws SQLException {
        GaussConnection gaussConnection = fetchLobDataContext.getGaussConnection();
        FetchLobDataRequest request = new FetchLobDataRequest(gaussConnection, fetchLobDataContext);
        FetchLobDataResponse response = new FetchLobDataResponse(gaussConnection, fetchLobDataContext);
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException {
        GaussConnection gaussConnection = fetchCursorRowsContext.getGaussConnection();
        FetchCursorRowsRequest request = new FetchCursorRowsRequest(gaussConnection, fetchCursorRowsContext);
        FetchCursorRowsResponse response = new FetchCursorRowsResponse(gaussConnection, fetchCursorRowsContext);
        // The helper's state is passed back unchanged, as in the other fetch methods.
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

}
