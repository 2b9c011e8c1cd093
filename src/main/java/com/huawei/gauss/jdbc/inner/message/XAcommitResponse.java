/*
 * Decodes the reply to the XA commit command. It uses command type 22's neighbour-free code 16 in
 * both the fixed header and getMessageType, the same code the commit request sends.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class XAcommitResponse extends AbstractCommonResponse {
    /**
     * construction
     *
     * @param conn gaussconnection
     * @param ctx context
     */
    public XAcommitResponse(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 16;
    }

    /**
     * Reads nothing from the body, so this reply passes no value back into the commit context.
     */
    @Override
    void decodeBodyMsg(ByteBuffer byteBuffer, GaussInfo gaussInfo) throws SQLException {
    }

    @Override
    public int getMessageType() {
        return 16;
    }

    @Override
    public String getMessageTypeName() {
        return "XAcommitResponse";
    }
}
