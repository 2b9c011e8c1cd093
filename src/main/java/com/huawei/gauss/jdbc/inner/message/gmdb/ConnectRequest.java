/*
 * Represents the connect request sent over a GaussConnection. It supplies only a fixed type code
 * and a readable name, and its encodeBody hook writes no bytes, so the request carries no body of
 * its own.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

/**
 * gmdb连接请求
 */
public class ConnectRequest extends AbstractCommonRequest
{
    
    /**
     * 构造
     * @param ddsConnection 连接
     * @param context 上下文
     */
    public ConnectRequest(GaussConnection ddsConnection, DefaultCHandlerContext<?> context)
    {
        // Hands the connection and channel context to the parent; this class keeps no state of its
        // own.
        super(ddsConnection, context);
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage#getMessageType()
     */
    @Override
    public int getMessageType()
    {
        // Constant type code for this request; the matching response reports its own separate
        // code.
        return 134807808;
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage#encodeBody(com.huawei.gauss.jdbc.inner.message.gmdb.DynamicByteBuffer)
     */
    @Override
    protected void encodeBody(DynamicByteBuffer buffer)
    {
        // 连接请求没有消息体
    }

    /* (non-Javadoc)
     * @see com.huawei.gauss.jdbc.inner.message.gmdb.AbstractMessage#getMessageTypeName()
     */
    @Override
    public String getMessageTypeName()
    {
        // Name used where the message type must be shown as text.
        return "ConnectRequest";
    }
}
