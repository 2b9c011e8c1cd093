/*
 * Builds the rollback command: the constructor puts the rollback code in the fixed header and
 * encodeBody adds no bytes, so the header alone asks the server to roll back.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class RollbackRequest extends AbstractCommonRequest {

    public RollbackRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.ROLLBACK_REQUEST;
    }

    @Override
    public int getMessageType() {
        return MessageType.ROLLBACK_REQUEST;
    }

    /**
     * A rollback needs no arguments beyond the command code in the header.
     */
    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
    }

    @Override
    public String getMessageTypeName() {
        return "RollbackRequest";
    }
}
