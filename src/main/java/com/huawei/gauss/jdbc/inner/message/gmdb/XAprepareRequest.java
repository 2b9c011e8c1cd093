/*
 * Encodes the request that prepares an XA transaction branch. encodeBody writes a zero length
 * placeholder, the Xid's format id, one-byte lengths of the global id and branch qualifier, both
 * arrays, and zero padding to a four-byte boundary. It then patches the placeholder with the
 * unpadded length and appends a zero flags field; XAprepareResponse later stores the server's
 * result in the same context.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

/**
 * Xaprepare事务命令的请求消息类
 */
public class XAprepareRequest extends AbstractCommonRequest {
    /**
     * Xaprepare命令的请求类构造函数
     *
     * @param connection connection元对象
     * @param context    消息上下文参数
     */
    public XAprepareRequest(GaussConnection connection, DefaultCHandlerContext<?> context) {
        super(connection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        XAprepareContext xAprepareContext = (XAprepareContext)context;
        final boolean isBigEndian = gaussConnection.getIOClient().isBigEndian();

        //头4字节给xid数据的总长度，后面的数据都是xid数据
        int xidLen = 0;
        buffer.putInt(xidLen);

        long temp = xAprepareContext.getXid().getFormatId();
        byte[] formatBytes = BytesUtil.getBytes(temp, isBigEndian);
        buffer.put(formatBytes);

        byte[] globalTrxId = xAprepareContext.getXid().getGlobalTransactionId();
        int globalTrxIdLen = globalTrxId.length;
        // The cast keeps only the low eight bits of the length.
        buffer.put((byte)globalTrxIdLen);

        byte[] branchQulifier = xAprepareContext.getXid().getBranchQualifier();
        int branchQulifierLen = branchQulifier.length;
        buffer.put((byte)branchQulifierLen);
        buffer.put(globalTrxId);
        buffer.put(branchQulifier);

        //xid数据总长度
        xidLen = 4 + 4 + 1 + 1 + globalTrxIdLen + branchQulifierLen;
        //对齐4字节
        int align4BytesSqlLength = BytesUtil.align4BytesLength(xidLen);
        //将空白字节对齐
        byte[] makeUpBytes = new byte[align4BytesSqlLength - xidLen];
        // With a 3-byte global id and a 2-byte branch qualifier, xidLen is 4+4+1+1+3+2 = 15; if
        // align4BytesLength rounds that to 16, one zero byte is written and the placeholder later
        // gets 15, not 16. The patch writes at absolute index 16, which must be where the
        // placeholder was put.
        buffer.put(makeUpBytes);

        //重新填头四字节
        buffer.putInt(16, xidLen);

        // The flags field here is always zero rather than taken from the context.
        byte[] flagBytes = BytesUtil.getBytes(0L, isBigEndian);
        buffer.put(flagBytes);
    }

    /**
     * 获取消息的类型
     *
     * @return 返回终端消息体类型
     */
    @Override
    public int getMessageType() {
        return 15;
    }

    /**
     * 获取消息类型名称
     *
     * @return 返回指定消息类型名称
     */
    @Override
    public String getMessageTypeName() {
        return "XAPrepareRequest";
    }
}
