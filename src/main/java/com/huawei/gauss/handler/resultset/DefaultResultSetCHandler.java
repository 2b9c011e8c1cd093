/*
 * Pass-through base for result-set handlers: every preExecute returns CONTINUE without doing any
 * work, and every postExecute and the exception hook do nothing. Subclasses override only the
 * steps they need and inherit this behaviour for the rest. The protected constructor means
 * instances come from subclasses or from code in this package.
 */
package com.huawei.gauss.handler.resultset;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.CloseResultContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.channel.context.statement.FetchMoreRowsContext;

import java.sql.SQLException;

/**
 * resultSet默认的pipe
 */
public class DefaultResultSetCHandler implements IResultSetCHandler {
    /**
     * 构造函数
     */
    protected DefaultResultSetCHandler() {
    }

    @Override
    public String getCHandlerName() {
        // Fixed name returned for this class and for any subclass that does not override it.
        return "DefaultResultSetCHandler";
    }

    /**
     * Does nothing, so a subclass that does not override it adds no handling of its own when an
     * exception is reported.
     */
    @Override
    public void catchExeption(CHandlerContext<?> chandlerContext) throws SQLException {

    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchMoreRowsContext moreRowsContext) throws SQLException {
        // Sends no message and leaves the context unchanged; the same holds for the other
        // preExecute methods below.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(FetchMoreRowsContext moreRowsContext) throws SQLException {

    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseResultContext closeResultContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(CloseResultContext closeResultContext) throws SQLException {

    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchLobDataContext fetchLobDataContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(FetchLobDataContext fetchLobDataContext) throws SQLException {

    }

    @Override
    public CHandlerContext.ProcessState preExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException {

    }
}
