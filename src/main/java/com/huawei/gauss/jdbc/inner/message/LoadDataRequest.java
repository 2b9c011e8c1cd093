/*
 * Encodes one step of a data-load exchange: the statement id, the load phase from the context,
 * then the SQL text or batch data. The data goes as a byte length followed by the bytes,
 * zero-padded to the size BytesUtil.align4BytesLength returns. LoadDataResponse reads the reply
 * according to the same phase.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.LoadDataContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

/**
 * this class is LoadDataRequest
 */
public class LoadDataRequest extends AbstractCommonRequest {
    /**
     * LoadDataRequest
     *
     * @param gaussConnection gaussConnection
     * @param context context
     */
    public LoadDataRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 28;
    }

    @Override
    protected void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeStatementId(buffer);
        AbstractExecuteContext<?> tempContext = (AbstractExecuteContext<?>) this.context;
        short loadPhase = ((LoadDataContext) tempContext).getLoadPhase();
        buffer.putShort(loadPhase); // operate type
        String batchData = ((LoadDataContext) tempContext).getSqlOrBatchData(); // send data
        // Encoded with the connection charset, so the length written next counts bytes, not
        // characters.
        byte[] batchDataArray = batchData.getBytes(ioClient.getCharset()); // encode
        // The length sent is the unpadded byte count, which tells the reader where the real data
        // ends; the padding is the zeros left in the freshly allocated array.
        buffer.putInt(batchDataArray.length);
        int align4BytesSqlLength = BytesUtil.align4BytesLength(batchDataArray.length);
        byte[] tempContent = new byte[align4BytesSqlLength];
        System.arraycopy(batchDataArray, 0, tempContent, 0, batchDataArray.length);
        buffer.put(tempContent);
    }

    @Override
    public int getMessageType() {
        return 28;
    }

    @Override
    public String getMessageTypeName() {
        return "LoadDataRequest";
    }
}
