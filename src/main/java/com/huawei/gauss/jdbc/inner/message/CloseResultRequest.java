package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * The type Close result request.
 */
public class CloseResultRequest extends AbstractCommonRequest {
    /**
     * Instantiates a new Close result request.
     *
     * @param gaussConnection the gauss connection
     * @param context         the context
     */
    public CloseResultRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Command type 127 must match getMessageType and CloseResultResponse.
        this.fixHeader.cmdType = 127;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // The body is only the statement id.
        encodeStatementId(buffer);
    }

    @Override
    public int getMessageType() {
        return 127;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseResultRequest";
    }
}
