/*
 * Encodes a request for the next piece of a large object's data. The body holds the statement id,
 * the two reserved header bytes, a fixed 32-bit value, the LOB's current server offset, and its
 * locator bytes padded with zeros up to the connection's locator size.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

public class FetchLobDataRequest extends AbstractCommonRequest {

    public FetchLobDataRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 13;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
        buffer.put(this.fixHeader.reserved1);
        buffer.put(this.fixHeader.reserved2);
        AbstractGaussLob lob = ((FetchLobDataContext) context).getGaussLob();

        buffer.putInt(64512);

        int lobOffset = lob.getServerOffset();
        buffer.putInt(lobOffset);

        byte[] lobHandler = lob.getLobHandler();
        buffer.put(lobHandler);

        int locatorSize = ioClient.getLocatorSize();
        // A handle shorter than the locator size is followed by zero bytes so the field reaches
        // that width; a handle of that size or longer is written unchanged.
        if (lobHandler.length < locatorSize) {
            byte[] leftReserved = new byte[locatorSize - lobHandler.length];
            buffer.put(leftReserved);
        }
    }

    @Override
    public int getMessageType() {
        return 13;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchLobDataRequest";
    }
}
