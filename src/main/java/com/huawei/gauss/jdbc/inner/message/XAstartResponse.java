/*
 * Decodes the reply to the XA start command. It uses command type 22 in the fixed header and
 * getMessageType, the same code as the start request.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class XAstartResponse extends AbstractCommonResponse {
    /**
     * construction
     *
     * @param conn gaussconnection
     * @param ctx context
     */
    public XAstartResponse(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 22;
    }

    /**
     * The body decoder reads nothing, so this reply puts no data into the start context.
     */
    @Override
    void decodeBodyMsg(ByteBuffer byteBuffer, GaussInfo gaussInfo) throws SQLException {
    }

    @Override
    public int getMessageType() {
        return 22;
    }

    @Override
    public String getMessageTypeName() {
        return "XAstartResponse";
    }
}
