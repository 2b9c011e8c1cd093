/*
 * Encodes the XA commit command body in order: a length slot, then the xid (format id, one-byte
 * lengths of the global and branch ids, the two ids, zero padding), then the commit flag from the
 * context. The xid length is known only after both ids are written, so it is patched into the slot
 * afterwards. Every multi-byte value uses the byte order reported by the connection's IO client.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class XAcommitResquest extends AbstractCommonRequest {
    public XAcommitResquest(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 16;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        XAcommitContext xAcommitContext = (XAcommitContext) this.context;
        boolean bigEndian = this.gaussConnection.getIOClient().isBigEndian();
        // placeholder for the xid length, patched once the xid is written
        dynamicByteBuffer.putInt(0);
        long temp = xAcommitContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, bigEndian);
        dynamicByteBuffer.put(formatBytes);

        byte[] globalTrxId = xAcommitContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        // Each id length goes out as a single byte, so only its low 8 bits reach the wire.
        dynamicByteBuffer.put((byte) globalTrxIdLen);
        byte[] branchQulifier = xAcommitContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        dynamicByteBuffer.put((byte) branchQulifierLen);

        dynamicByteBuffer.put(globalTrxId);
        dynamicByteBuffer.put(branchQulifier);

        // For example, a 5-byte global id and a 3-byte branch qualifier give xidLen 10 + 5 + 3 =
        // 18; the stored length leaves out the padding and the flag.
        int xidLen = 10 + globalTrxIdLen + branchQulifierLen;
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        // A new byte array is all zeros, so the gap up to the aligned length is zero-filled; if
        // align4BytesLength returns 20 for 18, two zero bytes are written.
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        dynamicByteBuffer.put(makeUpBytes);
        // Absolute index 16 must be where the placeholder int sits, so writing anything before it
        // in the body or changing the header size would misplace this patch.
        dynamicByteBuffer.putInt(16, xidLen);

        dynamicByteBuffer.put(BytesUtil.getBytes(xAcommitContext.getFlag(), bigEndian));
    }

    @Override
    public int getMessageType() {
        return 16;
    }

    @Override
    public String getMessageTypeName() {
        return "XAcommitRequest";
    }
}
