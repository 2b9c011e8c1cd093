/*
 * Decodes the body of an execute reply, command and message type 5, from a ByteBuffer and stores
 * the results on the statement and its AbstractExecuteContext. decodeExecBody reads the
 * affected-row count. decodeOutParamsAndRows then reads, in this order, the row header, final
 * column definitions, callable out parameters, the rows themselves and generated keys; each read
 * advances the shared buffer, so the order must not change. Field widths depend on the protocol
 * version reported by ioClient, and version 27 and later use wider counts and extra padding.
 * Further protected helpers decode fetch acknowledgements, statement id and type, and parameter
 * and column definitions.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.CallableParams;
import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.util.BytesUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.List;

/**
 * 执行的报文解码
 *
 */
public class ExecuteResponse extends AbstractCommonResponse {
    /**
     * Marks that the reply carries rows, which is derived from a row count above zero.
     */
    protected static final int HAS_RESULT_SET = 1;

    /**
     * A column count of zero in a row header means the real count follows in the next short.
     */
    protected static final int EMPTY_DATA_COUNT = 0;

    /**
     * Two-bit per-column codes read by parseColData: a null value, a 4-byte value, an 8-byte
     * value, and a length-prefixed value padded to 4 bytes.
     */
    protected static final int NULL_LENGTH = 0;

    protected static final int FOUR_LENGTH = 1;

    protected static final int EIGHT_LENGTH = 2;

    protected static final int CHANGE_LENGTH = 3;

