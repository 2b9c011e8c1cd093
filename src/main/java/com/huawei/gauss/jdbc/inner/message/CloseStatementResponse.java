package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

/**
 * The type Close statement response.
 */
public class CloseStatementResponse extends AbstractCommonResponse {
    /**
     * Instantiates a new Close statement response.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CloseStatementResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 2 pairs this reply with CloseStatementRequest.
        this.fixHeader.cmdType = 2;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
    }

    @Override
    public int getMessageType() {
        return 2;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseStatementResponse";
    }
}
