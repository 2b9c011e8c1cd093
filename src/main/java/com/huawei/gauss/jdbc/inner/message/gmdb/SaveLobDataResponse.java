/*
 * Decodes the reply to a LOB save. It updates the statement id and copies the server's total size,
 * type and entry/last VM ids back into the LOB, and SaveLobDataRequest sends these updated values
 * with the next slice. The context must be a SaveLobDataContext that is also an
 * AbstractExecuteContext, or the casts throw.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * saveLob返回报文： 包括报文解码功能。
 */

public class SaveLobDataResponse extends AbstractCommonResponse {

    public SaveLobDataResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        // The id is a signed short widened to int, so 0xFFFF on the wire becomes -1.
        int prepareStmtId = (int) buffer.getShort();
        AbstractExecuteContext<?> prepareContext = (AbstractExecuteContext<?>) context;
        prepareContext.getStatement().setStatementId(prepareStmtId);

        // The two reserved bytes must be consumed so that the following ints line up.
        buffer.get(); // reserved1
        buffer.get(); // reserved2

        final AbstractGaussLob lob = ((SaveLobDataContext)context).getGaussLob();

        lob.setTotalSize(buffer.getInt());
        lob.setLobType(buffer.getInt());
        lob.setEntryVMID(buffer.getInt());
        lob.setLastVMID(buffer.getInt());
    }

    @Override
    public int getMessageType() {
        return MessageType.LOB_SAVE_DATA_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "SaveLobDataResponse";
    }
}
