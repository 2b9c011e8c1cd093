/*
 * Encodes an XA commit request from the XAcommitContext. It writes the transaction id (format id,
 * the lengths of the global id and branch qualifier, then both arrays, padded to 4-byte
 * alignment), followed by the commit flag. The xid length goes in first as a zero placeholder and
 * is overwritten once the lengths are known.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

/**
 * XAcommit请求发送报文：包括报文编码功能。
 */


public class XAcommitResquest extends AbstractCommonRequest {
    public XAcommitResquest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        final XAcommitContext xAcommitContext = (XAcommitContext) context;

        // The format id and flag are written in the connection's byte order.
        final boolean isBigEndian = this.gaussConnection.getIOClient().isBigEndian();
        int xidLen = 0;
        buffer.putInt(xidLen);

        long temp =  ((int) xAcommitContext.getXid().getFormatId()) & 0xffffffff;
        byte[] formatBytes = BytesUtil.getBytes(temp, isBigEndian);
        buffer.put(formatBytes);

        byte[] globalTrxId = xAcommitContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        // Both lengths come before both arrays, so each array's size is known before its bytes.
        buffer.put((byte)globalTrxIdLen);

        byte[] branchQulifier = xAcommitContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        buffer.put((byte)branchQulifierLen);

        buffer.put(globalTrxId);
        buffer.put(branchQulifier);
        // For a global id of 8 bytes and a qualifier of 4 bytes the xid length is 22; if
        // align4BytesLength rounds up to a multiple of 4, two zero bytes of padding follow.
        xidLen = 10 + globalTrxIdLen + branchQulifierLen;

        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        buffer.put(makeUpBytes);

        // The absolute put at offset 16 overwrites the placeholder without moving the position, so
        // the placeholder must sit 16 bytes into the buffer.
        int xidLenPostion = 16;
        buffer.putInt(xidLenPostion, xidLen);
        buffer.put(BytesUtil.getBytes(xAcommitContext.getFlag(), isBigEndian));
    }

    @Override
    public int getMessageType() {
        return MessageType.XA_COMMIT_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "XAcommitRequest";
    }
}
