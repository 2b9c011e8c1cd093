/*
 * Decodes the reply to a prepare-and-execute command. It sets the byte order from the I/O client
 * and then reads, in wire order, the statement id and type, the parameter and field descriptions,
 * and the execution result, using inherited ExecuteResponse helpers. Swapping these calls would
 * misread the buffer.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class PrepareExecuteResponse extends ExecuteResponse {

    public PrepareExecuteResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.PREPARE_EXECUTE_RESPONSE;
    }

    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) throws SQLException {
        message.order(gaussConnection.getIOClient().getByteOrder());
        decodeStatementIdAndType(message);
        decodeParamAndField(message);
        decodeExecBody(message, gaussInfo);
    }

    @Override
    public int getMessageType() {
        return MessageType.PREPARE_EXECUTE_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "PrepareExecuteResponse";
    }
}
