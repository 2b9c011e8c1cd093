/*
 * Decodes a fetch-more reply: it skips the statement id, reads the row count, the more flag and a
 * reserved byte, then parses the rows and stores them with the flag in the context's RowsData.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * fetch more数据返回处理类
 * 
 */
public class FetchMoreRowsResponse extends ExecuteResponse {

    /**
     * 实例化该类
     * 
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext
     */
    public FetchMoreRowsResponse(GaussConnection zeConnection, DefaultCHandlerContext<?> context) {
        super(zeConnection, context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.FETCH_MORE_ROWS_RESPONSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void decodeGmdbBodyMsg(ByteBuffer deByteBuffer, GaussInfo zeInfo)
            throws SQLException {

        // StatementId 32
        deByteBuffer.getInt();

        // Count (2 bytes), flag and reserved byte take four bytes, so row data starts at the
        // eighth byte of the body.
        short rows = deByteBuffer.getShort();
        byte byMore = deByteBuffer.get();
        // 保留位
        deByteBuffer.get();
        // A count of 0 or less stores nothing, so byMore is dropped and RowsData keeps its
        // previous state.
        if (rows > 0) {
            // 解析fetch more数据的位置
            RowsData rowsData = ((AbstractExecuteContext) context).getRowsData();
            RowsData.RowData[] arrayRows = parseToDataRows(rows, deByteBuffer);
            rowsData.setFetchedMoreRows(rows, byMore, arrayRows);
        }
    }

    @Override
    public String getMessageTypeName() {
        return "FetchMoreRowsResponse";
    }
}
