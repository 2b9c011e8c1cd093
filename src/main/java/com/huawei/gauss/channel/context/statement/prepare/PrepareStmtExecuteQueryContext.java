/*
 * Context for PreparedStatement.executeQuery(), built from the GaussResultSet that will receive
 * the rows rather than from the statement directly. The prepared statement is taken from that
 * result set. setRowsData hands each arriving row set both to this context and to that result set.
 * Parameter binding and network transfer happen in PrepareStmtCHandler through preProcess and
 * postProcess.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.ExecuteType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * <desc>
 * PreparedStatement 执行 列出（根据协议顺序）
 * </desc>
 */
public class PrepareStmtExecuteQueryContext extends AbstractPrepareExecuteContext<GaussResultSet> {

    /**
     * 构造函数
     *
     * @param gaussDriver
     * @param gaussConnection
     * @param gaussResultSet
     */
    public PrepareStmtExecuteQueryContext(IGaussDriver gaussDriver,
                                          GaussConnection gaussConnection, GaussResultSet gaussResultSet) throws SQLException {
        // The result set's statement must be a GaussPrepareStatement, or the cast throws
        // ClassCastException. A SQLException from getStatement passes straight out of the
        // constructor.
        super(gaussDriver, gaussConnection, (GaussPrepareStatement) (gaussResultSet.getStatement()));
        this.result = gaussResultSet;
    }

    @Override
    public void encode(ByteBuffer buffer) {
        // 空实现，占位
    }

    @Override
    public void decode(ByteBuffer buffer) {
        //占位封装
    }

    @Override
    public int getExecuteType() {
        return ExecuteType.EXECUTE_QUERY.getNo();
    }

    @Override
    public void setRowsData(RowsData rowsData) {
        this.rowsData = rowsData;
        // Because result is the very result set the caller holds, forwarding here fills that
        // object with the rows.
        this.result.setRowsData(rowsData);
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler) channelHandler;
        //绑定数据到buffer(网络数据传输用) 由handler实现
        return prepareStmtCHandler.preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler) channelHandler;
        prepareStmtCHandler.postExecute(this);
    }
}
