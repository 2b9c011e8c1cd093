/*
 * Decodes the reply to a load-data step, and what the reply holds depends on the phase recorded in
 * the context. Phase 2 first returns a statement id, which is stored on the statement, plus two
 * one-byte fields. Every phase then returns a length-prefixed string that is stored as the load
 * file.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.LoadDataContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * this class is LoadDataResponse
 */
public class LoadDataResponse extends ExecuteResponse {
    /**
     * LoadDataResponse
     *
     * @param gaussConnection gaussConnection
     * @param context context
     */
    public LoadDataResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 28;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        short loadPhase = ((LoadDataContext) this.context).getLoadPhase();
        if (loadPhase == 2) {
            int prepareStmtId = buffer.getShort();
            AbstractExecuteContext<?> prepareContext = (AbstractExecuteContext<?>) this.context;
            prepareContext.getStatement().setStatementId(prepareStmtId);
            buffer.get(); // is copy success
            buffer.get(); // is reserve
        }

        int length = buffer.getInt(); // get sql length
        byte[] fetchedData = new byte[length];
        buffer.get(fetchedData); // get sql
        // Decoded with the connection charset, the same one LoadDataRequest uses to encode its
        // data.
        String value = BytesUtil.toString(fetchedData, ioClient.getCharset());
        ((LoadDataContext) this.context).setLoadFile(value);
        // Phase 8 reports exactly one affected row, both as the batch result array and as the
        // statement's update count, whatever bytes were received.
        if (loadPhase == 8) {
            int[] affectedRows = new int[1];
            affectedRows[0] = 1;
            ((LoadDataContext) this.context).setAffectedRows(affectedRows);
            this.context.getStatement().setUpdateCount(1);
        }
    }

    @Override
    public int getMessageType() {
        return 28;
    }

    @Override
    public String getMessageTypeName() {
        return "LoadDataResponse";
    }
}
