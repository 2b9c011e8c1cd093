/*
 * Logout request with an empty body, so only the LOGOUT_REQUEST type code identifies it.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

public class LogoutRequest extends AbstractCommonRequest {
    public LogoutRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGOUT_REQUEST;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) {
        // Not req body
    }

    @Override
    public String getMessageTypeName() {
        return "LogoutRequest";
    }
}
