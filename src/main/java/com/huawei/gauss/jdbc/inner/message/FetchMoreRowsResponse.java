/*
 * Decodes a follow-up batch of rows and passes it to the RowsData already stored on the execute
 * context. That RowsData must therefore exist before this response is decoded.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class FetchMoreRowsResponse extends ExecuteResponse {
    public FetchMoreRowsResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 6;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        FetchAckInfo fetchAckInfo = new FetchAckInfo();

        getFetchAck(buffer, fetchAckInfo);

        boolean haveResultSet = (fetchAckInfo.getTotalRows() > 0);
        // With a zero row total nothing past the acknowledgement is read, and the existing
        // RowsData is left untouched, including its more-rows state.
        if (haveResultSet) {
            RowsData rowsData = ((AbstractExecuteContext) context).getRowsData();
            RowsData.RowData[] rows = parseToDataRows(fetchAckInfo.getTotalRows(), buffer);
            // Hands over the row count, the server's more-rows indicator and the parsed rows
            // together.
            rowsData.setFetchedMoreRows(fetchAckInfo.getTotalRows(), fetchAckInfo.getMoreRows(), rows);
        }
    }

    @Override
    public int getMessageType() {
        return 6;
    }

    @Override
    public String getMessageTypeName() {
        return "FetchMoreRowsResponse";
    }
}
