/*
 * Packs several prepared SQL statements into one execute message. The layout is the statement id,
 * autocommit and reserved bytes, and a SQL count slot; then, for each SQL, its text (or a zero int
 * if already executed), a parameter-set header and its bound parameters. encodeBody walks the
 * GaussMultiSqlsData cursor, and encodeParams advances that cursor only when all of a SQL's
 * parameters fit. When parameters overflow, the next message resumes on the same SQL. The count
 * slot and the message length are patched after the body is written.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.GaussMultiSqlsData;
import com.huawei.gauss.channel.context.statement.GaussPreparedSqlInfo;
import com.huawei.gauss.channel.context.statement.ParamsData;
import com.huawei.gauss.channel.context.statement.ParamsDataProcessor;
import com.huawei.gauss.channel.context.statement.prepare.MultiSqlPrepareStmtExecuteContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;

public class MultiSqlExecuteRequest extends ExecuteRequest {
    /**
     * Fixed per-SQL overhead added to the SQL text length when deciding whether the next SQL still
     * fits.
     */
    private static final int SQLLENPLUSPARAMSETSIZE = 8;

    public MultiSqlExecuteRequest(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.MULTI_SQL_REQUEST;
    }

    @Override
    protected void encodeEnd(DynamicByteBuffer dynamicByteBuffer) {
        // Runs after the body, so the length returned by flip covers everything. That length is
        // stored as sendMsgLen and patched into the header slot at encodeMsgMsgLenPosition.
        int msgLen = dynamicByteBuffer.flip();
        sendMsgLen = msgLen;
        dynamicByteBuffer.putInt(encodeMsgMsgLenPosition, msgLen);
    }

    @Override
    protected void encodeBody(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        encodeStatementId(dynamicByteBuffer);

        encodeAutoCommit(dynamicByteBuffer);
        int sqlNumPosition = dynamicByteBuffer.position();
        // placeholder for the sql count, filled in after encoding
        dynamicByteBuffer.putInt(0);
        int sqlNum = 0;
        GaussMultiSqlsData gaussMultiSqlsData = ((MultiSqlPrepareStmtExecuteContext) context).getMultiSqlsData();
        // The sqlNum == 0 test forces the first SQL in even if it exceeds the size limit, so a
        // single large SQL is still sent. After that, encoding stops at the end of the list or
        // when canHoldNextSql refuses.
        while (sqlNum == 0 || (!gaussMultiSqlsData.isEnd() && canHoldNextSql(dynamicByteBuffer))) {
            sqlNum++;
            encodeDifferentSigment(dynamicByteBuffer);
            encodeParams(dynamicByteBuffer);
        }
        // Replaces the zero placeholder with the number of SQLs actually encoded.
        dynamicByteBuffer.putInt(sqlNumPosition, sqlNum);
    }

    /**
     * Returns false when the current SQL is already encoded, which happens when its parameters
     * overflowed and encodeParams left the index on it. Otherwise it returns whether capacity + 8
     * + the aligned SQL length stays within 98304. For example, a capacity of 90000 and an aligned
     * length of 100 gives 90108, which fits.
     */
    private boolean canHoldNextSql(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        GaussPreparedSqlInfo currentPreSqlInfo = ((MultiSqlPrepareStmtExecuteContext) context).getMultiSqlsData()
                .getCurrentPreSqlInfo();
        if (currentPreSqlInfo.hasEncoded()) {
            return false;
        }
        int nextSqlLength = BytesUtil.align4BytesLength(
            currentPreSqlInfo.getParsedSql().getToServerSql().getBytes(ioClient.getCharset()).length);
        return dynamicByteBuffer.capacity() + SQLLENPLUSPARAMSETSIZE + nextSqlLength <= 98304;
    }

    /**
     * Writes 1 or 0 from the connection's autocommit setting, followed by one reserved byte.
     */
    private void encodeAutoCommit(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        byte autoCommit = context.getGaussConnection().getAutoCommit() ? (byte) 1 : 0;
        dynamicByteBuffer.put(autoCommit);
        dynamicByteBuffer.put(fixHeader.reserved1);
    }

    @Override
    protected void encodeParams(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        // Set by doEncodeParams when some parameter sets did not fit and must go in a later
        // package.
        boolean hasNextPakage = false;
        GaussMultiSqlsData gaussMultiSqlsData = ((MultiSqlPrepareStmtExecuteContext) context).getMultiSqlsData();
        ParamsData paramsData = gaussMultiSqlsData.getCurrentPreSqlInfo().getParamsData();
        if (paramsData != null && paramsData.getParamCount() > 0) {
            ParamsDataProcessor processor = paramsData.getProcessor();
            hasNextPakage = doEncodeParams(processor, dynamicByteBuffer, true);
            int bindCount = paramsData.getBatchCount();
            paramsData.markPosition();
            // On overflow, the mark steps back one and the written batch count drops by one. For
            // example, a batch of 5 that overflows records 4 in the batch-count slot.
            if (hasNextPakage) {
                paramsData.decreaseMark();
                bindCount--;
            }
            dynamicByteBuffer.putShort(batchCountPosition, (short) bindCount);
        }
        // The SQL index advances only when this SQL's parameters are complete, including the case
        // of a SQL with no parameters. Otherwise the next message continues the same SQL.
        if (!hasNextPakage) {
            gaussMultiSqlsData.increaseSqlIndex();
        }
    }

    @Override
    protected void encodeDifferentSigment(DynamicByteBuffer dynamicByteBuffer) throws SQLException {
        GaussPreparedSqlInfo currentPreSqlInfo = ((MultiSqlPrepareStmtExecuteContext) context).getMultiSqlsData()
                .getCurrentPreSqlInfo();
        // The SQL text is sent only if this statement has not executed it yet; otherwise a zero
        // int takes the place of the text.
        if (!currentPreSqlInfo.hasExecuted(context.getStatement())) {
            encodeSql(dynamicByteBuffer, currentPreSqlInfo.getParsedSql().getToServerSql());
            currentPreSqlInfo.setHasEncoded(true);
        } else {
            dynamicByteBuffer.putInt(0);
        }

        // Remembers where the batch-count short goes. It is written as 0 now and patched by
        // encodeParams.
        batchCountPosition = dynamicByteBuffer.position();
        dynamicByteBuffer.putShort((short) 0);
        dynamicByteBuffer.put(fixHeader.reserved1);
        dynamicByteBuffer.put(fixHeader.reserved2);
    }

    @Override
    public int getMessageType() {
        return MessageType.PREPARE_EXECUTE_REQUEST;
    }

    @Override
    public String getMessageTypeName() {
        return "MultiSqlExecuteRequest";
    }
}
