/*
 * Logout reply with no body fields; decodeGmdbBodyMsg reads nothing and leaves the buffer position
 * where it was.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class LogoutResponse extends AbstractCommonResponse {
    public LogoutResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGOUT_RESPONSE;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
        // Not resp body
    }

    @Override
    public String getMessageTypeName() {
        return "LogoutResponse";
    }
}
