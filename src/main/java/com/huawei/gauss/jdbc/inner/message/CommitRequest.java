package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * The type Commit request.
 */
public class CommitRequest extends AbstractCommonRequest {
    /**
     * Instantiates a new Commit request.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CommitRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 7 must match getMessageType and CommitResponse.
        this.fixHeader.cmdType = 7;
    }

    @Override
    public int getMessageType() {
        return 7;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
    }

    @Override
    public String getMessageTypeName() {
        return "CommitRequest";
    }
}
