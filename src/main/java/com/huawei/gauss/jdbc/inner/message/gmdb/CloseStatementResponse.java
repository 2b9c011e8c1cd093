/*
 * Decodes the reply to a close-statement request. It uses type 2, the same as the request, and
 * takes nothing from the body.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class CloseStatementResponse extends AbstractCommonResponse {

    public CloseStatementResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer ioBuffer, GaussInfo gaussInfo) {
        return;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseStatementResponse";
    }
}
