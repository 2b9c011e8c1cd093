/*
 * Decodes an execute response body from a ByteBuffer into the statement and execute context held
 * by the base class. decodeGmdbBodyMsg reads the affected-row count and then calls
 * decodeOutParamsAndRows. That method reads, in order, the row header, optional final field
 * definitions, cursor result sets and callable out values, the row data, and finally the generated
 * keys. Row decoding relies on the field definitions and the sql/lang types stored on the
 * statement; decodeParamAndField and decodeStatementIdAndType set these, and
 * FetchCursorRowsResponse calls them itself. parseToDataRows is the shared row decoder for both
 * the result rows and the generated keys.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.CallableParams;
import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.List;

/**
 * Execute gmdb响应消息体
 */
public class ExecuteResponse extends AbstractCommonResponse {
    
    public ExecuteResponse(GaussConnection ddsConnection, DefaultCHandlerContext<?> context) {
        super(ddsConnection, context);
    }
    
    /**
     * haveResultSet is computed as 1 exactly when the row count read from the buffer is above
     * EMPTY_DATA_COUNT, so the two are compared against this value.
     */
    protected final static int HAS_RESULT_SET = 1;
    
    protected final static int EMPTY_DATA_COUNT = 0;
    
    /**
     * A two-bit flag of 0 consumes no bytes and yields a FieldValue with length -1 and an empty
     * byte array.
     */
    protected final static int NULL_LENGTH = 0;
    
    // 4字节定长类型
    protected final static int FOUR_LENGTH = 1;
    
    // 8字节定长类型
    protected final static int EIGHT_LENGTH = 2;
    
