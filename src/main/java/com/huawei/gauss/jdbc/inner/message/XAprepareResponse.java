/*
 * Decodes the reply to the XA prepare command (type 15). It reads one int from the body and stores
 * it on the shared XAprepareContext through setRes.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class XAprepareResponse extends AbstractCommonResponse {
    /**
     * construction
     *
     * @param conn gaussconnection
     * @param ctx context
     */
    public XAprepareResponse(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 15;
    }

    @Override
    void decodeBodyMsg(ByteBuffer byteBuffer, GaussInfo gaussInfo) throws SQLException {
        // The cast below needs the context to be an XAprepareContext, or a ClassCastException
        // follows. getInt reads four bytes in the buffer's current byte order and fails if fewer
        // remain.
        int res = byteBuffer.getInt();
        ((XAprepareContext)context).setRes(res);
    }

    @Override
    public int getMessageType() {
        return 15;
    }

    @Override
    public String getMessageTypeName() {
        return "XAPrepareResponse";
    }
}
