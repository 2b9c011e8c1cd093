/*
 * Decodes the server's reply to a lob fetch, sets whether more data follows on the context's lob
 * and appends the returned bytes to that lob's receive buffer.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

/**
 * 
 * fetch lob data响应处理类
 * 
 */
public class FetchLobDataResponse extends AbstractCommonResponse {

    /**
     * 实例化该类
     * 
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext
     */
    public FetchLobDataResponse(GaussConnection zeConnection, DefaultCHandlerContext<?> context) {
        super(zeConnection, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.LOB_FETCH_DATA_RESPONSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void decodeGmdbBodyMsg(ByteBuffer deByteBuffer, GaussInfo zeInfo) {
        AbstractGaussLob ddsLob = ((FetchLobDataContext) context).getDDSLob();

        int vSize = deByteBuffer.getInt();
        int vFull = deByteBuffer.getInt();
        // hasNext ends as 1 only when vFull is 0 and vSize is non-zero; e.g. vSize 100 with vFull
        // 0 gives 1, while vSize 0 forces 0 whatever vFull says.
        if (vFull == 0) {
            ddsLob.setHasNext(1);
        } else {
            ddsLob.setHasNext(0);
        }
        // vSize为0时没有更多数据
        if (vSize == 0) {
            ddsLob.setHasNext(0);
        }

        byte[] data = new byte[vSize];
        // Reads exactly vSize bytes; the ByteBuffer throws BufferUnderflowException if fewer
        // remain.
        deByteBuffer.get(data);
        ddsLob.getReceiveBuffer().put(data);

    }

    @Override
    public String getMessageTypeName() {
        return "FetchLobDataResponse";
    }

}
