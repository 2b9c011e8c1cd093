/*
 * Encodes the request that starts an XA transaction branch. The body holds a length placeholder,
 * the Xid's format id, one-byte id lengths, the global id and branch qualifier, and zero padding
 * to four bytes. The transaction timeout and flags from the XAstartContext follow, and the
 * placeholder is patched with the unpadded Xid length before those trailing fields are written.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

/**
 * xa事务start命令的请求消息类
 */
public class XAstartRequest extends AbstractCommonRequest {
    /**
     * xa事务start命令的请求类构造函数
     *
     * @param connection connection元对象
     * @param context    消息上下文参数
     */
    public XAstartRequest(GaussConnection connection, DefaultCHandlerContext<?> context) {
        super(connection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // The context must be an XAstartContext; it supplies the Xid, the timeout and the flags.
        XAstartContext xaStartContext = (XAstartContext) context;
        final boolean isBigEndian = gaussConnection.getIOClient().isBigEndian();

        //头4字节给xid数据的实际数据量，后续数据都是xid数据
        int xidLen = 0;
        buffer.putInt(xidLen);

        long temp = xaStartContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, isBigEndian);
        buffer.put(formatBytes);

        byte[] globalTrxId = xaStartContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        buffer.put((byte) globalTrxIdLen);

        byte[] branchQulifier = xaStartContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        buffer.put((byte) branchQulifierLen);
        buffer.put(globalTrxId);
        buffer.put(branchQulifier);

        //xid数据总长度
        xidLen = 4 + 4 + 1 + 1 + globalTrxIdLen + branchQulifierLen;
        //对齐4字节
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        //将空白字节对齐
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        // With an 8-byte global id and a 4-byte branch qualifier, xidLen is 4+4+1+1+8+4 = 22; if
        // align4BytesLength rounds that to 24, two zero bytes pad it. The patch below writes at
        // absolute index 16, which must be the placeholder's position.
        buffer.put(makeUpBytes);

        //重新填头四字节
        buffer.putInt(16, xidLen);

        //还需要填超时时间及事务的标志
        byte[] trxTimoutBytes = BytesUtil.getBytes(xaStartContext.getTrxTimeout(), isBigEndian);
        // Unlike prepare and rollback, which send a zero flags field, start sends the timeout and
        // then the flags from the context, both in the connection's byte order.
        buffer.put(trxTimoutBytes);

        byte[] trxFlagBytes = BytesUtil.getBytes(xaStartContext.getFlags(), isBigEndian);
        buffer.put(trxFlagBytes);
    }

    /**
     * 获取消息的类型
     *
     * @return 返回终端消息体类型
     */
    @Override
    public int getMessageType() {
        return 22;
    }

    /**
     * 获取消息类型名称
     *
     * @return 返回指定消息类型名称
     */
    @Override
    public String getMessageTypeName() {
        return "XAstartRequest";
    }
}
