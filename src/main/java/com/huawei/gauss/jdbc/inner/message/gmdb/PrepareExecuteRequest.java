/*
 * Encodes the variable segment of a combined prepare-and-execute request, taking the SQL text from
 * the execute context. The segment holds reserved bytes, route info, the SQL and the session
 * attributes, followed by three trailing reserved bytes.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * prepare Execute发送报文： 包括报文编码功能。
 */

public class PrepareExecuteRequest extends ExecuteRequest {
    public PrepareExecuteRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer buffer) throws SQLException {
        buffer.put(fixHeader.reserved1);
        buffer.put(fixHeader.reserved2);
        // The extra 4-byte reserved field is present only from call version 11.
        if (ioClient.getCallVersion() >= 11) {
            buffer.putInt(0);   // RESERVED
        }

        // RouteInfo
        encodeRouteInfo(buffer);

        AbstractExecuteContext<?> tempContext = (AbstractExecuteContext<?>) context;

        String sql = tempContext.getSql();
        encodeSql(buffer, sql);

        // Records, in the inherited batchCountPosition field, the offset just after the SQL where
        // the session attributes start.
        batchCountPosition = buffer.position();

        encodeSessionAttr(buffer, tempContext);

        buffer.put(fixHeader.reserved1);
        buffer.put(fixHeader.reserved2);
        buffer.put(fixHeader.reserved3);
    }

    @Override
    public int getMessageType() {
        return MessageType.PREPARE_EXECUTE_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "PrepareExecuteRequest";
    }
}
