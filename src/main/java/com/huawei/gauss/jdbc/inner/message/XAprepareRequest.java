/*
 * Encodes the XA prepare command (type 15). It writes a length slot, the xid as format id,
 * one-byte id lengths, the global and branch ids and zero padding, then a trailing zero long. The
 * layout matches the commit request except that the last field is a fixed zero, not a flag from
 * the context.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class XAprepareRequest extends AbstractCommonRequest {
    public XAprepareRequest(GaussConnection conn, DefaultCHandlerContext<?> ctx) {
        super(conn, ctx);
        this.fixHeader.cmdType = 15;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        XAprepareContext xAprepareContext = (XAprepareContext) this.context;
        boolean bigEndian = this.gaussConnection.getIOClient().isBigEndian();
        // placeholder for the xid length, patched once the xid is written
        dynamicByteBuffer.putInt(0);
        long temp = xAprepareContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, bigEndian);
        dynamicByteBuffer.put(formatBytes);

        byte[] globalTrxId = xAprepareContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        dynamicByteBuffer.put((byte) globalTrxIdLen);
        byte[] branchQulifier = xAprepareContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        dynamicByteBuffer.put((byte) branchQulifierLen);

        dynamicByteBuffer.put(globalTrxId);
        dynamicByteBuffer.put(branchQulifier);
        // For example, a 4-byte global id and a 4-byte branch qualifier give xidLen 18, which is
        // then padded up to whatever align4BytesLength returns.
        int xidLen = 10 + globalTrxIdLen + branchQulifierLen;
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        dynamicByteBuffer.put(makeUpBytes);
        // Writes at absolute index 16, which must line up with the placeholder int written at the
        // start of the body.
        dynamicByteBuffer.putInt(16, xidLen);
        // A fixed zero in the slot where the commit request sends its flag.
        dynamicByteBuffer.put(BytesUtil.getBytes(0L, bigEndian));
    }

    @Override
    public int getMessageType() {
        return 15;
    }

    @Override
    public String getMessageTypeName() {
        return "XAPrepareRequest";
    }
}
