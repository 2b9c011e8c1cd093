package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * The type Cancel response.
 */
public class CancelResponse extends AbstractCommonResponse {
    /**
     * Instantiates a new Cancel response.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CancelResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Uses command type 10, the same as CancelRequest and the value getMessageType returns.
        this.fixHeader.cmdType = 10;
    }

    @Override
    public int getMessageType() {
        return 10;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
    }

    @Override
    public String getMessageTypeName() {
        return "CancelResponse";
    }
}
