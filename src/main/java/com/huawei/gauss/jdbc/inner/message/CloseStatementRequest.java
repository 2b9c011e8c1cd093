package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * The type Close statement request.
 */
public class CloseStatementRequest extends AbstractCommonRequest {
    /**
     * Instantiates a new Close statement request.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CloseStatementRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 2 must match getMessageType and CloseStatementResponse.
        this.fixHeader.cmdType = 2;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
        // Two reserved header bytes, 0 by default, follow the statement id in the body. They are
        // not part of the fixed header.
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
