/*
 * Execution context for running several SQLs through a prepared statement, with an int[] result.
 * The SQLs and their parameters come from the GaussMultiSqlsData given at construction. The
 * context writes and reads nothing itself. preProcess and postProcess cast the handler to
 * PrepareStmtCHandler and hand this context to its preExecute and postExecute, which reach the
 * SQLs through getMultiSqlsData.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.ExecuteType;
import com.huawei.gauss.channel.context.statement.GaussMultiSqlsData;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * <desc>
 *     PreparedStatement 多SQL执行, the SQLs and their parameters come from GaussMultiSqlsData
 * </desc>
 */
public class MultiSqlPrepareStmtExecuteContext extends AbstractPrepareExecuteContext<int[]> {

    private final GaussMultiSqlsData multiSqlsData;

    /**
     * 构造函数
     * @param gaussDriver
     * @param gaussConnection
     * @param statment
     * @param multiSqlsData the SQLs to execute
     */
    public MultiSqlPrepareStmtExecuteContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
                                             GaussPrepareStatement statment, GaussMultiSqlsData multiSqlsData) {
        super(gaussDriver, gaussConnection, statment);
        this.multiSqlsData = multiSqlsData;
        // The result starts as an empty array, so reading it before execution gives length 0
        // rather than null.
        this.result = new int[0];
    }

    public GaussMultiSqlsData getMultiSqlsData() {
        return multiSqlsData;
    }

    @Override
    public int getExecuteType() {
        // Reports UNKNOWN (0), the number used for contexts with no single execute, executeQuery
        // or executeUpdate of their own.
        return ExecuteType.UNKNOWN.getNo();
    }

    /**
     * Left empty: nothing is written into the buffer by this context.
     */
    @Override
    public void encode(ByteBuffer buffer) {
    }

    @Override
    public void decode(ByteBuffer buffer) {
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        // The handler must be a PrepareStmtCHandler; any other handler makes this cast throw
        // ClassCastException.
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        return prepareStmtCHandler.preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        prepareStmtCHandler.postExecute(this);
    }
}
