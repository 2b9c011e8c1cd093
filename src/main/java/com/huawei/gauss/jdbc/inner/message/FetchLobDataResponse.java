/*
 * Decodes one chunk of LOB data. It reads the chunk length and an end flag, sets the LOB's hasNext
 * state, and appends the bytes to the LOB's receive buffer.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;

public class FetchLobDataResponse extends AbstractCommonResponse {

    public FetchLobDataResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 13;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) {
        AbstractGaussLob lob = ((FetchLobDataContext) context).getGaussLob();
        int fetchedDataLength = buffer.getInt();
        int eof = buffer.getInt();
        // A zero end flag means more data remains (hasNext 1); any other value marks the end.
        if (eof == 0) {
            lob.setHasNext(1);
        } else {
            lob.setHasNext(0);
        }

        // An empty chunk forces hasNext to 0 even when the end flag said more remains, so no
        // further fetch is signalled after a zero-length reply.
        if (fetchedDataLength == 0) {
            lob.setHasNext(0);
        }

        byte[] fetchedData = new byte[fetchedDataLength];
        buffer.get(fetchedData);
        lob.getReceiveBuffer().put(fetchedData);
    }

    @Override
    public int getMessageType() {
        return 13;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchLobDataResponse";
    }
}
