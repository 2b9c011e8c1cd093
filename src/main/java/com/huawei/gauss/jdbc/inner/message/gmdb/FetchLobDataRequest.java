/*
 * Encodes a request for the next chunk of a large object's data. encodeBody reads the lob from the
 * FetchLobDataContext and writes the statement id, two reserved zero bytes, a fixed vsize, the
 * lob's server offset and its handler, zero-padded to ioClient's locator size.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * fetch lob data请求处理类
 * 
 */
public class FetchLobDataRequest extends AbstractCommonRequest {

    /**
     * 实例化该类
     * 
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext<?>
     */
    public FetchLobDataRequest(GaussConnection zeConnection, DefaultCHandlerContext<?> context) {
        super(zeConnection, context);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeBody(DynamicByteBuffer byteBuffer) throws SQLException {
        // statementId 32
        encodeStatementId(byteBuffer);

        // Reserved
        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) 0);

        // The context must be a FetchLobDataContext, or the cast throws ClassCastException after
        // the id and reserved bytes are already in the buffer.
        AbstractGaussLob lob = ((FetchLobDataContext) context).getDDSLob();

        // vsize
        byteBuffer.putInt(64512);

        // offset
        int offset = lob.getServerOffset();
        byteBuffer.putInt(offset);

        // lobHandler
        byte[] lobHandlerId = lob.getLobHandler();
        byteBuffer.put(lobHandlerId);

        // 填充剩余空间
        int locatorSize = ioClient.getLocatorSize();

        if (lobHandlerId.length < locatorSize) {
            // Example: a 20-byte handler with a locator size of 32 gets 12 zero bytes; a handler
            // as long as or longer than the locator size is written unpadded.
            byte[] leftReserved = new byte[locatorSize - lobHandlerId.length];
            byteBuffer.put(leftReserved);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.LOB_FETCH_DATA_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchLobDataRequest";
    }

}
