/*
 * Encodes the XA end command (type 23). Its body is only the flags value from the end context,
 * with no xid, unlike the other XA requests here.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class XAendRequest extends AbstractCommonRequest {
    public XAendRequest(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 23;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        XAendContext xaEndContext = (XAendContext) this.context;
        boolean bigEndian = this.gaussConnection.getIOClient().isBigEndian();

        // The flags are widened to long before conversion, so they are sent in the long form of
        // BytesUtil.getBytes, in the IO client's byte order.
        long temp = xaEndContext.getFlags();
        byte[] trxFlagBytes = BytesUtil.getBytes(temp, bigEndian);
        dynamicByteBuffer.put(trxFlagBytes);
    }

    @Override
    public int getMessageType() {
        return 23;
    }

    @Override
    public String getMessageTypeName() {
        return "XAendRequest";
    }
}
