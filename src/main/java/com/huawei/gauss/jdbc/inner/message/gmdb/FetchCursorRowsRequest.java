/*
 * Encodes a fetch-cursor-rows request: the statement id, then a fetch-mode byte taken from the
 * cursor result set only on its first package (0 afterwards), then a zero byte.
 * encodeDifferentSigment is overridden to write nothing.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class FetchCursorRowsRequest extends ExecuteRequest {
    
    public FetchCursorRowsRequest(GaussConnection ddsConnection,
            DefaultCHandlerContext<?> context) {
        super(ddsConnection, context);
    }

    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer buffer)
            throws SQLException {
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);

        FetchCursorRowsContext tmpCtx = (FetchCursorRowsContext) context;
        // 首次发送mode标志
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()) {
            buffer.put((byte) tmpCtx.getCursorResultSetImpl().getFetchMode());
        } else {
            buffer.put((byte) 0);
        }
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
    
}
