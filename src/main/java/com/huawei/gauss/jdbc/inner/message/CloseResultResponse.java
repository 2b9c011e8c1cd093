package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

/**
 * The type Close result response.
 */
public class CloseResultResponse extends AbstractCommonResponse {
    /**
     * Instantiates a new Close result response.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CloseResultResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 127 pairs this reply with CloseResultRequest.
        this.fixHeader.cmdType = 127;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
    }

    @Override
    public int getMessageType() {
        return 127;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseResultResponse";
    }
}
