/*
 * Decodes the reply to a close-result request and reads no body fields.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class CloseResultResponse extends AbstractCommonResponse {
    public CloseResultResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        // This is one more than CloseResultRequest's code, unlike the close-statement, commit and
        // cancel pairs, which reuse one code.
        return 134811649;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer ioBuffer, GaussInfo gaussInfo) {
        return;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseResultResponse";
    }
}
