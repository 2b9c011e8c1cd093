/*
 * Decodes the reply to an XA prepare request by reading one int result from the body and storing
 * it in the XAprepareContext shared with XAprepareRequest, where the caller can read it after the
 * exchange.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * XAprepare事务报文解析
 */
public class XAprepareResponse extends AbstractCommonResponse {
    /**
     * XAprepare事务报文解析构造函数
     *
     * @param connection gs驱动连接
     * @param context    消息上下文参数
     */
    public XAprepareResponse(GaussConnection connection, DefaultCHandlerContext<?> context) {
        super(connection, context);
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer requestMessage, GaussInfo gaussInfo) throws SQLException {
        // getInt reads four bytes in the buffer's own byte order from its current position and
        // throws BufferUnderflowException if fewer remain.
        int res = requestMessage.getInt();
        XAprepareContext xAprepareContext = (XAprepareContext) context;
        xAprepareContext.setRes(res);
    }

    /**
     * 获取消息类型
     *
     * @return 返回指定消息报文类型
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
        return "XAPrepareResponse";
    }
}
