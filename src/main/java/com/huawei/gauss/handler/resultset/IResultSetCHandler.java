package com.huawei.gauss.handler.resultset;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.CloseResultContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.channel.context.statement.FetchMoreRowsContext;
import com.huawei.gauss.handler.ChannelHandler;

import java.sql.SQLException;

/**
 * 结果集Handler<br>
 */
public interface IResultSetCHandler extends ChannelHandler {
    /**
     * preExecute
     *
     * @param moreRowsContext moreRowsContext
     * @return process result flag
     * @throws SQLException exception
     */
    CHandlerContext.ProcessState preExecute(FetchMoreRowsContext moreRowsContext) throws SQLException;

    /**
     * postExecute
     *
     * @param moreRowsContext moreRowsContext
     * @throws SQLException exception
     */
    void postExecute(FetchMoreRowsContext moreRowsContext) throws SQLException;

    /**
     * preExecute
     *
     * @param closeResultContext closeResultContext
     * @return process result flag
     * @throws SQLException exception
     */
    CHandlerContext.ProcessState preExecute(CloseResultContext closeResultContext) throws SQLException;

    /**
     * postExecute
     *
     * @param closeResultContext closeResultContext
     * @throws SQLException exception
     */
    void postExecute(CloseResultContext closeResultContext) throws SQLException;

    /**
     * preExecute
     *
     * @param fetchLobDataContext fetchLobDataContext
     * @return process result flag
     * @throws SQLException exception
     */
    CHandlerContext.ProcessState preExecute(FetchLobDataContext fetchLobDataContext) throws SQLException;

    /**
     * postExecute
     *
     * @param fetchLobDataContext fetchLobDataContext
     * @throws SQLException exception
     */
    void postExecute(FetchLobDataContext fetchLobDataContext) throws SQLException;

    /**
     * preExecute
     *
     * @param fetchCursorRowsContext fetchCursorRowsContext
     * @return process result flag
     * @throws SQLException exception
     */
    CHandlerContext.ProcessState preExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException;

    /**
     * postExecute
     *
     * @param fetchCursorRowsContext fetchCursorRowsContext
     * @throws SQLException exception
     */
    void postExecute(FetchCursorRowsContext fetchCursorRowsContext) throws SQLException;
}
