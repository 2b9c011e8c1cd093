/*
 * Decodes the reply to a commit request, using the same type code 7 as CommitRequest, and reads
 * nothing from the body.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class CommitResponse extends AbstractCommonResponse {
    public CommitResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return 7;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer ioBuffer, GaussInfo gaussInfo) {

    }

    @Override
    public String getMessageTypeName() {
        return "CommitResponse";
    }
}
