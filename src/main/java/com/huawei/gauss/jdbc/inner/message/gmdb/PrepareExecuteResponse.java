/*
 * Decodes a prepare-and-execute reply into the execute context and its statement: statement id and
 * type, then parameter and field metadata. Unless the language type is 2 or 3, it then reads an
 * affected-row count, out parameters and rows. The buffer is switched to the connection's byte
 * order before any read.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class PrepareExecuteResponse extends ExecuteResponse {
    public PrepareExecuteResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        buffer.order(this.gaussConnection.getIOClient().getByteOrder());

        decodeStatementIdAndType(buffer);

        decodeParamAndField(buffer);

        int langType = context.getStatement().getLangType();

        int[] affectedRows = new int[1];
        // Language types 2 and 3 carry no row section, so affected rows are recorded as zero and
        // decoding stops here.
        if ((langType == 2) || (langType == 3)) {
            affectedRows[0] = 0;

            ((AbstractExecuteContext<?>) context).setAffectedRows(affectedRows);
            return;
        }

        affectedRows[0] = 0;
        // Skips the one int that comes before the affected-row count.
        buffer.getInt();
        affectedRows[0] = buffer.getInt(); // 获取返回的affectedrow
        context.getStatement().setUpdateCount(affectedRows[0]);

        decodeOutParamsAndRows(buffer);
        ((AbstractExecuteContext<?>) context).setAffectedRows(affectedRows);

        // For language type 4 or SQL type 1 the update count is forced to -1 after decoding,
        // replacing the count set above.
        if ((context.getStatement().getLangType() == 4) || (context.getStatement().getSqlType() == 1)) {
            context.getStatement().setUpdateCount(-1);
        }
    }

    @Override
    public int getMessageType() {
        return MessageType.PREPARE_EXECUTE_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "PrepareExecuteResponse";
    }
}
