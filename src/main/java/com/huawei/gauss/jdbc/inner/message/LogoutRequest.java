/*
 * Builds the logout command: the constructor stamps the logout code into the fixed header and
 * encodeBody writes nothing, so the header alone makes up the request.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

public class LogoutRequest extends AbstractCommonRequest {

    public LogoutRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.LOGOUT_REQUEST;
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGOUT_REQUEST;
    }

    /**
     * A logout carries no body bytes after the common header.
     */
    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) {

    }

    @Override
    public String getMessageTypeName() {
        return "LogoutRequest";
    }
}
