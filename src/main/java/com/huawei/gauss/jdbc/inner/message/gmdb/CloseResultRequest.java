/*
 * Encodes a close-result message whose body is only the statement identifier that the inherited
 * encodeStatementId writes. Its type code is one less than the code CloseResultResponse reports.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class CloseResultRequest extends AbstractCommonRequest {
    public CloseResultRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
    }

    @Override
    public int getMessageType() {
        return 134811648;
    }

    @Override
    public String getMessageTypeName() {
        return "CloseResultRequest";
    }
}