    // 变长类型
    protected final static int CHANGE_LENGTH = 3;
    
    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo ddsInfo) throws SQLException {
        int langType = context.getStatement().getLangType();
        int sqlType = context.getStatement().getSqlType();
        // A one-element array is used because the same array instance is handed to the context as
        // the affected-row holder.
        final int[] affectedRows = { 0 };
        // langType为2、3时不解析消息体，影响行数为0
        if (langType != 3 && langType != 2) {
            // Skips four leading bytes before the affected-row count; the read position must
            // advance past them to stay aligned.
            buffer.getInt();
            affectedRows[0] = buffer.getInt();
            context.getStatement().setUpdateCount(affectedRows[0]);
            
            // May overwrite the update count just set, resetting it to -1 when sqlType is 1 or
            // langType is 4.
            decodeOutParamsAndRows(buffer);
            
            if (langType == 1 && sqlType != 1) {
                ((AbstractExecuteContext<?>) context).setAffectedRows(affectedRows);
            }
            return;
        }
        ((AbstractExecuteContext<?>) context).setAffectedRows(affectedRows);
        
    }
    
    protected void decodeStatementIdAndType(ByteBuffer buffer) {
        short stmtId = buffer.getShort();
        context.getStatement().setStatementId(stmtId);
        short statementType = buffer.getShort();
        // The 16-bit type field packs sqlType in the low 12 bits and langType in the top 4; for
        // example 0x4003 gives sqlType 3 and langType 4, and the mask after the shift discards
        // sign extension from a negative short.
        int sqlType = statementType & 0x0fff;
        int langType = (statementType >> 12) & 0x000f;
        
        context.getStatement().setSqlType(sqlType);
        context.getStatement().setLangType(langType);
    }
    
    /**
     * 解析参数个数和字段信息
     * 
     * @param buffer 消息缓存
     * @throws SQLException 解析失败
     */
    protected void decodeParamAndField(ByteBuffer buffer) throws SQLException {
        AbstractExecuteContext<?> ctx = (AbstractExecuteContext<?>) context;
        // 字段个数 2字节
        short columnCount = buffer.getShort();
        // 参数个数 2字节
        byte[] ba = new byte[2];
        buffer.get(ba);
        // unsigned short
        int paramCount = BytesUtil.toUnsignedShort(ba, 0, ctx.getDDSConnection().isBigEndianess());
        // 跳过每个参数的定义，每个8字节
        for (int i = 0; i < paramCount; i++) {
            buffer.getInt();
            buffer.getInt();
        }
        // Field definitions must be read after the parameter entries are skipped, because they
        // follow them in the buffer.
        RowsData.FieldDef[] fieldDefs = new RowsData.FieldDef[columnCount];
        for (int i = 0; i < columnCount; i++) {
            fieldDefs[i] = new RowsData.FieldDef(buffer, false);
        }
        GaussStatement stmt = ctx.getStatement();
        stmt.setFieldDefs(fieldDefs);
        
        // For langType 4 the callable parameter definitions follow the field definitions;
        // decodeOutParamsAndRows later reads the out values through the CallableParams stored
        // here.
        if (context.getStatement().getLangType() == 4) {
            CallableParams callableParams = new CallableParams(context.getStatement());
            callableParams.decodeCallableParamDefs(buffer);
            context.getStatement().setCallableParams(callableParams);
        }
    }
    
    /**
     * Reads the row header, then the optional final field definitions, then cursors and callable
     * out values for langType 4, then rows, then generated keys; the order mirrors the buffer
     * layout, so moving a step misaligns every later read.
     */
    protected void decodeOutParamsAndRows(ByteBuffer buffer) throws SQLException {
        RowsData.FieldDef[] fieldDefs = context.getStatement().getFieldDefs();
        int columnCount = context.getStatement().getFieldDefs().length;
        int rowCount = buffer.getShort();

        // 是否还有更多行
        int hasMoreRow = buffer.get();

        // 忽略1字节
        buffer.get();

        // 是否有结果集
        int haveResultSet = rowCount > EMPTY_DATA_COUNT ? 1 : 0;

        if (context.getStatement().getSqlType() == 1
                || context.getStatement().getLangType() == 4) {
            context.getStatement().setUpdateCount(-1);
        }

        int finalColumnDefsCount;
        RowsData.FieldDef[] finalfFieldDefs = null;

        // The final field-definition count and the two padding bytes are always consumed, but the
        // definitions themselves are present only when rowCount is positive.
        finalColumnDefsCount = buffer.getShort();

        // 忽略2字节
        buffer.getShort();

        if (haveResultSet == HAS_RESULT_SET) {
            finalfFieldDefs = new RowsData.FieldDef[finalColumnDefsCount];
            for (int i = 0; i < finalColumnDefsCount; i++) {
                finalfFieldDefs[i] = new RowsData.FieldDef(buffer, true);
            }
        }

        if (context.getStatement().getLangType() == 4) {
            List<Long> listCursors = ((AbstractExecuteContext<?>) context)
                    .getMultiResultSets();

            for (Long cursor : listCursors) {
                context.getStatement().addOneReturnResultSet(cursor);
            }
        }

        if ((context.getStatement().getLangType() == 4)
                && this.getFixHeader().hasOutputParams()) {
            CallableParams callableParams = context.getStatement().getCallableParams();
            callableParams.decodeCallableOutParamValues(buffer);
        }

        // Rows are decoded only when the statement has field definitions; with a positive rowCount
        // but zero columns the row bytes are left in the buffer for decodeGeneratedKeys.
        if (columnCount > 0) {

            // 可能是空结果集，只有列定义，行为空
            RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
            if (haveResultSet == HAS_RESULT_SET) {
                rows = parseToDataRows(rowCount, buffer);
            }

            RowsData rowsData = new RowsData(fieldDefs, rows, hasMoreRow,
                    ddsConnection.getIOClient().getByteOrder());
            rowsData.setFinalDefs(finalfFieldDefs);
            ((AbstractExecuteContext<?>) context).setRowsData(rowsData);
        }

        // Receives the same rowCount, so for sqlType 3 or 5 with keys enabled that many key rows
        // are decoded from the remaining bytes.
        decodeGeneratedKeys(buffer, rowCount);

    }
    
    /**
     * 解析返回主键，编码与row一致
     * 
     * @param buffer 消息缓存
     * @param rowCount 行数
     * @throws SQLException 解析失败
     */
    private void decodeGeneratedKeys(ByteBuffer buffer, int rowCount) throws SQLException {
        AbstractExecuteContext<?> executeCtx = (AbstractExecuteContext<?>) context;
        int hasMoreRow = 0;
        
        RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
        // 没有开启时，不解析主键
        if (executeCtx.getAutoGeneratedKeys() != 1) {
            executeCtx.setGeneratedKeyRowsData(null);
            return;
        } else if (context.getStatement().getSqlType() == 3
                || context.getStatement().getSqlType() == 5) {
            if (rowCount > EMPTY_DATA_COUNT) {
                rows = parseToDataRows(rowCount, buffer);
            }

        }

        // 主键结果集固定为一列BIGINT
        RowsData.FieldDef[] fieldDefs = new RowsData.FieldDef[1];
        // Key rows are always wrapped in a single BIGINT column named GENERATED_KEY with
        // hasMoreRow 0; any sqlType other than 3 or 5 gets the empty row set.
        fieldDefs[0] = new RowsData.FieldDef();
        fieldDefs[0].setFieldType(FieldType.BIGINT);
        fieldDefs[0].setColumnName("GENERATED_KEY");

        RowsData rowsData = new RowsData(fieldDefs, rows, hasMoreRow, ddsConnection.getIOClient().getByteOrder());
        executeCtx.setGeneratedKeyRowsData(rowsData);
    }
    
    /**
     * Decodes rowCount rows; each row starts with a length short, a column-count short and one
     * skipped byte, then a bitmap holding two length flags per column, then the values in column
     * order.
     */
    protected RowsData.RowData[] parseToDataRows(int rowCount, ByteBuffer bb) {
        RowsData.RowData[] rows = new RowsData.RowData[rowCount];
        short columnCount = -1;
        int bitsLen = -1;
        byte[] bitsLenBytes = null;

        for (int i = 0; i < rowCount; ++i) {
            bb.getShort(); // messageLenth
            short colCount = bb.getShort();
            // 列数与标志位长度以第一行为准
            if (columnCount == -1) {
                columnCount = colCount;
                // Three bytes hold flags for up to 12 columns; beyond that, bytes are added in
                // steps of 4 (16 columns each): for 13 columns (13-12+15)&~15 = 16, and 16>>2 = 4,
                // giving 7 bytes, enough for 28 columns.
                if (columnCount <= 12) {
                    bitsLen = 3;
                } else {
                    bitsLen = 3 + (((columnCount - 12 + 15) & 0xFFFFF0) >> 2);
                }
                bitsLenBytes = new byte[bitsLen];
            }

            RowsData.FieldValue[] rowValues = new RowsData.FieldValue[columnCount];
            RowsData.RowData rowData = new RowsData.RowData(rowValues);
            // 忽略1字节
            bb.get();

            bb.get(bitsLenBytes);

            int columnFlag = -1;

            for (int j = 0; j < columnCount; ++j) {
                // 每个字段的长度标志占两个bit，一个字节存放4个字段
                if (j % 4 == 0) {
                    // Reloads the flag byte every fourth column; between reloads the byte is
                    // shifted right by 2, so its low two bits always belong to column j.
                    columnFlag = bitsLenBytes[j >> 2];
                }

                switch (columnFlag & 0x03) {
                    case NULL_LENGTH:
                        rowValues[j] = new RowsData.FieldValue((short) -1, new byte[0]);
                        break;
                    case FOUR_LENGTH:
                        byte[] bytes4 = new byte[4];
                        bb.get(bytes4);
                        rowValues[j] = new RowsData.FieldValue((short) 4, bytes4);
                        break;
                    case EIGHT_LENGTH:
                        byte[] bytes8 = new byte[8];
                        bb.get(bytes8);
                        rowValues[j] = new RowsData.FieldValue((short) 8, bytes8);
                        break;
                    case CHANGE_LENGTH:
                        short curColumnLength = bb.getShort();
                        // 连同2字节的columnLength一起4字节对齐
                        short curColumnTmp = (short) (curColumnLength
                                + (4 - (curColumnLength + 2) % 4) % 4);
                        byte[] bytes = new byte[curColumnTmp];
                        bb.get(bytes);
                        // The FieldValue keeps the unpadded length, while its byte array also
                        // holds the padding bytes.
                        rowValues[j] = new RowsData.FieldValue(curColumnLength, bytes);
                        break;
                    default:
                        break;
                }
                columnFlag = columnFlag >> 2;
            }
            rows[i] = rowData;
        }
        return rows;
    }
    
    @Override
    public int getMessageType() {
        return 5;
    }
    
    @Override
    public String getMessageTypeName() {
        return "ExecuteResponse";
    }
    
}
