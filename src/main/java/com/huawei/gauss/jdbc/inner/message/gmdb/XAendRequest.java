/*
 * Builds the request that ends an XA transaction branch: encodeBody takes the flags from the
 * XAendContext carried by the request and writes them as the whole body, and XAendResponse answers
 * under the same type code.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

/**
 * xa事务end命令的请求消息类
 */
public class XAendRequest extends AbstractCommonRequest {
    /**
     * xa事务end命令的请求类构造函数
     *
     * @param connection connection元对象
     * @param context    消息上下文参数
     */
    public XAendRequest(GaussConnection connection, DefaultCHandlerContext<?> context) {
        super(connection, context);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer sendMessage) throws SQLException {
        // The cast throws ClassCastException unless the request was built with an XAendContext.
        XAendContext xaEndContext = (XAendContext) context;
        final boolean isBigEndian = gaussConnection.getIOClient().isBigEndian();

        final long temp = xaEndContext.getFlags();
        // Byte order follows the connection's IO client, so the flags go out in the same order
        // that client uses for this connection.
        byte[] trxFlagBytes = BytesUtil.getBytes(temp, isBigEndian);
        sendMessage.put(trxFlagBytes);
    }

    /**
     * 获取消息的类型
     *
     * @return 返回终端消息体类型
     */
    @Override
    public int getMessageType() {
        return 23;
    }

    /**
     * 获取消息类型名称
     *
     * @return 返回指定消息类型名称
     */
    @Override
    public String getMessageTypeName() {
        return "XAendRequest";
    }
}
