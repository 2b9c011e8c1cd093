/*
 * Sends one chunk of LOB data for a statement. It writes the statement id, two reserved bytes, the
 * chunk length, the LOB's total size, type, entry VMID and last VMID, and then the chunk bytes.
 * The LOB is taken from the SaveLobDataContext, and the values SaveLobDataResponse stores on it
 * are the ones the next request sends.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class SaveLobDataRequest extends AbstractCommonRequest {

    public SaveLobDataRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        fixHeader.cmdType = MessageType.LOB_SAVE_DATA_REQUEST;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        // short statementID
        encodeStatementId(dynamicByteBuffer);

        // reserver1
        dynamicByteBuffer.put(fixHeader.reserved1);
        // reserver2
        dynamicByteBuffer.put(fixHeader.reserved2);
        final AbstractGaussLob lob = ((SaveLobDataContext) context).getGaussLob();
        // unsigned int max var len
        // 8k chunk size per request
        int leftMaxLen = 8192;
        // The chunk length written comes from the returned array, so the header matches the bytes
        // actually appended even when fewer than 8192 are returned.
        byte[] data = lob.getSaveData(leftMaxLen);
        dynamicByteBuffer.putInt(data.length);
        dynamicByteBuffer.putInt(lob.getTotalSize());
        dynamicByteBuffer.putInt(lob.getLobType());
        dynamicByteBuffer.putInt(lob.getEntryVMID());
        dynamicByteBuffer.putInt(lob.getLastVMID());
        dynamicByteBuffer.put(data);
    }

    @Override
    public int getMessageType() {
        return MessageType.LOB_SAVE_DATA_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "SaveLobDataRequest";
    }
}
