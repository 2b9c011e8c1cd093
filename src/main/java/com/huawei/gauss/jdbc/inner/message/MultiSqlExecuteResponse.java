/*
 * Decodes the reply to a multi-SQL execute. It reads the statement id, then a SQL count followed
 * by one affected-row count per SQL. Those counts are added into the shared sqlAffectedCounts
 * array of the MultiSqlPrepareStmtExecuteContext. Because the request has already moved the SQL
 * cursor forward by the time this arrives, getStartSqlIndex works back from the cursor to find
 * which SQL slots these counts belong to.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.prepare.MultiSqlPrepareStmtExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class MultiSqlExecuteResponse extends ExecuteResponse {

    public MultiSqlExecuteResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.MULTI_SQL_REQUEST;
    }

    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) throws SQLException {
        // The byte order comes from the I/O client and is set before any field is read.
        message.order(gaussConnection.getIOClient().getByteOrder());
        decodeStatementId(message);
        decodeMultiSqlInfo(message);
    }

    private void decodeMultiSqlInfo(ByteBuffer message) throws SQLException {
        int sqlNum = message.getInt();
        int[] sqlAffectedCounts = ((MultiSqlPrepareStmtExecuteContext) context).getMultiSqlsData()
                .getSqlAffectedCounts();
        int startSqlIndex = getStartSqlIndex(sqlNum);
        for (int i = startSqlIndex; i < sqlNum + startSqlIndex; i++) {
            // Each 64-bit count is narrowed to int and added rather than stored. A SQL whose
            // parameters spanned several messages therefore accumulates its counts across them.
            int sqlAffectedCount = (int) message.getLong();
            sqlAffectedCounts[i] = sqlAffectedCounts[i] + sqlAffectedCount;
        }
    }

    /**
     * The end index is the last SQL once the list is finished. Otherwise it is the current index
     * if the current SQL was executed with parameters still pending, or the SQL just before the
     * cursor if it was not. The start index is end − sqlNum + 1. For example, with the cursor at
     * 3, the current SQL not executed and sqlNum 3, end is 2 and start is 0.
     */
    private int getStartSqlIndex(int sqlNum) throws SQLException {
        int endSqlIndex;
        MultiSqlPrepareStmtExecuteContext multiContext = (MultiSqlPrepareStmtExecuteContext) context;
        if (multiContext.getMultiSqlsData().isEnd()) {
            endSqlIndex = multiContext.getMultiSqlsData().getSqlInfoSize() - 1;
        } else {
            if (multiContext.getMultiSqlsData().getCurrentPreSqlInfo().hasExecuted(context.getStatement())) {
                endSqlIndex = multiContext.getMultiSqlsData().getCurrentSqlIndex();
            } else {
                endSqlIndex = multiContext.getMultiSqlsData().getCurrentSqlIndex() - 1;
            }
        }
        return endSqlIndex - sqlNum + 1;
    }

    protected void decodeStatementId(ByteBuffer message) {
        // getShort sign-extends when widened to int.
        int prepareStmtId = message.getShort();
        context.getStatement().setStatementId(prepareStmtId);
        // reserved bytes
        message.get();
        message.get();
    }

    @Override
    public int getMessageType() {
        return MessageType.PREPARE_EXECUTE_RESPONSE;
    }

    @Override
    public String getMessageTypeName() {
        return "MultiSqlExecuteResponse";
    }
}
