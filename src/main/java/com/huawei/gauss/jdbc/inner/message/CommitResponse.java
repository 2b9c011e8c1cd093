package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

/**
 * The type Commit response.
 */
public class CommitResponse extends AbstractCommonResponse {
    /**
     * Instantiates a new Commit response.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CommitResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 7 pairs this reply with CommitRequest.
        this.fixHeader.cmdType = 7;
    }

    @Override
    public int getMessageType() {
        return 7;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
    }

    @Override
    public String getMessageTypeName() {
        return "CommitResponse";
    }
}
