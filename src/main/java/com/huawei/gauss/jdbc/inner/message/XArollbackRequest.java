/*
 * Encodes the XA rollback command (type 17) with the same body layout as the prepare request. It
 * writes a length slot, the xid with one-byte id lengths and zero padding, then a trailing zero
 * long, in the IO client's byte order.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XArollbackContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class XArollbackRequest extends AbstractCommonRequest {
    public XArollbackRequest(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 17;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        XArollbackContext xaRollbackContext = (XArollbackContext) this.context;
        boolean bigEndian = this.gaussConnection.getIOClient().isBigEndian();
        // placeholder for the xid length, patched once the xid is written
        dynamicByteBuffer.putInt(0);
        long temp = xaRollbackContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, bigEndian);
        dynamicByteBuffer.put(formatBytes);

        byte[] globalTrxId = xaRollbackContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        // The cast to byte drops all but the low 8 bits of each id length.
        dynamicByteBuffer.put((byte) globalTrxIdLen);
        byte[] branchQulifier = xaRollbackContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        dynamicByteBuffer.put((byte) branchQulifierLen);
        dynamicByteBuffer.put(globalTrxId);
        dynamicByteBuffer.put(branchQulifier);

        // For a 6-byte global id and a 2-byte branch qualifier, xidLen is 10 + 6 + 2 = 18.
        int xidLen = 10 + globalTrxIdLen + branchQulifierLen;
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        // The array length is the aligned length minus xidLen and its bytes are zero, so the xid
        // ends at the boundary align4BytesLength computes.
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        dynamicByteBuffer.put(makeUpBytes);
        // Index 16 must match where the placeholder int landed at the start of the body.
        dynamicByteBuffer.putInt(16, xidLen);
        // A fixed zero in the slot where the commit request sends its flag.
        dynamicByteBuffer.put(BytesUtil.getBytes(0L, bigEndian));
    }

    @Override
    public int getMessageType() {
        return 17;
    }

    @Override
    public String getMessageTypeName() {
        return "XArollbackRequest";
    }
}