    /**
     * 构造方法，记录当前上下文
     *
     * @param gaussConnection connection
     * @param context context
     */
    public ExecuteResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        // Identifies this decoder to the header as command 5, the same value getMessageType
        // returns.
        fixHeader.cmdType = 5;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        decodeExecBody(buffer, gaussInfo);
    }

    /**
     *
     * <功能描述> 解码执行执行体<br>
     * <功能详细描述> 解码执行执行体<br>
     *
     * @param buffer 缓存
     * @param gaussInfo 额外信息
     * @throws SQLException sql异常
     */
    protected void decodeExecBody(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        // Language types 2 and 3 carry no affected-row data here, so the context gets a zero count
        // and the buffer is left unread.
        int langType = context.getStatement().getLangType();
        int[] affectedRows = new int[1];
        affectedRows[0] = 0;

        if (langType == 3 || langType == 2) {
            ((AbstractExecuteContext<?>)context).setAffectedRows(affectedRows);
            return;
        }

        // From version 27 the affected count is an 8-byte value, narrowed to int, followed by a
        // 4-byte total. Older peers send two 4-byte values, and the second one is used as the
        // count.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_27.getValue()) {
            // affectedRows
            affectedRows[0] = (int)buffer.getLong();

            // allAffectedRows
            buffer.getInt();
        } else {
            // affectedRows
            buffer.getInt();

            // allAffectedRows
            affectedRows[0] = buffer.getInt();
        }
        // The update count is set before the rows are decoded; decodeOutParamsAndRows may reset it
        // to -1.
        this.context.getStatement().setUpdateCount(affectedRows[0]);

        // 解码out 参数，cursor/
        // result set
        decodeOutParamsAndRows(buffer);

        // 交给上家处理
        ((AbstractExecuteContext<?>)context).setAffectedRows(affectedRows);

        // Callable statements (language type 4) and SQL type 1 never report an update count, so it
        // is forced to -1 after decoding.
        if (context.getStatement().getLangType() == 4 || context.getStatement().getSqlType() == 1) {
            this.context.getStatement().setUpdateCount(-1);
        }
    }

    /**
     *
     * <功能描述>
     * <功能详细描述> 获得连接端向客户端确认的信息<br>
     * 主要是能否继续获得数据的信息<br>
     *
     * @param buffer 缓存
     * @param fetchAckInfo  返回信息
     */
    protected void getFetchAck(ByteBuffer buffer, FetchAckInfo fetchAckInfo) {
        // A version 27 acknowledgement takes 16 bytes: 8 skipped, a 4-byte total, the more-rows
        // flag and 3 reserved bytes. An older one takes 8 bytes: 4 skipped, an unsigned 2-byte
        // total in the connection's byte order, the flag and 1 reserved byte.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_27.getValue()) {
            // canReturnRows
            buffer.getLong();

            // totalRows
            fetchAckInfo.totalRows = buffer.getInt();

            // moreRows
            fetchAckInfo.moreRows = buffer.get();

            // reserved
            byte[] reversed = new byte[3];
            buffer.get(reversed);
        } else {
            // returnRows
            buffer.getInt();

            // totalRows
            byte[] bt = new byte[2];
            buffer.get(bt);
            fetchAckInfo.totalRows =
                BytesUtil.toUnsignedShort(bt, 0, context.getGaussConnection().isBigEndianess());

            // moreRows
            fetchAckInfo.moreRows = buffer.get();

            // reserved
            buffer.get();
        }
    }

    /**
     *
     * <功能描述> 解码statmentId和类型<br>
     * <功能详细描述> 解码statmentId和类型<br>
     *
     * @param buffer 缓存
     */
    protected void decodeStatementIdAndType(ByteBuffer buffer) {
        short stmtId = buffer.getShort();
        context.getStatement().setStatementId(stmtId);
        short statementType = buffer.getShort();
        // The type short packs the SQL type into its low 12 bits and the language type into its
        // top 4; for example, 0x4001 gives language type 4 and SQL type 1. The mask after the
        // shift removes sign extension for negative shorts.
        int sqlType = statementType & 0x0FFF;
        int langType = (statementType >> 12) & 0x0F;
        context.getStatement().setSqlType(sqlType);
        context.getStatement().setLangType(langType);
    }

    /**
     * <功能描述> 解码参数和字段<br>
     * <功能详细描述> 解码参数和字段<br>
     *
     * @param buffer 缓存
     * @throws SQLException SQL异常
     */
    protected void decodeParamAndField(ByteBuffer buffer) throws SQLException {
        // Reads the column count as a signed short and the parameter count as an unsigned short in
        // the connection's byte order, then skips the parameter entries before building the column
        // definitions.
        AbstractExecuteContext<?> ctx = (AbstractExecuteContext<?>)context;

        // 列数
        int columnCount = buffer.getShort();

        // paramCount
        byte[] ba = new byte[2];
        buffer.get(ba);
        int paramCount = BytesUtil.toUnsignedShort(ba, 0, ctx.getGaussConnection().isBigEndianess());

        // 解码参数数组
        for (int i = 0; i < paramCount; i++) {
            // Version 23 and later send each parameter as a 4-byte name length followed by a name
            // padded to a multiple of 4. The padded length is checked against the remaining bytes
            // before the array is allocated. Older peers send two 4-byte values, and in both cases
            // the content is skipped.
            if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_23.getValue()) {
                // columnNameLen
                int columnNameLen = buffer.getInt();
                int align4BytesColumnLen = BytesUtil.align4BytesLength(columnNameLen);
                checkRemaining(buffer, align4BytesColumnLen);

                // columnName
                byte[] name = new byte[align4BytesColumnLen];
                buffer.get(name);
            } else {
                // paramsId
                buffer.getInt();

                // paramsType
                buffer.getInt();
            }
        }

        // 获取列信息
        RowsData.FieldDef[] fieldDefs = new RowsData.FieldDef[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Each FieldDef reads its own definition from the buffer, so columns are decoded
            // strictly in order; these pass false, while the final definitions pass true.
            fieldDefs[i] = new RowsData.FieldDef(buffer, false, gaussConnection.getIOClient().getCharset());
        }

        // 将列保存到stmt
        GaussStatement stmt = ctx.getStatement();
        stmt.setFieldDefs(fieldDefs);

        // callable statement
        // 需要解析参数列表
        if (context.getStatement().getLangType() == 4) {
            // 获取参数信息
            CallableParams callableParams = new CallableParams(context.getStatement());

            // 解码param defs
            callableParams.decodeCallableParamDefs(buffer);

            // 设置到statment
            context.getStatement().setCallableParams(callableParams);
        }
    }

    /**
     *
     * <功能描述> 解码参数和行<br>
     * <功能详细描述> 解码参数和行<br>
     *
     * @param buffer 缓存
     * @throws SQLException sql异常
     */
    protected void decodeOutParamsAndRows(ByteBuffer buffer) throws SQLException {
        // 得到ackinfo
        int rowCount = decodeRowCountOnePacket(buffer);

        // A row count of zero means no result set, so neither final column definitions nor rows
        // are read from the buffer.
        int haveResultSet = (rowCount > 0) ? HAS_RESULT_SET : 0;

        // more rows
        int hasMoreRow = buffer.get();

        // cursor is inner
        buffer.get();

        // update count can be set
        // directly
        // 更新
        if (context.getStatement().getSqlType() == 1
            || context.getStatement().getLangType() == 4) {
            // Same rule as at the end of decodeExecBody: there is no update count for SQL type 1
            // or for callable statements.
            context.getStatement().setUpdateCount(-1);
        }

        RowsData.FieldDef[] finalfFieldDefs = null;

        // final colume defs count
        int finalColumnDefsCount =  buffer.getShort();

        // final colume reserved short
        buffer.getShort();
        // Version 27 adds one more reserved short after the final column header.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_27.getValue()) {
            buffer.getShort();
        }

        // Final column definitions are present only when rows follow; otherwise finalfFieldDefs
        // stays null and is stored that way.
        if (haveResultSet == HAS_RESULT_SET) {
            // 获取列信息
            finalfFieldDefs = new RowsData.FieldDef[finalColumnDefsCount];
            for (int i = 0; i < finalColumnDefsCount; i++) {
                finalfFieldDefs[i] = new RowsData.FieldDef(buffer, true, gaussConnection.getIOClient().getCharset());
            }
        }

        // 对于callable statement，尝试获取返回的cursors
        if (context.getStatement().getLangType() == 4) {
            // Cursors already collected on the context become extra result sets of the callable
            // statement, and no bytes are read for them here.
            List<Long> listCursors = ((AbstractExecuteContext<?>)context).getMultiResultSets();
            for (Long cursor : listCursors) {
                context.getStatement().addOneReturnResultSet(cursor);
            }
        }

        // 存储过程判断有out参数
        // 才解码out参数
        if (context.getStatement().getLangType() == 4 && getFixHeader().hasOutputParams()) {
            // 存储过程解码out参数
            CallableParams callableParams = context.getStatement().getCallableParams();
            // Out parameter values come after the final column definitions and before the rows,
            // and are read only when the header's output flag is set.
            callableParams.decodeCallableOutParamValues(buffer);
        }

        // 保存rows
        RowsData.FieldDef[] fieldDefs = context.getStatement().getFieldDefs();

        // 一般都走到这里了
        // 所以可以认为这里就
        // 不为NULL了
        int columnCount = context.getStatement().getFieldDefs().length;
        // Row data is consumed only when the statement has column definitions; a reply without
        // rows gets RowsData.NULL_ROWS_DATA.
        if (columnCount > 0) {
            RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
            if (haveResultSet == HAS_RESULT_SET) {
                rows = parseToDataRows(rowCount, buffer);
            }

            // The more-rows flag read above is kept with the rows, and the final definitions are
            // attached separately.
            RowsData rowsData = new RowsData(fieldDefs,
                    rows, hasMoreRow, gaussConnection.getIOClient().getByteOrder(), gaussConnection);
            rowsData.setFinalDefs(finalfFieldDefs);

            // 保存结果集
            ((AbstractExecuteContext<?>)context).setRowsData(rowsData);
        }

        // 解码generated keys
        decodeGeneratedKeys(buffer, rowCount);
    }

    /**
     *
     * <功能描述> 解码自动生成的主键<br>
     * <功能详细描述> 解码自动生成的主键<br>
     *
     * @param buffer 缓存对象
     * @param rowCount 行数量
     * @throws SQLException sql异常
     */
    private void decodeGeneratedKeys(ByteBuffer buffer, int rowCount) throws SQLException {
        AbstractExecuteContext<?> executeCtx = (AbstractExecuteContext<?>)this.context;
        RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
        if (executeCtx.getAutoGeneratedKeys() != 1) {
            executeCtx.setGeneratedKeyRowsData(null);
            return;
        } else if (this.context.getStatement().getSqlType() == 3
            || this.context.getStatement().getSqlType() == 5) {
            // Key rows are read only for SQL types 3 and 5, using the same row count as the main
            // result; other types get an empty key set.
            if (rowCount > 0) {
                rows = parseToDataRows(rowCount, buffer);
            }
        }

        // 提供generated key结果集
        RowsData.FieldDef[] fieldDefs = new RowsData.FieldDef[1];
        // The key set has a single BIGINT column named GENERATED_KEY and no further rows to fetch.
        fieldDefs[0] = new RowsData.FieldDef();
        fieldDefs[0].setFieldType(FieldType.BIGINT);
        fieldDefs[0].setColumnName("GENERATED_KEY");
        int hasMoreRow = 0;
        RowsData rowsData = new RowsData(fieldDefs,
                rows, hasMoreRow, this.gaussConnection.getIOClient().getByteOrder(), gaussConnection);

        // generated key结果集
        executeCtx.setGeneratedKeyRowsData(rowsData);
    }

    /**
     * Each row starts with a 2-byte flag and a 2-byte column count, followed by 1 reserved byte, a
     * bitmap of value codes and then the column values.
     */
    protected RowsData.RowData[] parseToDataRows(int rowCount, ByteBuffer byteBuffer) {
        // 每行至少占用一个字节，行数不能超过剩余字节数
        checkRemaining(byteBuffer, rowCount);
        RowsData.RowData[] rows = new RowsData.RowData[rowCount];
        // The column count and bitmap size come from the first row and are reused for every later
        // row, whose own counts are read but not used for sizing.
        short actualColCount = -1;
        int bitsLen = -1;
        byte[] bitsLenBytes = null;
        for (int i = 0; i < rowCount; i++) {
            // rowFlag
            byteBuffer.getShort();

            // colCount
            short colCount = byteBuffer.getShort();

            // 如果实际列数为0，则取后面的实际列数
            if (colCount == EMPTY_DATA_COUNT) {
                // Extended header: the real count is in the next short, and the bitmap takes 1
                // byte for the first 4 columns plus 4 bytes for each further 16 columns, rounded
                // up. For 20 columns, ((16 + 15) & 0xfffff0) >> 2 = 4 gives 5 bytes, and the
                // header 2 + 2 + 2 + 1 + 5 = 12 stays a multiple of 4.
                colCount = byteBuffer.getShort();
                if (actualColCount == -1) {
                    actualColCount = colCount;

                    // 不足4个字节倍数的，按照4个字节倍数进行位数扩展
                    bitsLen = 1 + ((((actualColCount - 4) + 15) & 0xfffff0) >> 2);
                    bitsLenBytes = new byte[bitsLen];
                }
            } else {
                if (actualColCount == -1) {
                    actualColCount = colCount;
                    // Compact header: up to 12 columns fit in 3 bitmap bytes, and each further 16
                    // columns add 4. For 13 columns, ((1 + 15) & 0xfffff0) >> 2 = 4 gives 7 bytes
                    // and a header of 2 + 2 + 1 + 7 = 12.
                    if (actualColCount <= 12) {
                        bitsLen = 3;
                    } else {
                        // 不足4个字节倍数的，按照4个字节倍数进行位数扩展
                        bitsLen = 3 + ((((actualColCount - 12) + 15) & 0xfffff0) >> 2);
                    }
                    bitsLenBytes = new byte[bitsLen];
                }
            }

            // 每一列的值
            RowsData.FieldValue[] rowValues = new RowsData.FieldValue[actualColCount];
            RowsData.RowData rowData = new RowsData.RowData(rowValues);

            // 行预留
            byteBuffer.get();

            // 位数
            byteBuffer.get(bitsLenBytes);

            // 根据位数描述解析字段长度
            parseColData(actualColCount, bitsLenBytes, rowValues, byteBuffer);
            rows[i] = rowData;
        }
        return rows;
    }

    private void parseColData(short actualColCount, byte[] bitsLenBytes, RowsData.FieldValue[] rowValues,
            ByteBuffer byteBuffer) {
        int columnFlag = -1;
        // Each bitmap byte describes 4 columns with 2 bits each, lowest bits first. The byte is
        // loaded at every fourth column and shifted right by 2 after each one, so the byte
        // 0b11100100 gives null, 4 bytes, 8 bytes, then length-prefixed.
        for (int j = 0; j < actualColCount; j++) {
            // j%4为0，识别下一个字节
            if ((j % 4) == 0) {
                columnFlag = bitsLenBytes[j >> 2];
            }

            switch (columnFlag & 3) {
            case NULL_LENGTH:
                // A null column is stored with length -1 and no bytes, and it consumes no buffer
                // data.
                rowValues[j] = new RowsData.FieldValue(-1, new byte[0]);
                break;
            case FOUR_LENGTH:
                byte[] bytes4 = new byte[4];
                byteBuffer.get(bytes4);
                rowValues[j] = new RowsData.FieldValue(4, bytes4);
                break;
            case EIGHT_LENGTH:
                byte[] bytes8 = new byte[8];
                byteBuffer.get(bytes8);
                rowValues[j] = new RowsData.FieldValue(8, bytes8);
                break;
            case CHANGE_LENGTH:
                // 前两个字节为实际长度，数据按4字节对齐
                byte[] len = new byte[2];
                byteBuffer.get(len);
                // The 2-byte length uses the buffer's own byte order, and the data is padded so
                // that prefix plus data is a multiple of 4: a length of 5 reads 6 bytes, and a
                // length of 2 reads 2. The stored length excludes the padding.
                int curColumnLength = BytesUtil.toUnsignedShort(len, 0, byteBuffer.order().equals(ByteOrder.BIG_ENDIAN));
                int curColumnTmp =
                        curColumnLength + (4 - ((curColumnLength + 2) % 4)) % 4;
                byte[] bytes = new byte[curColumnTmp];
                byteBuffer.get(bytes);
                rowValues[j] = new RowsData.FieldValue(curColumnLength, bytes);
                break;
            default:
                break;
            }
            columnFlag = columnFlag >> 2;
        }
    }

    private static void checkRemaining(ByteBuffer byteBuffer, int length) {
        // Rejects negative or oversized lengths with BufferUnderflowException before any array is
        // allocated from them.
        if (length < 0 || length > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

    private int decodeRowCountOnePacket(ByteBuffer byteBuffer) {
        // Version 27 sends the row count as a 4-byte int; older peers send an unsigned 2-byte
        // count in the connection's byte order, ranging from 0 to 65535.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_27.getValue()) {
            return byteBuffer.getInt();
        }
        
        byte[] rowCountOnePackage = new byte[2];
        byteBuffer.get(rowCountOnePackage);
        return BytesUtil.toUnsignedShort(rowCountOnePackage, 0,
                context.getGaussConnection().isBigEndianess());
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
