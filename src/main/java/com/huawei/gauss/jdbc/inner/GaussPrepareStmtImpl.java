/*
 * Implements a JDBC prepared statement that binds typed parameter values and runs them through
 * GaussPrepareStatementHelper, in one of two modes fixed by the constructor. In single-SQL mode
 * the SQL is parsed once, and the supported setters reduce their input to a FieldType and a value
 * that setParameterValue writes into paramsData. execute, executeQuery and executeUpdate queue the
 * current values as one row, run it and clear paramsData in a finally block, while addBatch queues
 * rows and sets hasAddBatched until executeBatch sends them. In multi-SQL mode addMulti appends
 * parsed statements to gaussMultiSqlsData, setters and addBatch act on the newest one, and
 * executeBatch runs them all and then replaces the container. Strings, byte arrays and streams
 * beyond the 8000 limit are moved into Clob or Blob objects created by the connection and attached
 * to this statement.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.GaussMultiSqlsData;
import com.huawei.gauss.channel.context.statement.GaussPreparedSqlInfo;
import com.huawei.gauss.channel.context.statement.ParamsData;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

/**
 * GaussPrepareStatement的实现类
 */
public class GaussPrepareStmtImpl extends GaussStatementImpl implements GaussPrepareStatement {
    /**
     * Booleans are bound as INTEGER parameters, with true as this value and false as
     * BOOL_FALSE_VALUE; setBoolean applies the mapping and processBoolean reuses it.
     */
    private static final int BOOL_TRUE_VALUE = 1;

    private static final int BOOL_FALSE_VALUE = 0;

    /**
     * Raw SQL as passed to the single-SQL constructor; it is null in multi-SQL mode, where each
     * statement's text is kept in its GaussPreparedSqlInfo.
     */
    final String orginalSql;

    // 解析后的SQL
    final GaussPreparedSql parsedSql;

    // SQL语句的参数
    final ParamsData paramsData;

    // 是否加入过批处理参数
    boolean hasAddBatched;

    // 是否需要操作之后返回结果集的类型，默认不需要
    int generatedKeyType = Statement.NO_GENERATED_KEYS;

    /**
     * Set only by the no-SQL constructor, and never changed afterwards; it picks which container
     * addBatch, executeBatch, clearBatch and setParameterValue work on.
     */
    private boolean isMultiSql = false;

    /**
     * Holds the statements added by addMulti, in order; it is replaced with a fresh empty
     * container after each multi-SQL executeBatch and by clearBatch in that mode, and stays null
     * in single-SQL mode.
     */
    private GaussMultiSqlsData gaussMultiSqlsData;

    /**
     * 构造GaussPrepareStatement
     * 
     * @param connection 连接
     * @param sql SQL语句
     */
    public GaussPrepareStmtImpl(GaussConnectionImpl connection, String sql) {
        super(connection);

        orginalSql = sql;
        // ParamsData is built from the parsed SQL's toServerParameterNo, plus the connection's
        // byte order and IO client, so parsing has to happen before it is constructed.
        parsedSql = new GaussPreparedSql(sql);
        paramsData = new ParamsData(parsedSql.toServerParameterNo, connection.isBigEndianess(),
            connection.getIOClient());
    }

    /**
     * Creates a multi-SQL statement with no SQL of its own: the single-SQL fields stay null, so
     * addMulti must be called before any value setter, which otherwise fails with the "no sql
     * added" argument error.
     */
    public GaussPrepareStmtImpl(GaussConnectionImpl connection) {
        super(connection);
        orginalSql = null;
        parsedSql = null;
        paramsData = null;

        gaussMultiSqlsData = new GaussMultiSqlsData();
        gaussMultiSqlsData.setPreparedSqlInfos(new java.util.ArrayList<>());
        isMultiSql = true;
    }

