/*
 * Reads the server's reply after a LOB chunk is saved. It sets the statement id on the statement,
 * skips two reserved bytes, and writes the returned total size, type, entry VMID and last VMID
 * back onto the context's LOB. SaveLobDataRequest then sends that updated state with the next
 * chunk. The context must be both an AbstractExecuteContext and a SaveLobDataContext for the casts
 * to succeed.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class SaveLobDataResponse extends AbstractCommonResponse {

    public SaveLobDataResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        fixHeader.cmdType = MessageType.LOB_SAVE_DATA_RESPONSE;
    }

    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) throws SQLException {
        // int prepare stmt id
        int prepareStmtId = message.getShort();
        AbstractExecuteContext<?> prepareContext = (AbstractExecuteContext<?>) context;
        prepareContext.getStatement().setStatementId(prepareStmtId);
        // Skips the two reserved bytes so the following ints line up with the wire layout.
        message.get();
        message.get();
        AbstractGaussLob lob = ((SaveLobDataContext) context).getGaussLob();
        lob.setTotalSize(message.getInt());
        lob.setLobType(message.getInt());
        lob.setEntryVMID(message.getInt());
        lob.setLastVMID(message.getInt());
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
