/*
 * Context for PreparedStatement.execute(), whose Boolean result tells whether the statement
 * produced rows. It starts false, and setRowsData sets it to true when the handler delivers a row
 * set. setAffectedRows instead records the update counts on the statement. PrepareStmtCHandler
 * does the parameter binding and transfer, so encode and decode here do nothing.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.ExecuteType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * <desc>
 *     PreparedStatement 执行
 * </desc>
 */
public class PrepareStmtExecuteContext extends AbstractPrepareExecuteContext<Boolean>{

    /**
     * 构造函数
     * @param gaussDriver
     * @param gaussConnection
     * @param statment
     */
    public PrepareStmtExecuteContext(IGaussDriver gaussDriver,
                                     GaussConnection gaussConnection, GaussPrepareStatement statment) {
        super(gaussDriver, gaussConnection, statment);
        this.result = false;
    }

    @Override
    public int getExecuteType() {
        return ExecuteType.EXECUTE.getNo();
    }

    @Override
    public void encode(ByteBuffer buffer) {
    }

    @Override
    public void decode(ByteBuffer buffer) {
         //占位封装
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
    public void setRowsData(RowsData rowsData){
        this.rowsData = rowsData;
        // Receiving rows is what makes execute() report true, matching JDBC, where true means a
        // result set is available.
        this.result = true;
    }

    @Override
    public void setAffectedRows(int[] rows) {
        statement.setAffectedRows(rows);
        // Only the first entry becomes the update count, so rows must hold at least one element or
        // this throws ArrayIndexOutOfBoundsException. For example, rows {3} gives an update count
        // of 3.
        setUpdateCount(rows[0]);
    }
}
