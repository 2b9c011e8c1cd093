/*
 * Handles the server's logout reply by setting the logout code in the header. The reply has no
 * body fields, so decodeBodyMsg reads nothing from the buffer.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class LogoutResponse extends AbstractCommonResponse {

    public LogoutResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.LOGOUT_RESPONSE;
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGOUT_RESPONSE;
    }

    /**
     * Nothing is consumed here, because the logout reply carries no payload beyond the common
     * header.
     */
    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) {
    }

    @Override
    public String getMessageTypeName() {
        return "LogoutResponse";
    }
}
