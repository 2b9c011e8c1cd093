/*
 * Encodes a cancel message of type 10, the same code CancelResponse reports. Its body is three
 * ints from the CancelContext, written in this order: session id, serial number and session
 * sequence number.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class CancelRequest extends AbstractCommonRequest {
    public CancelRequest(GaussConnection conn, DefaultCHandlerContext<?> context) {
        super(conn, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // The shared context must be a CancelContext; any other context fails here with a
        // ClassCastException.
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
