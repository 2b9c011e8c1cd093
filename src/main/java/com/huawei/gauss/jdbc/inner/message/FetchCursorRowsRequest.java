/*
 * Builds the request that asks the server for rows of a cursor result set, using command code 6
 * under the execute-request framing but writing its own short body.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class FetchCursorRowsRequest extends ExecuteRequest {
    public FetchCursorRowsRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 6;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
        FetchCursorRowsContext tmpCtx = (FetchCursorRowsContext) context;
        // Only the cursor's first package sends the real fetch mode; later fetches send 0 in that
        // byte, and the response decoder tests the same first-package flag.
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()) {
            buffer.put((byte) tmpCtx.getCursorResultSetImpl().getFetchMode());
        } else {
            buffer.put((byte) 0);
        }
        // A second zero byte always follows the mode byte.
        buffer.put((byte) 0);
    }

    @Override
    public int getMessageType() {
        return 6;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchCursorRowsRequest";
    }

    /**
     * Overridden to write nothing, because encodeBody above writes the whole body itself.
     */
    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer buffer) throws SQLException {
    }
}
