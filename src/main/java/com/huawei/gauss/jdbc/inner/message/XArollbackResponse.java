/*
 * Decodes the reply to the XA rollback command. It uses command type 17 in the fixed header and
 * getMessageType, the same code as the rollback request.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class XArollbackResponse extends AbstractCommonResponse {
    /**
     * construction
     *
     * @param conn gaussconnection
     * @param ctx context
     */
    public XArollbackResponse(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 17;
    }

    /**
     * Nothing is read from the body, so no value reaches the rollback context.
     */
    @Override
    void decodeBodyMsg(ByteBuffer byteBuffer, GaussInfo gaussInfo) throws SQLException {
    }

    @Override
    public int getMessageType() {
        return 17;
    }

    @Override
    public String getMessageTypeName() {
        return "XArollbackResponse";
    }
}