    /**
     * Guards the single-row execute methods: once addBatch has set hasAddBatched they refuse to
     * run, and executeBatch is the only method here that resets the flag.
     */
    protected void validateIsBatchInProgress() throws SQLException {
        if (hasAddBatched) {
            throw ExceptionUtil
                    .processJDBCException("If the addBatch interface function has been called, please use the executeBatch"
                            + " interface for batch operations.");
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.execute()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public boolean execute() throws SQLException {
        validateOpened();
        reset();
        validateIsBatchInProgress();
        if (!hasAddBatched) {
            // The current parameter values are queued as the one row this call sends.
            paramsData.addBatch();
        }

        boolean hasResult = false;

        try {
            hasResult = GaussPrepareStatementHelper.execute(this);
        } finally {
            // Cleared in finally so that a failed execution does not leave this row queued for the
            // next call.
            paramsData.clear();
        }
        // Field definitions from the first result are cached on the statement, and later results
        // have that cached set pushed onto their rowsData instead of keeping their own. Here an
        // empty cached array counts as not cached, whereas executeQuery refills the cache only
        // when it is null.
        if (hasResult && resultSet != null) {
            if (fieldDefs == null || fieldDefs.length == 0) {
                fieldDefs = resultSet.rowsData.getFieldDefs();
            } else {
                resultSet.rowsData.resetFieldDefs(fieldDefs);
            }
        }

        return hasResult;
    }

    /**
     * 参考接口java.sql.PreparedStatement.executeQuery()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public ResultSet executeQuery() throws SQLException {
        validateOpened();
        reset();
        validateIsBatchInProgress();
        if (!hasAddBatched) {
            paramsData.addBatch();
        }

        try {
            currRowSize = 0;
            resultSet = (GaussResultSetImpl) GaussPrepareStatementHelper.executeQuery(this);
            // Same field-definition caching as execute, but it is skipped entirely when
            // getLangType() returns 4, and only a null cache is refilled.
            if (resultSet != null && resultSet.rowsData != null && getLangType() != 4) {
                if (fieldDefs == null) {
                    fieldDefs = resultSet.rowsData.getFieldDefs();
                } else {
                    resultSet.rowsData.resetFieldDefs(fieldDefs);
                }
            }
        } finally {
            paramsData.clear();
        }

        return resultSet;
    }

    /**
     * 参考接口java.sql.PreparedStatement.executeUpdate()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public int executeUpdate() throws SQLException {
        validateOpened();
        reset();
        validateIsBatchInProgress();
        if (!hasAddBatched) {
            paramsData.addBatch();
        }

        try {
            // The count is kept in the inherited updateCount field as well as being returned.
            updateCount = GaussPrepareStatementHelper.executeUpdate(this);
        } finally {
            paramsData.clear();
        }

        return updateCount;
    }

    /**
     * 参考接口java.sql.PreparedStatement.addBatch()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void addBatch() throws SQLException {
        // In multi-SQL mode the row goes into the ParamsData of the most recently added statement,
        // and that statement is marked as batched; the statement-level hasAddBatched flag stays
        // false.
        if (isMultiSql) {
            validateOpened();

            GaussPreparedSqlInfo lastPreparedSqlInfo = getGaussMultiSqlsData().getLastPreparedSqlInfo();
            lastPreparedSqlInfo.getParamsData().addBatch();
            lastPreparedSqlInfo.setHasAddBatched(true);
        } else {
            validateOpened();
            paramsData.addBatch();
            hasAddBatched = true;
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.executeBatch()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public int[] executeBatch() throws SQLException {

        // Multi-SQL mode hands everything, including the open check, to executeMultiSql.
        if (isMultiSql) {
            return executeMultiSql();
        } else {
            validateOpened();
            reset();
            try {
                // hasAddBatched tells the helper whether rows were queued by addBatch. The finally
                // block resets it and clears paramsData even when the helper throws, which lets
                // execute, executeQuery and executeUpdate run again.
                return GaussPrepareStatementHelper.executeBatch(this, hasAddBatched);
            } finally {
                hasAddBatched = false;
                paramsData.clear();
            }
        }
    }

    /**
     * Runs every statement added by addMulti and returns the helper's affected-count array. The
     * container is replaced in finally, so the added statements are dropped even when execution
     * fails, and addMulti must be called again before the next run.
     */
    private int[] executeMultiSql() throws SQLException {
        validateOpened();
        reset();
        int[] sqlAffectedCounts;
        try {
            sqlAffectedCounts = GaussPrepareStatementHelper.executeMultiSql(this);
        } finally {
            clearGaussMultiSqlsData();
        }
        return sqlAffectedCounts;
    }

    /**
     * Replaces the container rather than emptying it, and gives it a fresh list so that addMulti's
     * getPreparedSqlInfos().add has somewhere to append.
     */
    private void clearGaussMultiSqlsData() {
        gaussMultiSqlsData = new GaussMultiSqlsData();
        gaussMultiSqlsData.setPreparedSqlInfos(new java.util.ArrayList<>());
    }

    /**
     * 参考接口java.sql.PreparedStatement.setNull()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // OTHER and BOOLEAN are not passed to getGaussTypeFromJDBCType as they are but are looked
        // up with the fixed codes 0 and 4; every other JDBC type code is looked up as given, and
        // each branch binds a null value.
        if (sqlType == Types.OTHER) {
            setParameterValue(parameterIndex, FieldType.getGaussTypeFromJDBCType(0), null);
        } else if (sqlType == Types.BOOLEAN) {
            setParameterValue(parameterIndex, FieldType.getGaussTypeFromJDBCType(4), null);
        } else {
            setParameterValue(parameterIndex, FieldType.getGaussTypeFromJDBCType(sqlType), null);
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBoolean()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBoolean(int parameterIndex, boolean param) throws SQLException {
        // No boolean field type is used; the parameter is sent as INTEGER 1 or 0.
        setParameterValue(parameterIndex, FieldType.INTEGER, param ? BOOL_TRUE_VALUE : BOOL_FALSE_VALUE);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setByte()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setByte(int parameterIndex, byte param) throws SQLException {
        // Bytes and shorts are widened to int and bound as INTEGER, exactly like setInt.
        setParameterValue(parameterIndex, FieldType.INTEGER, (int) param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setShort()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setShort(int parameterIndex, short param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.INTEGER, (int) param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setInt()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setInt(int parameterIndex, int param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.INTEGER, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setLong()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setLong(int parameterIndex, long param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.BIGINT, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setFloat()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setFloat(int parameterIndex, float param) throws SQLException {
        // The float goes through its decimal string before widening, so the bound double is the
        // one nearest the printed value: 0.1f gives "0.1" and then 0.1, where a plain widening
        // cast would give 0.10000000149011612.
        BigDecimal bd = new BigDecimal(String.valueOf(param));
        setParameterValue(parameterIndex, FieldType.REAL, bd.doubleValue());
    }

    /**
     * 参考接口java.sql.PreparedStatement.setDouble()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setDouble(int parameterIndex, double param) throws SQLException {
        // Float and double values both end up as REAL parameters.
        setParameterValue(parameterIndex, FieldType.REAL, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBigDecimal()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal param) throws SQLException {
        // Bound as NUMERIC unchanged; scale adjustment happens only on the setObject path through
        // setNumObject.
        setParameterValue(parameterIndex, FieldType.NUMERIC, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setString()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setString(int parameterIndex, String param) throws SQLException {
        // Chooses between inline STRING binding and a Clob, and a null string stays inline as a
        // null value. The encoded size is computed only when length * 3 exceeds 8000: 2666 chars
        // gives 7998 and stays inline without encoding; 3000 chars gives 9000, so it is encoded
        // with the connection charset and becomes a Clob only if that yields more than 8000 bytes;
        // more than 8000 chars goes to a Clob without encoding.
        boolean isConvertToClob = false;
        if (param != null) {
            int length = param.length();
            if (length * 3 > 8000) {
                if (length > 8000) {
                    isConvertToClob = true;
                } else {
                    if (param.getBytes(gaussConnection.getIOClient().getCharset()).length > 8000) {
                        isConvertToClob = true;
                    }
                }
            }
        }

        if (isConvertToClob) {
            // The empty Clob comes from the connection, is bound to this parameter through
            // setClob, which attaches it to this statement, and is then filled with the whole
            // string from position 1.
            Clob clob = gaussConnection.createClob();
            setClob(parameterIndex, clob);
            clob.setString(1, param);
        } else {
            setParameterValue(parameterIndex, FieldType.STRING, param);
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBytes()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBytes(int parameterIndex, byte[] param) throws SQLException {
        // Arrays longer than 8000 bytes are moved into a Blob; arrays of 8000 bytes or fewer, and
        // null, are bound inline as BINARY.
        boolean isConvertToBlob = false;
        if (param != null) {
            if (param.length > 8000) {
                isConvertToBlob = true;
            }
        }

        if (isConvertToBlob) {
            // As in setString, the Blob is bound first and then filled from position 1.
            Blob blob = gaussConnection.createBlob();
            setBlob(parameterIndex, blob);
            blob.setBytes(1, param);
        } else {
            setParameterValue(parameterIndex, FieldType.BINARY, param);
        }

    }

    /**
     * 参考接口java.sql.PreparedStatement.setDate()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setDate(int parameterIndex, Date param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.DATE, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setTime()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setTime(int parameterIndex, Time param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.TIME, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setTimestamp()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setTimestamp(int parameterIndex, Timestamp param) throws SQLException {
        setParameterValue(parameterIndex, FieldType.TIMESTAMP, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.clearBatch()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void clearBatch() throws SQLException {
        // In single-SQL mode this clears paramsData and leaves hasAddBatched as it is; in
        // multi-SQL mode it drops every statement added by addMulti, not only their queued rows.
        if (!isMultiSql) {
            paramsData.clear();
        } else {
            clearGaussMultiSqlsData();
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.clearParameters()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void clearParameters() throws SQLException {
        // Uses the same paramsData.clear() call that clearBatch uses in single-SQL mode.
        paramsData.clear();
    }

    /**
     * 参考接口java.sql.PreparedStatement.setObject()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setObject(int parameterIndex, Object param) throws SQLException {
        // A null argument is bound through setNull with Types.NULL.
        if (param == null) {
            setNull(parameterIndex, Types.NULL);
            return;
        }

        // Dispatch order is string types, then Boolean and boxed numbers, then date and time
        // types, then byte and stream types; the first helper that recognises the runtime class
        // binds the value and returns true. Byte is handled by setByteValue, and number classes
        // outside the listed ones, such as AtomicInteger, fall through to the not-supported error.
        if (setStringValue(parameterIndex, param))
            return;

        if (setNumberValue(parameterIndex, param))
            return;

        if (setTimeValue(parameterIndex, param))
            return;

        if (setByteValue(parameterIndex, param))
            return;

        Class<?> clazz = param.getClass();
        throw ExceptionUtil.notSupportedFeature("Do not support type [" + clazz.getName() + "].");
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBlob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBlob(int parameterIndex, Blob param) throws SQLException {
        // The Blob must be an AbstractGaussLob or null, otherwise the cast throws
        // ClassCastException. A non-null lob is attached to this statement before the parameter is
        // bound, and a null one binds a null BLOB value.
        setStmt2Lob((AbstractGaussLob) param);
        setParameterValue(parameterIndex, FieldType.BLOB, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setClob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setClob(int parameterIndex, Clob param) throws SQLException {
        // Same contract as setBlob: the Clob must be an AbstractGaussLob or null, and it is
        // attached to this statement before being bound as CLOB.
        setStmt2Lob((AbstractGaussLob) param);
        setParameterValue(parameterIndex, FieldType.CLOB, param);
    }

    /**
     * 参考接口java.sql.PreparedStatement.getMetaData()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Metadata comes only from the current result set, so before any execution, or after one
        // that produced no result set, this returns null.
        validateOpened();
        if (getResultSet() != null) {
            return getResultSet().getMetaData();
        } else {
            // Cannot determine resultset meta data before execution
            return null;
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.setClob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        // No length is given, so Integer.MAX_VALUE is used and the reader is consumed until it
        // reports end of stream.
        setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBlob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, Integer.MAX_VALUE);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setClob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        // Unlike setCharacterStream(int, Reader, long), which clamps, lengths outside
        // 0..Integer.MAX_VALUE are rejected here with an argument exception; a length of 0 passes
        // and ends up binding an empty string.
        if (length >= 0 && length <= Integer.MAX_VALUE) {
            setCharacterStream(parameterIndex, reader, (int) length);
            return;
        }

        throw ExceptionUtil.illegalJDBCArgumentException(
            "Set clob with reader failed, the args length must be 0 to Integer.MAX_VALUE.");
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBlob()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        // Same range check as the Reader variant; a length of 0 passes and ends up as a null
        // BINARY parameter in setBinaryStream.
        if (length >= 0 && length <= Integer.MAX_VALUE) {
            setBinaryStream(parameterIndex, inputStream, (int) length);
            return;
        }

        throw ExceptionUtil.illegalJDBCArgumentException(
            "Set blob with reader failed, the args length must be 0 to Integer.MAX_VALUE.");
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBinaryStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBinaryStream(int parameterIndex, InputStream param, long length) throws SQLException {
        // Lengths above Integer.MAX_VALUE are clamped to it; a negative length passes through, and
        // the int overload then binds a null BINARY parameter.
        setBinaryStream(parameterIndex, param, (int) Math.min(length, Integer.MAX_VALUE));
    }

    /**
     * 参考接口java.sql.PreparedStatement.setCharacterStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        // Lengths above Integer.MAX_VALUE are clamped to it; a negative length passes through, and
        // the int overload then binds an empty string.
        setCharacterStream(parameterIndex, reader, (int) Math.min(length, Integer.MAX_VALUE));
    }

    /**
     * 参考接口java.sql.PreparedStatement.setCharacterStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        // A null reader binds a null CHAR parameter.
        if (reader == null) {
            setNull(parameterIndex, Types.CHAR);
            return;
        }

        // One buffer of 8000 chars serves both the first read, which decides between inline and
        // Clob, and every later chunk copied into the Clob.
        char[] data = new char[8000];
        String tmp;
        try {
            // readBuffer fills the whole buffer unless the reader ends first, so a count below
            // 8000 means the entire input has already been read.
            int firstReadLength = readBuffer(reader, data);
            // An empty reader or a non-positive length binds an empty string rather than null,
            // whereas setBinaryStream binds null in the same cases.
            if (firstReadLength == -1 || length <= 0) {
                setString(parameterIndex, "");
                return;
            }

            // needLen is the smaller of the requested length and the chars read: a length of 100
            // with 8000 chars read gives 100.
            int needLen = length < firstReadLength ? length : firstReadLength;
            boolean isConvertToClob = false;

            // A completely full first buffer goes to a Clob without its encoded size being
            // measured.
            if (needLen == 8000) {
                isConvertToClob = true;
            }

            if (!isConvertToClob) {
                tmp = new String(data, 0, needLen);
                // Under 8000 encoded bytes the text stays inline through setString; exactly 8000
                // bytes goes to a Clob here, even though setString on its own keeps up to 8000
                // bytes inline.
                if (tmp.getBytes(gaussConnection.getIOClient().getCharset()).length < 8000) {
                    setString(parameterIndex, tmp);
                    return;
                }
            }

            Writer writer = null;
            Clob clob = gaussConnection.createClob();
            // The Clob is bound before it is written, and the first needLen chars already in the
            // buffer are written before any further read.
            setClob(parameterIndex, clob);

            writer = clob.setCharacterStream(1);
            writer.write(data, 0, needLen);
            // restLen counts the chars still allowed from the reader. With a length of 20000 and a
            // first read of 8000, 12000 remain; a full next read writes 8000 and leaves 4000; the
            // read after that writes at most 4000, and subtracting the whole readLen leaves
            // restLen at zero or below, which ends the loop.
            int restLen = length - needLen;

            int readLen = 0;

            while (restLen > 0) {
                readLen = reader.read(data);
                if (readLen == -1) {
                    break;
                }

                needLen = readLen > restLen ? restLen : readLen;
                writer.write(data, 0, needLen);
                restLen -= readLen;
            }

            // Flushing pushes buffered chars into the Clob; the writer is not closed here.
            writer.flush();
        } catch (IOException e) {
            // IO failures from the reader or the Clob writer are rethrown as an SQLException that
            // carries the message text, the fixed state and code shown, and the cause.
            throw ExceptionUtil.processJDBCException(
                "Set character stream parameter failed, the reason is [" + e.getMessage() + "]", "42S22", 504, e);
        }
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBinaryStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBinaryStream(int parameterIndex, InputStream param) throws SQLException {
        // Passes Integer.MAX_VALUE as the length so the stream is read until it ends.
        setBinaryStream(parameterIndex, param, Integer.MAX_VALUE);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setCharacterStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, Integer.MAX_VALUE);
    }

    /**
     * 参考接口java.sql.PreparedStatement.setBinaryStream()的说明
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
        // A null stream binds a null BINARY parameter.
        if (inputStream == null) {
            setNull(parameterIndex, Types.BINARY);
            return;
        }

        byte[] data = new byte[8000];
        try {
            // As in setCharacterStream, the first full-buffer read decides between inline bytes
            // and a Blob.
            int firstReadLen = readBuffer(inputStream, data);

            if (firstReadLen == -1 || length <= 0) {
                setNull(parameterIndex, Types.BINARY);
                return;
            }
            int readLen;
            int totalLen;

            // Below 8000 bytes only the needed prefix is copied into an exact-size array and bound
            // through setBytes, which keeps it inline as BINARY; for example, a 5000-byte stream
            // with no length limit binds 5000 bytes. Getting past this point means both the first
            // read and the length were at least 8000.
            int needLen = length > firstReadLen ? firstReadLen : length;
            if (needLen < 8000) {
                byte[] needData = new byte[needLen];
                System.arraycopy(data, 0, needData, 0, needLen);
                setBytes(parameterIndex, needData);
                return;
            }

            OutputStream blobStream = null;
            Blob blob = gaussConnection.createBlob();
            setBlob(parameterIndex, blob);

            blobStream = blob.setBinaryStream(1);
            // The whole first buffer is written, which matches needLen because needLen is 8000 on
            // this path.
            blobStream.write(data);
            totalLen = firstReadLen;

            // Each write is capped at length - totalLen: with a length of 10000, after the first
            // 8000 the next full read writes 2000 and totalLen becomes 16000, which ends the loop.
            while ((readLen = inputStream.read(data)) != -1 && length > totalLen) {
                needLen = length - totalLen > readLen ? readLen : length - totalLen;
                blobStream.write(data, 0, needLen);
                totalLen += readLen;
            }

            blobStream.flush();
        } catch (IOException e) {
            throw ExceptionUtil.processJDBCException(
                "Set binary stream parameter failed, the reason is [" + e.getMessage() + "]", "42S22", 504, e);
        }
    }

    /**
     * Keeps calling read until the array is full or the reader reports end of stream, because a
     * single read may return fewer chars than requested. Returns the total, or -1 when nothing was
     * read, which is the value callers test for an empty input.
     */
    private static int readBuffer(Reader reader, char[] data) throws IOException {
        int total = 0;
        while (total < data.length) {
            int n = reader.read(data, total, data.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    /**
     * Byte-stream counterpart of the Reader version, with the same fill-or-end loop and -1 for an
     * empty stream.
     */
    private static int readBuffer(InputStream inputStream, byte[] data) throws IOException {
        int total = 0;
        while (total < data.length) {
            int n = inputStream.read(data, total, data.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        return total == 0 ? -1 : total;
    }

    /**
     * 内部使用，设置PrepareStatement的参数值
     * 
     * @param parameterIndex 参数序号
     * @param type 参数类型
     * @param value 参数值
     * @throws SQLException
     */
    protected void setParameterValue(int parameterIndex, FieldType type, Object value) throws SQLException {
        // Each bind checks first that the statement is open. In multi-SQL mode the value goes to
        // the ParamsData of the statement added last by addMulti, failing with an argument
        // exception when none exists; in single-SQL mode it goes to paramsData.
        validateOpened();
        try {
            if (isMultiSql) {
                GaussPreparedSqlInfo lastPreparedSqlInfo = getGaussMultiSqlsData().getLastPreparedSqlInfo();
                if (lastPreparedSqlInfo == null) {
                    throw ExceptionUtil
                            .illegalJDBCArgumentException("multisql setParameterValue ,but no sql added");
                }
                getGaussMultiSqlsData().getLastPreparedSqlInfo().getParamsData()
                        .setParamValue(parameterIndex, type, value);
            } else {
                paramsData.setParamValue(parameterIndex, type, value);
            }
        } catch (RuntimeException exception) {
            // Runtime failures raised while storing the value are turned into an SQLException
            // naming the field type, with the original exception kept as the cause.
            throw ExceptionUtil.illegalJDBCArgumentException(
                "Bind sql parameter failed, type = [" + type.getName() + "].", exception);
        }
    }

    /**
     * 对于时间类型参数，设置DB server端时区
     * 
     * @param parameterIndex 参数索引
     * @param cal server的时区
     * @throws SQLException
     */
    protected void setParameterCalendar(int parameterIndex, Calendar cal) throws SQLException {
        // The Calendar setters below call this right after binding a value at the same index; it
        // writes to paramsData directly rather than going through the multi-SQL branch of
        // setParameterValue.
        validateOpened();
        try {
            paramsData.setParamCalendar(parameterIndex, cal);
        } catch (RuntimeException exception) {
            throw ExceptionUtil.illegalJDBCArgumentException("Bind sql parameter with Calendar failed.", exception);
        }
    }

    /**
     * 返回是否为预编译的SQL语句
     */
    @Override
    public boolean isPrepareStatement() {
        return true;
    }

    @Override
    public ParamsData getParamsData() {
        // Returns the single-SQL container, which is null for a statement built with the multi-SQL
        // constructor.
        return paramsData;
    }

    /**
     * Returns the stored generated-keys mode, which defaults to Statement.NO_GENERATED_KEYS.
     */
    public int getGeneratedKeyType() {
        return generatedKeyType;
    }

    public void setGeneratedKeyType(int generatedKeyType) {
        this.generatedKeyType = generatedKeyType;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public void setDate(int parameterIndex, Date param, Calendar cal) throws SQLException {
        // The value is bound before the calendar at the same index, so a failed bind leaves no
        // calendar set; the Time and Timestamp variants below follow the same order.
        setParameterValue(parameterIndex, FieldType.DATE, param);
        setParameterCalendar(parameterIndex, cal);
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public void setTime(int parameterIndex, Time param, Calendar cal) throws SQLException {
        setParameterValue(parameterIndex, FieldType.TIME, param);
        setParameterCalendar(parameterIndex, cal);
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public void setTimestamp(int parameterIndex, Timestamp param, Calendar cal) throws SQLException {
        setParameterValue(parameterIndex, FieldType.TIMESTAMP, param);
        setParameterCalendar(parameterIndex, cal);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // The setters from here on that only throw report a not-supported SQLException;
        // setNull(int, int) is the supported form of this one.
        throw ExceptionUtil.notSupportedFeature("not support feature setNull(int,int,String).");
    }

    @Override
    public void setURL(int parameterIndex, URL url) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setURL(int,URL).");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        validateOpened();
        // A new metadata object is built on each call from this statement, with null as its second
        // argument, after only the open check.
        return new GaussParameterMetaDataImpl(this, null);
    }

    @Override
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setRowId(int,RowId).");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNString(int,String).");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNCharacterStream(int,Reader,long).");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNClob(int,NClob).");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNClob(int,Reader,long).");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setSQLXML(int,SQLXML).");
    }

    /**
     * Converts the argument with getParamNumer and then binds it through the typed setter that
     * matches targetType. Codes outside the listed cases bind nothing, but setObject routes only
     * numeric codes here.
     */
    private void setNumObject(int index, Object param, int targetType, int scale) throws SQLException {
        Number paramNum = getParamNumer(param, targetType);

        switch (targetType) {
            // Integer-sized targets are narrowed with intValue, so a long 4294967297 bound as
            // INTEGER becomes 1.
            case Types.INTEGER:
            case Types.TINYINT:
            case Types.SMALLINT:
                setInt(index, paramNum.intValue());
                break;
            case Types.BIGINT: {
                setLong(index, paramNum.longValue());
                break;
            }
            // REAL goes through setFloat, so the value is narrowed to float and then widened
            // through its decimal string.
            case Types.REAL: {
                setFloat(index, paramNum.floatValue());
                break;
            }
            case Types.DOUBLE:
            case Types.FLOAT: {
                setDouble(index, paramNum.doubleValue());
                break;
            }
            case Types.DECIMAL:
            case Types.NUMERIC: {
                // A BigDecimal is rescaled exactly when possible and otherwise rounded HALF_UP:
                // 1.235 at scale 2 cannot be exact and becomes 1.24, while 1.2 at scale 2 becomes
                // 1.20.
                if (paramNum instanceof java.math.BigDecimal) {
                    BigDecimal scaledBigDecimal = null;

                    try {
                        scaledBigDecimal = ((BigDecimal) paramNum).setScale(scale);
                    } catch (ArithmeticException ex) {
                        try {
                            scaledBigDecimal = ((BigDecimal) paramNum).setScale(scale, BigDecimal.ROUND_HALF_UP);
                        } catch (ArithmeticException arEx) {
                            throw ExceptionUtil.illegalJDBCArgumentException("Can't set scale of [" + scale
                                + "] for DECIMAL argument [" + paramNum + "].");
                        }
                    }

                    setBigDecimal(index, scaledBigDecimal);
                } else if (paramNum instanceof java.math.BigInteger) {
                    // A BigInteger is read as the unscaled digits, so 12345 with scale 2 binds
                    // 123.45.
                    setBigDecimal(index, new java.math.BigDecimal((java.math.BigInteger) paramNum, scale));
                } else {
                    // Other numbers go through doubleValue and the scale is not applied; new
                    // BigDecimal(double) keeps the exact binary expansion, so 0.1 binds
                    // 0.1000000000000000055511151231257827021181583404541015625.
                    setBigDecimal(index, new java.math.BigDecimal(paramNum.doubleValue()));
                }
                break;
            }
        }
    }

    /**
     * Boolean becomes Integer 1 or 0, and a string is parsed into the boxed type matching
     * targetType, with BigDecimal for DECIMAL, NUMERIC and any other code. A malformed string
     * throws NumberFormatException and any other non-Number object throws ClassCastException;
     * setObject's catch turns both into an argument SQLException.
     */
    private Number getParamNumer(Object param, int targetType) {
        Number paramNum;
        if (param instanceof Boolean) {
            paramNum = ((Boolean) param) ? Integer.valueOf(1) : Integer.valueOf(0);
        } else if (param instanceof String) {
            switch (targetType) {
                case Types.BIGINT:
                    paramNum = Long.valueOf((String) param);
                    break;
                case Types.INTEGER:
                case Types.TINYINT:
                case Types.SMALLINT:
                    paramNum = Integer.valueOf((String) param);
                    break;
                case Types.REAL:
                    paramNum = Float.valueOf((String) param);
                    break;
                case Types.DOUBLE:
                case Types.FLOAT:
                    paramNum = Double.valueOf((String) param);
                    break;
                case Types.DECIMAL:
                case Types.NUMERIC:
                default:
                    paramNum = new BigDecimal((String) param);
            }
        } else {
            paramNum = (Number) param;
        }
        return paramNum;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public void setObject(int parameterIndex, Object param, int targetSqlType, int scaleOrLength) throws SQLException {
        // A null value with OTHER becomes setNull with Types.NULL; with any other target type it
        // becomes setNull with that type.
        if (param == null) {
            processNull(parameterIndex, targetSqlType);
            return;
        }

        // Every branch runs inside this try, so any failure, including SQLExceptions from the
        // setters and the not-supported errors, is rethrown as the argument exception "Set object
        // failed." with the original as its cause.
        try {
            switch (targetSqlType) {
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGNVARCHAR:
                    // Character targets bind the toString() of any object, so a long value can
                    // still become a Clob through setString's size rule.
                    setString(parameterIndex, param.toString());
                    break;
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case Types.NUMERIC:
                case Types.DECIMAL:
                    setNumObject(parameterIndex, param, targetSqlType, scaleOrLength);
                    break;
                case Types.CLOB:
                    processClob(parameterIndex, param);
                    break;
                case Types.BOOLEAN:
                case Types.BIT:
                    processBoolean(parameterIndex, param, targetSqlType);
                    break;
                case Types.BLOB:
                case Types.BINARY:
                case Types.VARBINARY:
                    processBinary(parameterIndex, param);
                    break;
                case Types.DATE:
                    processDate(parameterIndex, param, targetSqlType);
                    break;
                case Types.TIME:
                    processTime(parameterIndex, param, targetSqlType);
                    break;
                case Types.TIMESTAMP:
                    processTimestamp(parameterIndex, param, targetSqlType);
                    break;
                case Types.OTHER:
                    // OTHER falls back to dispatch by the runtime class of the value.
                    setObject(parameterIndex, param);
                    break;
                default:
                    // Any target type not listed above ends in a not-supported error naming the
                    // value's class and the type code.
                    processDontSupport(param, targetSqlType);
                    break;
            }
        } catch (Exception e) {
            throw ExceptionUtil.illegalJDBCArgumentException("Set object failed.", e);
        }

    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream param, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setAsciiStream(int,InputStream,long).");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream param) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setAsciiStream(int,InputStream).");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNCharacterStream(int,Reader).");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setNClob(int,Reader).");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream param, int length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setAsciiStream(int,InputStream,int).");
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream param, int length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setUnicodeStream(int,InputStream,int).");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public void setObject(int parameterIndex, Object param, int targetSqlType) throws SQLException {
        // A BigDecimal keeps its own scale, so setNumObject's exact setScale succeeds and its
        // digits are unchanged; any other value gets scale 0, which rounds decimal strings, so
        // "3.75" with NUMERIC becomes 4.
        if (!(param instanceof BigDecimal)) {
            setObject(parameterIndex, param, targetSqlType, 0);
        } else {
            setObject(parameterIndex, param, targetSqlType, ((BigDecimal) param).scale());
        }
    }

    /**
     * 参考接口{@link java.sql.PreparedStatement#setArray}的说明
     */
    @Override
    public void setArray(int parameterIndex, Array array) throws SQLException {
        // A null array binds a null value through the fixed code 0. Otherwise the array must be a
        // GaussArrayImpl, whose string form is bound through setString and so follows its
        // inline-or-Clob rule.
        if (array == null) {
            setParameterValue(parameterIndex, FieldType.getGaussTypeFromJDBCType(0), null);
            return;
        }

        String arrayValue = ((GaussArrayImpl) array).getArrayValue();
        setString(parameterIndex, arrayValue);
    }

    @Override
    public void setRef(int parameterIndex, Ref ref) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature setRef(int,Ref).");
    }

    /**
     * Calls resetParameter and then setStatement(this) on the lob; null is skipped, which lets
     * setBlob and setClob bind a null lob without failing here.
     */
    protected void setStmt2Lob(AbstractGaussLob lob) {
        if (lob != null) {
            lob.resetParameter();
            lob.setStatement(this);
        }
    }

    @Override
    public void setPrepareStatementId(int prepareStmtId) {
        // statementId is the inherited field that close() compares with -1 before asking the
        // helper to close the prepared statement.
        this.statementId = prepareStmtId;
    }

    @Override
    public int getPrepareStatementId() {
        return statementId;
    }

    @Override
    public void setFixedCHAR(int parameterIndex, String value) throws SQLException {
        // Binds as CHAR with no size check, so unlike setString a long value is never moved into a
        // Clob.
        setParameterValue(parameterIndex, FieldType.CHAR, value);
    }

    /**
     * 关闭statement和其对应的服务器资源
     */
    @Override
    public void close() throws SQLException {
        // Once isClosed() reports true, further calls return at once.
        if (isClosed()) {
            return;
        }

        // The statement is unregistered from the connection first. The helper close runs only when
        // statementId is not -1, and gaussConnection is cleared in finally so it is dropped even
        // if that close throws.
        gaussConnection.closeStatement(this);
        try {
            if (statementId != -1) {
                GaussPrepareStatementHelper.closePrepareStatement(this);
            }
        } finally {
            gaussConnection = null;
        }

        // After that, the statement behind each entry in the inherited returnResults is closed as
        // well.
        for (ResultSet res : returnResults) {
            res.getStatement().close();
        }
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // A prepared statement takes no ad-hoc SQL in batches; multi-SQL statements are added with
        // addMulti instead.
        throw ExceptionUtil.notSupportedFeature("Do not support addBatch sql at PrepareStatement");
    }

    private void processDontSupport(Object input, int targetSqlType) throws SQLException {
        Class<?> clazz = input.getClass();
        throw ExceptionUtil.notSupportedFeature(
            "Do not support type [" + clazz.getName() + "],targetSqlType=" + targetSqlType + ".");
    }

    private void processNull(int parameterIndex, int targetSqlType) throws SQLException {
        if (targetSqlType == Types.OTHER) {
            setNull(parameterIndex, Types.NULL);
        } else {
            setNull(parameterIndex, targetSqlType);
        }
    }

    /**
     * Clob objects bind directly, Readers are streamed with no length limit, and anything else
     * binds its toString() through setString.
     */
    private void processClob(int parameterIndex, Object object) throws SQLException {
        if (object instanceof Clob) {
            setClob(parameterIndex, (Clob) object);
        } else if (object instanceof Reader) {
            setCharacterStream(parameterIndex, (Reader) object);
        } else {
            setString(parameterIndex, object.toString());
        }
    }

    /**
     * A string counts as false only when it is "false" or "0", ignoring case, so "no" binds 1;
     * numbers are truncated with intValue before the zero test, so 0.5 binds 0.
     */
    private void processBoolean(int parameterIndex, Object object, int targetSqlType) throws SQLException {
        if (object instanceof java.lang.Boolean) {
            setBoolean(parameterIndex, (java.lang.Boolean) object);
        } else if (object instanceof String) {
            setBoolean(parameterIndex,
                !"false".equalsIgnoreCase((String) object) && !"0".equalsIgnoreCase((String) object));
        } else if (object instanceof java.lang.Number) {
            int intValue = ((java.lang.Number) object).intValue();
            setBoolean(parameterIndex, intValue != 0);
        } else {
            processDontSupport(object, targetSqlType);
        }
    }

    /**
     * Unrecognised objects bind the bytes of their toString() encoded with the connection charset,
     * so setBytes' Blob threshold still applies.
     */
    private void processBinary(int parameterIndex, Object object) throws SQLException {
        if (object instanceof byte[]) {
            setBytes(parameterIndex, (byte[]) object);
        } else if (object instanceof Blob) {
            setBlob(parameterIndex, (Blob) object);
        } else if (object instanceof InputStream) {
            setBinaryStream(parameterIndex, (InputStream) object);
        } else {
            setBytes(parameterIndex, object.toString().getBytes(gaussConnection.getIOClient().getCharset()));
        }
    }

    /**
     * Strings must be in a form java.sql.Date.valueOf accepts, or it throws
     * IllegalArgumentException; Timestamp and Time values are converted through their millisecond
     * value, which the new java.sql.Date keeps as it is.
     */
    private void processDate(int parameterIndex, Object object, int targetSqlType) throws SQLException {
        if (object instanceof String) {
            setDate(parameterIndex, java.sql.Date.valueOf((String) object));
        } else if (object instanceof java.sql.Date) {
            setDate(parameterIndex, (java.sql.Date) object);
        } else if (object instanceof Timestamp) {
            Timestamp xT = (Timestamp) object;
            setDate(parameterIndex, new java.sql.Date(xT.getTime()));
        } else if (object instanceof java.sql.Time) {
            setDate(parameterIndex, new java.sql.Date(((java.sql.Time) object).getTime()));
        } else {
            processDontSupport(object, targetSqlType);
        }
    }

    /**
     * Strings are parsed with Timestamp.valueOf; java.sql.Date and Time values are converted
     * through their millisecond value.
     */
    private void processTimestamp(int parameterIndex, Object object, int targetSqlType) throws SQLException {
        if (object instanceof String) {
            setTimestamp(parameterIndex, Timestamp.valueOf((String) object));
        } else if (object instanceof java.sql.Date) {
            setTimestamp(parameterIndex, new Timestamp(((java.sql.Date) object).getTime()));
        } else if (object instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) object);
        } else if (object instanceof java.sql.Time) {
            setTimestamp(parameterIndex, new Timestamp(((java.sql.Time) object).getTime()));
        } else {
            processDontSupport(object, targetSqlType);
        }
    }

    /**
     * Strings are parsed with java.sql.Time.valueOf; java.sql.Date and Timestamp values are
     * converted through their millisecond value.
     */
    private void processTime(int parameterIndex, Object object, int targetSqlType) throws SQLException {
        if (object instanceof String) {
            setTime(parameterIndex, java.sql.Time.valueOf((String) object));
        } else if (object instanceof java.sql.Date) {
            setTime(parameterIndex, new java.sql.Time(((java.sql.Date) object).getTime()));
        } else if (object instanceof Timestamp) {
            setTime(parameterIndex, new java.sql.Time(((Timestamp) object).getTime()));
        } else if (object instanceof java.sql.Time) {
            setTime(parameterIndex, (java.sql.Time) object);
        } else {
            processDontSupport(object, targetSqlType);
        }
    }

    @Override
    public void addMulti(String sql) throws SQLException {
        // Each call validates the SQL, parses it and gives it its own ParamsData, built the same
        // way as in the single-SQL constructor, and then appends it. Later setters and addBatch
        // act on this newest entry until the next addMulti.
        validateOpened();
        validSql2MultiSql(sql);
        GaussPreparedSqlInfo gaussPreparedSqlInfo = new GaussPreparedSqlInfo();
        gaussPreparedSqlInfo.setOrginalSql(sql);
        gaussPreparedSqlInfo.setParsedSql(new GaussPreparedSql(sql));
        gaussPreparedSqlInfo.setParamsData(new ParamsData(gaussPreparedSqlInfo.getParsedSql().toServerParameterNo,
            gaussConnection.isBigEndianess(), gaussConnection.getIOClient()));
        getGaussMultiSqlsData().getPreparedSqlInfos().add(gaussPreparedSqlInfo);

    }

    private void validSql2MultiSql(String sql) throws SQLException {
        // Statements whose text starts with "select", in any letter case, are refused with an
        // SQLException before the connection-level check runs.
        if (StringUtils.startsWithIgnoreCase(sql, "select")) {
            throw new SQLException("Select sql can not execute in multi sql.");
        }
        GaussConnectionImpl.isValidSql(sql);
    }

    /**
     * Returns the multi-SQL container, which is null for a statement built with the single-SQL
     * constructor.
     */
    public GaussMultiSqlsData getGaussMultiSqlsData() {
        return gaussMultiSqlsData;
    }

    /**
     * Boolean is grouped with the numbers and binds as INTEGER 1 or 0, and BigInteger is widened
     * to a BigDecimal with scale 0. Any other class returns false, including Byte, which
     * setByteValue handles.
     */
    private boolean setNumberValue(int parameterIndex, Object param) throws SQLException {
        if (param instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) param);
            return true;
        }
        if (param instanceof Short) {
            setShort(parameterIndex, (Short) param);
            return true;
        }
        if (param instanceof Integer) {
            setInt(parameterIndex, (Integer) param);
            return true;
        }
        if (param instanceof Long) {
            setLong(parameterIndex, (Long) param);
            return true;
        }
        if (param instanceof Float) {
            setFloat(parameterIndex, (Float) param);
            return true;
        }
        if (param instanceof Double) {
            setDouble(parameterIndex, (Double) param);
            return true;
        }
        if (param instanceof BigDecimal) {
            setBigDecimal(parameterIndex, (BigDecimal) param);
            return true;
        }
        if (param instanceof java.math.BigInteger) {
            setBigDecimal(parameterIndex, new BigDecimal((java.math.BigInteger) param));
            return true;
        }
        return false;
    }

    /**
     * Time is tested before Date, and java.sql.Time, java.sql.Date and Timestamp are separate
     * subclasses of java.util.Date, so each reaches its own setter; a plain java.util.Date matches
     * none of them and falls through. The java.time values are converted with the valueOf
     * factories of the matching java.sql types.
     */
    private boolean setTimeValue(int parameterIndex, Object param) throws SQLException {
        if (param instanceof java.sql.Time) {
            setTime(parameterIndex, (java.sql.Time) param);
            return true;
        }
        if (param instanceof Date) {
            setDate(parameterIndex, (java.sql.Date) param);
            return true;
        }
        if (param instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) param);
            return true;
        }
        if (param instanceof LocalDate) {
            setDate(parameterIndex, java.sql.Date.valueOf((LocalDate) param));
            return true;
        }
        if (param instanceof LocalDateTime) {
            setTimestamp(parameterIndex, Timestamp.valueOf((LocalDateTime) param));
            return true;
        }
        if (param instanceof LocalTime) {
            setTime(parameterIndex, Time.valueOf((LocalTime) param));
            return true;
        }
        return false;
    }

    /**
     * Strings follow setString's inline-or-Clob rule; a Clob must be one that setClob's
     * AbstractGaussLob cast accepts.
     */
    private boolean setStringValue(int parameterIndex, Object param) throws SQLException {
        if (param instanceof String) {
            setString(parameterIndex, (String) param);
            return true;
        }
        if (param instanceof Clob) {
            setClob(parameterIndex, (Clob) param);
            return true;
        }
        return false;
    }

    /**
     * Streams and readers are bound with no length limit and are read to their end while binding,
     * before any execute call.
     */
    private boolean setByteValue(int parameterIndex, Object param) throws SQLException {
        if (param instanceof Byte) {
            setByte(parameterIndex, (Byte) param);
            return true;
        }
        if (param instanceof Blob) {
            setBlob(parameterIndex, (Blob) param);
            return true;
        }
        if (param instanceof byte[]) {
            setBytes(parameterIndex, (byte[]) param);
            return true;
        }
        if (param instanceof InputStream) {
            setBinaryStream(parameterIndex, (InputStream) param);
            return true;
        }
        if (param instanceof Reader) {
            setCharacterStream(parameterIndex, (Reader) param);
            return true;
        }
        return false;
    }
}
