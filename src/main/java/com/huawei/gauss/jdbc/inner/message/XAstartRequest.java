/*
 * Encodes the XA start command (type 22). It writes a length slot, the xid (format id, one-byte
 * lengths of the global and branch ids, the ids, zero padding), then the transaction timeout and
 * the flags from the start context. Only the xid fields count toward the patched length. All
 * values use the byte order reported by the connection's IO client.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class XAstartRequest extends AbstractCommonRequest {
    public XAstartRequest(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 22;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        XAstartContext xaStartContext = (XAstartContext) this.context;
        boolean bigEndian = this.gaussConnection.getIOClient().isBigEndian();
        // placeholder for the xid length, patched once the xid is written
        dynamicByteBuffer.putInt(0);
        long temp = xaStartContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, bigEndian);
        dynamicByteBuffer.put(formatBytes);

        byte[] globalTrxId = xaStartContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        dynamicByteBuffer.put((byte) globalTrxIdLen);
        byte[] branchQulifier = xaStartContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        dynamicByteBuffer.put((byte) branchQulifierLen);
        dynamicByteBuffer.put(globalTrxId);
        dynamicByteBuffer.put(branchQulifier);

        // For example, a 7-byte global id and a 1-byte branch qualifier give xidLen 18, which is
        // padded to the value align4BytesLength returns.
        int xidLen = 10 + globalTrxIdLen + branchQulifierLen;
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        dynamicByteBuffer.put(makeUpBytes);
        // The stored length covers only the xid fields, not the padding, timeout or flags. Index
        // 16 must match where the placeholder int was written.
        dynamicByteBuffer.putInt(16, xidLen);

        // The timeout is written before the flags, right after the padding.
        byte[] trxTimoutBytes = BytesUtil.getBytes(xaStartContext.getTrxTimeout(), bigEndian);
        dynamicByteBuffer.put(trxTimoutBytes);
        byte[] trxFlagBytes = BytesUtil.getBytes(xaStartContext.getFlags(), bigEndian);
        dynamicByteBuffer.put(trxFlagBytes);
    }

    @Override
    public int getMessageType() {
        return 22;
    }

    @Override
    public String getMessageTypeName() {
        return "XAstartRequest";
    }
}
