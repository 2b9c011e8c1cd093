/*
 * Handles the server's rollback reply by setting the rollback code in the header. decodeBodyMsg
 * reads nothing, since the reply has no body fields.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class RollbackResponse extends AbstractCommonResponse {

    public RollbackResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.ROLLBACK_RESPONSE;
    }

    @Override
    public int getMessageType() {
        return MessageType.ROLLBACK_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "RollbackResponse";
    }

    /**
     * No bytes are consumed, because the rollback reply has no payload after the common header.
     */
    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) {
    }
}
