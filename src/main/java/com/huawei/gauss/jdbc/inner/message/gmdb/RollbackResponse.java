/*
 * Rollback reply with no body fields; decodeGmdbBodyMsg leaves the buffer untouched, and only the
 * type code and name set this class apart.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class RollbackResponse extends AbstractCommonResponse {
    public RollbackResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return MessageType.ROLLBACK_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "RollbackResponse";
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
    }
}
