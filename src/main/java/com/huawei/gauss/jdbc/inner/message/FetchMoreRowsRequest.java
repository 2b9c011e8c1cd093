/*
 * Encodes a request for the next batch of rows of a statement that has already run: the statement
 * id followed by the two reserved header bytes, under command code 6.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class FetchMoreRowsRequest extends ExecuteRequest {
    public FetchMoreRowsRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 6;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
        encodeDifferentSigment(buffer);
    }

    @Override
    public int getMessageType() {
        return 6;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchMoreRowsRequest";
    }

    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer buffer) throws SQLException {
        // Writes the two reserved fixed-header bytes as the tail of the body; encodeBody calls
        // this after the statement id.
        buffer.put(this.fixHeader.reserved1);
        buffer.put(this.fixHeader.reserved2);
    }
}
