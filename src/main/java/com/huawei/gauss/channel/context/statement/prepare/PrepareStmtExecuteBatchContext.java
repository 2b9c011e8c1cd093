/*
 * Runs a prepared statement as a batch, with an int[] of per-entry affected-row counts as its
 * result. PrepareStmtCHandler.preExecute binds the parameters for transfer, and decode ignores the
 * response body. The counts arrive through setAffectedRows, which hands them to both the statement
 * and this context.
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

/**
 * <desc>
 *     PreparedStatement 批量执行
 * </desc>
 */
public class PrepareStmtExecuteBatchContext extends AbstractPrepareExecuteContext<int[]>{

    /**
     * 构造函数
     * @param gaussDriver
     * @param gaussConnection
     * @param statment
     */
    public PrepareStmtExecuteBatchContext(IGaussDriver gaussDriver,
                                          GaussConnection gaussConnection, GaussPrepareStatement statment) {
        super(gaussDriver, gaussConnection, statment);
        // Starts as an empty array, not null, so a caller that reads the result before
        // setAffectedRows runs sees zero counts.
        this.result = new int[0];
    }

    @Override
    public int getExecuteType() {
        return ExecuteType.UNKNOWN.getNo();
    }

    @Override
    public void encode(ByteBuffer buffer) {
    }

    @Override
    public void decode(ByteBuffer buffer) {
        //批量执行时 结果集被忽略，不需要从网络的buffer里面去解析数据
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        //绑定数据到buffer(网络数据传输用) 由handler实现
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
        // The same array reference is stored on the statement and as this context's result, so
        // both see each batch entry's count in batch order.
        this.result = rows;
    }
}
