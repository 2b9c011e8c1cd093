/*
 * Encodes a close-statement message, type 2, whose body is the statement identifier followed by
 * the two reserved fields of the fixed header.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class CloseStatementRequest extends AbstractCommonRequest {

    public CloseStatementRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // The receiver decodes these fields by position, so the identifier must come before the
        // two reserved fields.
        encodeStatementId(buffer);
        buffer.put(fixHeader.reserved1);
        buffer.put(fixHeader.reserved2);
    }

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseStatementRequest";
    }
}
