/*
 * Encodes a combined prepare-and-execute command. It writes two reserved bytes, an extra zero int
 * from call version 11 on, route info, and the SQL text taken from the execute context. It then
 * writes session attributes and three reserved bytes. batchCountPosition is recorded before the
 * session attributes, for the inherited parameter encoding to use.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class PrepareExecuteRequest extends ExecuteRequest {

    public PrepareExecuteRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.PREPARE_EXECUTE_REQUEST;
    }

    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        dynamicByteBuffer.put(fixHeader.reserved1);
        dynamicByteBuffer.put(fixHeader.reserved2);

        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_11.getValue()) {
            // extra int field from protocol version 11 on
            dynamicByteBuffer.putInt(0);
        }

        encodeRouteInfo(dynamicByteBuffer);
        // The context must be an AbstractExecuteContext, otherwise the cast throws
        // ClassCastException.
        AbstractExecuteContext<?> tempContext = (AbstractExecuteContext<?>) context;
        String sql = tempContext.getSql();
        encodeSql(dynamicByteBuffer, sql);
        // Points at the start of the session attribute block, which inherited code uses when
        // writing the batch count.
        batchCountPosition = dynamicByteBuffer.position();
        encodeSessionAttr(dynamicByteBuffer, tempContext);
        dynamicByteBuffer.put(fixHeader.reserved1);
        dynamicByteBuffer.put(fixHeader.reserved2);
        dynamicByteBuffer.put(fixHeader.reserved3);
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
