/*
 * Sends one slice of LOB data to the server. The body holds the statement id and two reserved
 * bytes, then the slice length, LOB total size, type and entry/last VM ids, followed by the slice
 * bytes.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * saveLob发送报文： 包括报文编码功能。
 */

public class SaveLobDataRequest extends AbstractCommonRequest {
    public SaveLobDataRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // 编码handle
        encodeStatementId(buffer);
        
        buffer.put(this.fixHeader.reserved1);
        buffer.put(this.fixHeader.reserved2);

        final AbstractGaussLob lob = context.getGaussLob();
        // Each request carries at most 8192 bytes taken from lob.getSaveData, and their count is
        // written ahead of the payload.
        int leftMaxLen = 8192;
        final byte[] data = lob.getSaveData(leftMaxLen);
        //put sliceLen
        buffer.putInt(data.length);
        buffer.putInt(lob.getTotalSize());
        buffer.putInt(lob.getLobType());
        buffer.putInt(lob.getEntryVMID());
        buffer.putInt(lob.getLastVMID());
        buffer.put(data);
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
