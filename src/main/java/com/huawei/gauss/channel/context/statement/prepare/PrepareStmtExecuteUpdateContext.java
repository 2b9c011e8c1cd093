/*
 * Context for PreparedStatement.executeUpdate(), whose Integer result is the affected-row count.
 * PrepareStmtCHandler binds and sends the parameters through preProcess. The reply ends in
 * setAffectedRows, which stores the full counts on the statement and keeps the first one as this
 * context's result.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.ExecuteType;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class PrepareStmtExecuteUpdateContext extends AbstractPrepareExecuteContext<Integer>{

    /**
     * 构造函数
     * @param gaussDriver
     * @param gaussConnection
     * @param statment
     */
    public PrepareStmtExecuteUpdateContext(IGaussDriver gaussDriver,
                                           GaussConnection gaussConnection, GaussPrepareStatement statment) {
        super(gaussDriver, gaussConnection, statment);
    }

    @Override
    public int getExecuteType() {
        return ExecuteType.EXECUTE_UPDATE.getNo();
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
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        return prepareStmtCHandler.preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException{
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        prepareStmtCHandler.postExecute(this);
    }

    @Override
    public void setAffectedRows(int[] rows) {
        statement.setAffectedRows(rows);
        // rows must have at least one entry. For rows {5}, the statement gets the array and the
        // result becomes 5. An empty array throws ArrayIndexOutOfBoundsException after the
        // statement has already received it, before result is set.
        this.result = rows[0];
    }
}
