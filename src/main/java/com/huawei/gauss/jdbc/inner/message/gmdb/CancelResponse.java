/*
 * Decodes the reply to a cancel message and reports the same type code 10 as CancelRequest.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class CancelResponse extends AbstractCommonResponse {
    public CancelResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    public int getMessageType() {
        return 10;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer ioBuffer, GaussInfo gaussInfo) throws SQLException {

    }

    @Override
    public String getMessageTypeName() {
        return "CancelResponse";
    }
}
