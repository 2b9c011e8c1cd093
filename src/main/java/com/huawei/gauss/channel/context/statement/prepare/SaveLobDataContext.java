/*
 * Writes a large-object value through the prepared statement that owns it and produces no result.
 * The statement is taken from the lob itself. The lob is kept so that
 * PrepareStmtCHandler.preExecute can read it through getGaussLob. decode and postProcess do
 * nothing, since there is no result to record.
 */
package com.huawei.gauss.channel.context.statement.prepare;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.ExecuteType;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * <desc>
 *  保存lob类数据命令。没有结果返回
 * </desc>
 */
public class SaveLobDataContext extends AbstractPrepareExecuteContext<Void> {

    /**
     * Final, so the lob the handler reads is always the one passed to the constructor.
     */
    final AbstractGaussLob lob;

    public SaveLobDataContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
                              AbstractGaussLob lob) {
        // The lob's statement must be a GaussPrepareStatement, or this cast throws
        // ClassCastException during construction.
        super(gaussDriver, gaussConnection, (GaussPrepareStatement)lob.getStatement());
        this.lob = lob;
    }

    @Override
    public void encode(ByteBuffer buffer) {
        // 空实现，占位

    }

    @Override
    public void decode(ByteBuffer buffer) {
        //没有结果返回
    }
    @Override
    public int getExecuteType() {
        return ExecuteType.UNKNOWN.getNo();
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler channelHandler) throws SQLException {
        PrepareStmtCHandler prepareStmtCHandler = (PrepareStmtCHandler)channelHandler;
        //绑定数据到buffer(网络数据传输用) 由handler实现
        return prepareStmtCHandler.preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler channelHandler) throws SQLException {

    }

    public AbstractGaussLob getGaussLob() {
        return lob;
    }
}
