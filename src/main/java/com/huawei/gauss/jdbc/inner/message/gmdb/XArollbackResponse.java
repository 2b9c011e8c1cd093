/*
 * Decodes the reply to an XA rollback request under the same type code as XArollbackRequest; its
 * body decoder is empty, so no result is read into the context.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * xa 的rollback事务报文解析
 */
public class XArollbackResponse extends AbstractCommonResponse {
    /**
     * xa 的rollback事务报文解析构造函数
     *
     * @param connection gs驱动连接
     * @param context    消息上下文参数
     */
    public XArollbackResponse(GaussConnection connection, DefaultCHandlerContext<?> context) {
        super(connection, context);
    }

    /**
     * Nothing is read, so the buffer position is left where the base class put it.
     */
    @Override
    void decodeGmdbBodyMsg(ByteBuffer requestMessage, GaussInfo gaussInfo) throws SQLException {
    }

    /**
     * 获取消息类型
     *
     * @return 返回指定消息报文类型
     */
    @Override
    public int getMessageType() {
        return 17;
    }


    /**
     * 获取消息类型名称
     *
     * @return 返回指定消息类型名称
     */
    @Override
    public String getMessageTypeName() {
        return "XArollbackResponse";
    }
}
