/*
 * Builds command 10, which asks the server to cancel the work identified by the session id, serial
 * number and session sequence number held in a CancelContext.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class CancelRequest extends AbstractCommonRequest {
    /**
     * Instantiates a new Cancel request.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CancelRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 10;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // The constructor's context must be a CancelContext, or this cast fails and encode reports
        // "Encode msg failed.". The body is three 4-byte ints, so the whole message is 16 + 12 =
        // 28 bytes.
        CancelContext cancelContext = (CancelContext) context;
        buffer.putInt(cancelContext.getCancelSessionId());
        buffer.putInt(cancelContext.getCancelSerialNum());
        buffer.putInt(cancelContext.getCancelSessionSeqNo());
    }

    @Override
    public int getMessageType() {
        return 10;
    }

    @Override
    public String getMessageTypeName() {
        return "CancelRequest";
    }
}
