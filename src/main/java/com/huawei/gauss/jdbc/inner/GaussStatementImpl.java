/*
 * Implements a JDBC Statement bound to a server-side statement id, handing SQL execution to
 * GaussStatementHelper, which fills this object's per-execution state (result set, update count,
 * generated keys, cursor values) through the setters. Each execute, executeQuery and executeUpdate
 * variant runs the same steps in order: check the statement is open, call reset() to drop the
 * previous execution's results, reject null or empty SQL, then delegate. Cursor values queued with
 * addOneReturnResultSet become result sets in fetchAllReturnResults, and getResultSet and
 * getMoreResults walk that list through currentResultIndex. Batches collect SQL strings and run
 * them one at a time through executeForBatch. Closing releases the server statement when an id was
 * assigned, and also closes the statements behind cursor result sets.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.CallableParams;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.ZenithJDBCInterface.Description;
import com.huawei.gauss.util.lang.StringUtils;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GaussStatementImpl extends ChannelExecutor implements GaussStatement
{
    /**
     * 内外核关联的唯一Statement Id.
     */
    protected int statementId = -1;

    /**
     * SELECT命令执行结果集.
     */
    protected GaussResultSetImpl resultSet;

    /**
     * 自增字段.
     */
    protected GaussResultSetImpl generatedKeys;

    /**
     * 如果调用Statement产生了存储过程的返回值，则缓存在这里.
     */
    protected CallableParams callableParams;

    /**
     * 存储多结果集的游标
     */
    protected List<Long> multiResultSets = new LinkedList<>();

    /**
     * 存储多结果集ResultSet对象
     */
    protected List<ResultSet> returnResults = new LinkedList<>();

    /**
     * 当前结果集的下标
     */
    protected int currentResultIndex = 0;

    /**
     * Statement产生的更新个数.
     */
    protected int updateCount;

    /**
     * 根据SQL命令生成的类型，标识是否为结果集还是更新个数.
     */
    protected int sqlType;

    /**
     * 该statement传递的SQL语句经过内核处理后的语言类型.
     */
    protected int langType;

    /**
     * 批量操作的影响行数数组，此数组的值取决于批操作子命令的完成状态.
     */
    protected int[] affectedRows;

    /**
     * ResultSetMetaData.
     */
    protected RowsData.FieldDef[] fieldDefs;

    /**
     * SQL警告.
     */
    protected SQLWarning sqlWarning;

    /**
     * 用户设定的查询超时时间：单位为毫秒.
     */
    protected int userQueryTimeout;

    /**
     * SQL语句是否执行过.
     */
    boolean hasExecuted;

    /**
     * 参数定义.
     */
    private GaussParamDef[] paramDefs;

    /**
     * 标识这个statement是否可以被pool.
     */
    protected boolean isPoolable;

    /**
     * 标识是否对prepareStatement制定的SQL做Escape处理.
     */
    protected boolean isEscapeProcess;

    /**
     * 接收到Fetch请求后，内核返回的最大记录条数.
     */
    protected int fetchSize;

    /**
     * 用户调用{@link Statement#setMaxRows(int)}传递的最大其记录数.
     */
    protected int maxRowSize;

    /**
     * 当前Statement查询得到的记录数
     */
    protected int currRowSize;

    /**
     * 最大字段长度，该字段内核没有实现.
     */
    protected int maxFieldSize = 0;

    /**
     * 保存jdbc batch时的SQL.
     */
    private List<String> batchedSql = new ArrayList<String>();

    /**
     * 当前Statement所属的驱动.
     */
    final GaussDriver gaussDriver;

    /**
     * 当前Statement属于的connection.
     */
    GaussConnectionImpl gaussConnection;

    /**
     * 构造器.
     *
     * @param connection 要绑定的connection
     */
    public GaussStatementImpl(final GaussConnectionImpl connection)
    {
        // The driver is taken from the connection's zenithDriver field; setResultSet later uses
        // its channel handler factory to equip new result sets.
        this.gaussDriver = connection.zenithDriver;
        this.gaussConnection = connection;
    }

    /**
     * 设置内核返回的自增的键的结果集.
     *
     * @param generatedKey 关联同一个Statement的ResultSet
     */
    @Override
    public void setGeneratedKeyRows(final GaussResultSetImpl generatedKey)
    {
        generatedKeys = generatedKey;
    }

    /**
     * 获取内核返回的自增的键的结果集.
     *
     * @return 关联同一个Statement的ResultSet
     */
    @Override
    public GaussResultSetImpl getGeneratedKeyRows()
    {
        return generatedKeys;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void cancel() throws SQLException
    {
        // Unlike most methods here, cancel performs no open check before delegating.
        GaussStatementHelper.cancel(this);
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void clearWarnings() throws SQLException
    {
        // validateOpened throws if the statement is closed, so warnings can only be cleared on an
        // open statement.
        validateOpened();
        sqlWarning = null;
    }

    /**
     * 获取当前Statement对应的错误.
     *
     * @return 当前Statement对应的错误
     */
    public SQLWarning getSqlWarning()
    {
        return sqlWarning;
    }

    /**
     * 设置当前Statement对应的错误.
     *
     * @param sqlWarning 当前Statement对应的错误
     */
    public void setSqlWarning(final SQLWarning sqlWarning)
    {
        this.sqlWarning = sqlWarning;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void close() throws SQLException
    {
        // Close can be called more than once: after the first close gaussConnection is null, so
        // isClosed is true and later calls return here.
        if (isClosed())
        {
            return;
        }
        // The statement is deregistered from the connection before the server request is sent, so
        // the connection stops tracking it even if the server close throws.
        this.gaussConnection.closeStatement(this);

        try
        {
            // An id of -1 means no server statement was ever assigned, so no close request is
            // sent.
            if (statementId != -1)
            {
                GaussStatementHelper.closeStatement(this);
            }
        }
        finally
        {
            // Setting the connection to null is what makes isClosed report true; doing it in
            // finally keeps the statement closed even when the server close fails.
            gaussConnection = null;

            //关闭多结果集底层游标
            for (ResultSet res : returnResults)
            {
                // Each cursor result set has a statement of its own, created in getCursor; closing
                // that statement releases its server cursor.
                res.getStatement().close();
            }
        }
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean execute(final String sql) throws SQLException
    {
        validateOpened();
        // reset runs before the SQL check, so a call with null SQL still discards the previous
        // execution's results before it throws.
        reset();
        isValidSql(sql);
        return GaussStatementHelper.execute(this, sql);
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean execute(final String sql, final int autoGeneratedKeys)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        return GaussStatementHelper.execute(this, sql, autoGeneratedKeys);
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public boolean execute(final String sql, final int[] columnIndexes)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        return GaussStatementHelper.execute(this, sql, columnIndexes);
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public boolean execute(final String sql, final String[] columnNames)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        return GaussStatementHelper.execute(this, sql, columnNames);
    }
    
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public ResultSet executeQuery(final String sql) throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        // This row counter is what isReachMaxSize compares with maxRowSize, so it restarts at zero
        // for every query.
        this.currRowSize = 0;
        resultSet = (GaussResultSetImpl)GaussStatementHelper.executeQuery(this, sql);
        return resultSet;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int executeUpdate(final String sql) throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        // The count is kept so getUpdateCount returns it after this call.
        updateCount = GaussStatementHelper.executeUpdate(this, sql);
        return updateCount;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int executeUpdate(final String sql, final int autoGeneratedKeys)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        updateCount = GaussStatementHelper.executeUpdate(this, sql,
                autoGeneratedKeys);
        return updateCount;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int executeUpdate(final String sql, final int[] columnIndexes)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        updateCount = GaussStatementHelper.executeUpdate(this, sql,
                columnIndexes);
        return updateCount;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int executeUpdate(final String sql, final String[] columnNames)
            throws SQLException
    {
        validateOpened();
        reset();
        isValidSql(sql);
        updateCount = GaussStatementHelper
                .executeUpdate(this, sql, columnNames);
        return updateCount;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Connection getConnection() throws SQLException
    {
        validateOpened();
        return gaussConnection;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int getFetchDirection() throws SQLException
    {
        validateOpened();
        // Only forward fetching is offered; setFetchDirection rejects every other direction.
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getFetchSize() throws SQLException
    {
        validateOpened();
        return fetchSize;
    }

    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public int getMaxFieldSize() throws SQLException
    {
        validateOpened();
        // Returns only the value stored by setMaxFieldSize; nothing in this class applies it to
        // fetched data.
        return maxFieldSize;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getMaxRows() throws SQLException
    {
        validateOpened();
        return maxRowSize;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean getMoreResults() throws SQLException
    {
        validateOpened();
        // Cursor results carry no update count, so getUpdateCount reports -1 from here on.
        updateCount = -1;
        // Example with two cursor results at index 0: the first call closes result 0, moves to 1
        // and returns true; the second closes result 1, moves to 2 and returns false; every later
        // call returns false here.
        if (currentResultIndex >= returnResults.size())
        {
            return false;
        }

        returnResults.get(currentResultIndex).close();
        currentResultIndex++;
        return currentResultIndex < returnResults.size();
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getQueryTimeout() throws SQLException
    {
        validateOpened();
        // The timeout is stored in milliseconds, so setQueryTimeout(30) stores 30000 and this
        // returns 30.
        return userQueryTimeout / 1000;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public ResultSet getResultSet() throws SQLException
    {
        validateOpened();
        // Only the cursor result sets in returnResults are served; the resultSet field set by
        // executeQuery or setResultSet is not consulted. Null is returned when there are none or
        // all have been passed.
        if (currentResultIndex >= returnResults.size())
        {
            return null;
        }
        return returnResults.get(currentResultIndex);
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int getResultSetConcurrency() throws SQLException
    {
        validateOpened();
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int getResultSetHoldability() throws SQLException
    {
        validateOpened();
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public int getResultSetType() throws SQLException
    {
        validateOpened();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getUpdateCount() throws SQLException
    {
        validateOpened();
        return updateCount;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public SQLWarning getWarnings() throws SQLException
    {
        validateOpened();
        return sqlWarning;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isClosed() throws SQLException
    {
        // Closed means either close() cleared the connection reference or the owning connection
        // itself is closed.
        return gaussConnection == null ? true : gaussConnection.isClosed();
    }

    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean isPoolable() throws SQLException
    {
        validateOpened();
        return isPoolable;
    }

    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public void setEscapeProcessing(final boolean isEnable) throws SQLException
    {
        validateOpened();
        isEscapeProcess = isEnable;
    }

    /**
     * 获取是否对prepareStatement制定的SQL做Escape处理.
     * @return true or false
     */
    public boolean isEscapeProcess()
    {
        return isEscapeProcess;
    }

    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public void setFetchDirection(final int direction) throws SQLException
    {
        validateOpened();
        // Any direction other than FETCH_FORWARD raises a not-supported error.
        if (direction != ResultSet.FETCH_FORWARD)
        {
            throw ExceptionUtil
                    .notSupportedFeature("Only support fetch direction is ResultSet.FETCH_FORWARD.");
        }
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void setFetchSize(final int rows) throws SQLException
    {
        validateOpened();
        // Zero is accepted; only negative sizes are rejected, with SQLState S1009 and code 501.
        if (rows < 0)
        {
            throw ExceptionUtil.processJDBCException(
                    "Rows >= 0 is not satisfied, but rows is [" + rows + "].",
                    "S1009",
                    501);
        }

        fetchSize = rows;
    }

    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public void setMaxFieldSize(final int max) throws SQLException
    {
        validateOpened();
        if (max < 0)
        {
            throw ExceptionUtil.processJDBCException(
                    "MaxFieldSize >= 0 is not satisfied, but maxFieldSize is ["
                            + max + "].",
                    "S1009",
                    501);
        }

        maxFieldSize = max;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void setMaxRows(final int max) throws SQLException
    {
        validateOpened();
        if (max < 0)
        {
            throw ExceptionUtil
                    .processJDBCException(
                            "MaxRows >= 0 is not satisfied, but MaxRows is ["
                                    + max + "].",
                            "S1009",
                            501);
        }
        // Zero means no limit, because isReachMaxSize treats maxRowSize 0 as never reached.
        maxRowSize = max;
    }

    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public void setPoolable(final boolean isPoolable) throws SQLException
    {
        validateOpened();
        this.isPoolable = isPoolable;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void setQueryTimeout(final int seconds) throws SQLException
    {
        validateOpened();
        // The test seconds <= -1 rejects exactly the negative values; zero is allowed.
        if (seconds <= -1)
        {
            throw ExceptionUtil.processJDBCException(
                    "Seconds >= 0 is not satisfied, seconds is [" + seconds
                            + "].", "S1009",
                    501);
        }

        // The value is converted to milliseconds, for example 30 seconds becomes 30000, and
        // getQueryTimeout divides it back.
        userQueryTimeout = seconds * 1000;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isAutoCommit()
    {
        // Reads the connection's auto-commit flag directly, without the open check the other
        // accessors perform.
        return gaussConnection.isAutoCommit;
    }

    @Override
    public int getStatementId()
    {
        return statementId;
    }

    @Override
    public void setStatementId(final int statementId)
    {
        this.statementId = statementId;
    }

    @Override
    public void setResultSet(final RowsData rowsData)
    {
        // The result set is built empty, given channel handlers from the driver's factory for this
        // connection, and only then handed the rows.
        resultSet = new GaussResultSetImpl(this, null);
        gaussDriver.channelHandlerFactory.createResultSetCHandlers(
                resultSet.channelHandlers, gaussConnection);
        resultSet.setRowsData(rowsData);
    }

    @Override
    public int getSqlType()
    {
        return sqlType;
    }

    @Override
    public void setSqlType(final int sqlType)
    {
        this.sqlType = sqlType;
    }

    @Override
    public int getLangType()
    {
        return langType;
    }

    @Override
    public void setLangType(final int langType)
    {
        this.langType = langType;
    }

    @Override
    public void setUpdateCount(final int updateCount)
    {
        this.updateCount = updateCount;
    }

    /**
     * 重置Statement的所有状态.
     */
    protected void reset()
    {
        resultSet = null;
        updateCount = -1;
        // Cursor values from the previous execution are dropped so that only values queued by the
        // next run are fetched.
        multiResultSets.clear();//多结果集清理
        for (ResultSet res : returnResults)
        {
            try
            {
                // Cursor result sets own separate statements created in getCursor; each one other
                // than this statement is closed, and any failure is ignored so the reset still
                // completes.
                if (res.getStatement() != this)
                {
                    res.getStatement().close();
                }
            }
            catch (SQLException e)
            {
                // Closing the previous cursor statements is best effort here.
            }
        }
        // Clearing the list and setting the index back to 0 makes getResultSet and getMoreResults
        // start over for the next execution.
        returnResults.clear();
        generatedKeys = null;
        currentResultIndex = 0;
        currRowSize = 0;
    }

    /**
     * 校验当前Statement是否打开.
     *
     * @throws SQLException 如果Statement已经关闭则抛出SQLException
     */
    void validateOpened() throws SQLException
    {
        if (isClosed())
        {
            throw ExceptionUtil.processJDBCException("Statement has been closed.",
                    "42S22", 515);
        }

        // Every validated call also invokes this connection hook, so it runs on nearly every
        // public operation of the statement.
        this.gaussConnection.activeShutdownConnForRWSeperation();
    }

    /**
     * 判断是否是大端字节序.
     *
     * @return 是否是大端字节序
     */
    @Override
    public boolean isBigEndianess(){
        return gaussConnection.isBigEndianess();
    }

    /**
     * 判断是否是PrepareStatement.
     *
     * @return true if Statement is a PreparedStatement; false otherwise.
     */
    @Override
    public boolean isPrepareStatement()
    {
        return false;
    }

    /**
     * 通过游标变量对游标型返回结果集进行处理
     * @param cursorColumn 游标值，高32位为statement id，低32位为fetch mode
     * @return 游标型对应的resultset
     * @throws SQLException
     */
    protected ResultSet getCursor(long cursorColumn) throws SQLException{
        // The top 32 bits hold the statement id; for example 0x0000000500000001 gives statement id
        // 5.
        int stmtId = (int)(cursorColumn >> 32 );
        // The int literal mask widens to a long of all ones, so the (int) cast is what keeps the
        // low 32 bits, giving fetch mode 1 in the example above.
        int fetchMode = (int)(cursorColumn & 0xFFFFFFFF);
        // A fresh statement carrying the server id is created so the cursor fetches through its
        // own statement; closing that statement in close or reset releases the cursor.
        GaussStatementImpl gaussStatement =  (GaussStatementImpl)GaussConnectionHelper.createStatement(gaussConnection);
        gaussStatement.setStatementId(stmtId);
        GaussCursorResultSetImpl cursorResultSet = new GaussCursorResultSetImpl(gaussStatement,null,fetchMode);

        gaussConnection.getZenithDriver().getChannelHandlerFactory().createResultSetCHandlers(
            cursorResultSet.getChannelHandlers(), gaussConnection);
        try
        {
            // The first batch of rows is fetched at once. If that fails, the new statement is
            // closed, and any close failure is attached as suppressed so that the original fetch
            // error is the one thrown.
            cursorResultSet.fetchFirstPackage();
        }
        catch (SQLException e)
        {
            try
            {
                gaussStatement.close();
            }
            catch (SQLException closeEx)
            {
                e.addSuppressed(closeEx);
            }
            throw e;
        }
        return cursorResultSet;
    }

    @Override
    public void addBatch(final String sql) throws SQLException
    {
        validateOpened();
        // A null SQL string is silently ignored rather than rejected.
        if (sql != null)
        {
            batchedSql.add(sql);
        }
    }

    @Override
    public void clearBatch() throws SQLException
    {
        // clearBatch does no open check, so it also works on a closed statement.
        batchedSql.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException
    {
        validateOpened();

        int totalUpdateCnt = 0;
        int sqlNum = batchedSql.size();
        int[] updateCounts = new int[sqlNum];

        // Every successful entry overwrites its slot, and on failure only the slots before the
        // failing entry are copied out.
        for (int i = 0; i < sqlNum; i++)
        {
            updateCounts[i] = Statement.EXECUTE_FAILED;
        }

        int sqlIndex = 0;
        int count = 0;

        try
        {
            for (; sqlIndex < sqlNum; sqlIndex++)
            {
                count = executeForBatch(batchedSql.get(sqlIndex));
                totalUpdateCnt += count;
                updateCounts[sqlIndex] = count;
            }
        }
        catch (Exception e)
        {
            // The exception carries only the counts of entries that succeeded. Example: in a batch
            // of three failing on the second, the array has length 1 and holds the first count.
            int[] result = new int[sqlIndex];
            System.arraycopy(updateCounts, 0, result, 0, sqlIndex);
            // The SQLState and error code are kept for SQL errors; any other exception is wrapped
            // with its message only.
            if (e instanceof SQLException)
            {
                throw new BatchUpdateException(
                        e.getMessage(),
                        ((SQLException) e).getSQLState(),
                        ((SQLException) e).getErrorCode(),
                        result);
            }
            else
            {
                throw new BatchUpdateException(e.getMessage(), result);
            }
        }
        finally
        {
            // The batch list is emptied on both success and failure, so a failed batch must be
            // added again before it can be rerun.
            clearBatch();
        }

        // Each batch entry calls reset, which sets updateCount to -1, so the total is assigned
        // only after the loop. For example, counts 2, 0 and 3 give 5.
        updateCount = totalUpdateCnt;
        return updateCounts;
    }

    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public ResultSet getGeneratedKeys() throws SQLException
    {
        validateOpened();
        // reset clears generatedKeys at every execution, so this throws unless the latest
        // execution supplied a key set.
        if (generatedKeys == null)
        {
            throw ExceptionUtil
                    .illegalJDBCArgumentException("There is no generated key resultset.");
        }
        return generatedKeys;
    }

    /**
     * JDBC规范定义了多种多ResultSet的获取方式，由current变量控制，这里统一实现.
     *
     * @param current 关闭策略，可选值为
     *            Statement.CLOSE_CURRENT_RESULT,Statement.KEEP_CURRENT_RESULT
     *            ,Statement.CLOSE_ALL_RESULTS
     * @return 同 getMoreResults 出现的ResultSet是否存在
     * @throws SQLException
     *             getMoreResults 出现的异常
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean getMoreResults(final int current) throws SQLException
    {
        validateOpened();
        updateCount = -1;
        // With no results left this returns false before `current` is checked, so an invalid value
        // only throws while results remain.
        if (currentResultIndex >= returnResults.size())
        {
            return false;
        }
        else
        {
            switch (current)
            {
                case Statement.CLOSE_CURRENT_RESULT:
                    returnResults.get(currentResultIndex).close();
                    break;
                case Statement.KEEP_CURRENT_RESULT:
                    break;
                case Statement.CLOSE_ALL_RESULTS:
                    // Closes every result up to and including the current one, including earlier
                    // ones that may already have been closed.
                    for (int i = 0; i <= currentResultIndex; i++)
                    {
                        returnResults.get(i).close();
                    }
                    break;
                // Values other than the three JDBC constants are rejected as illegal arguments.
                default:
                    throw ExceptionUtil
                    .illegalJDBCArgumentException("invalid parameter value, current = "
                            + current);
            }

            currentResultIndex++;
            return currentResultIndex < returnResults.size();
        }
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("Do not support isWrapperFor.");
    }

    @Override
    public void setCursorName(final String name) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("Do not support setCursorName");
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException
    {
        throw ExceptionUtil
                .notSupportedFeature("Do not support unwrap at statement.");
    }

    @Override
    public boolean hasExecuted()
    {
        // Counts as executed only if setExecuted was called and a server id is present; this class
        // sets the flag but never clears it.
        return hasExecuted && statementId != -1;
    }

    @Override
    public void setExecuted()
    {
        this.hasExecuted = true;
    }

    @Override
    public int[] getAffectedRows()
    {
        return affectedRows;
    }

    @Override
    public void setAffectedRows(final int[] affectedRows)
    {
        // A copy is stored, so later changes to the caller's array do not show here, while
        // getAffectedRows returns the stored array itself.
        this.affectedRows = affectedRows.clone();
    }

    @Override
    public RowsData.FieldDef[] getFieldDefs()
    {
        return fieldDefs;
    }

    @Override
    public void setFieldDefs(final RowsData.FieldDef[] fieldDefs)
    {
        this.fieldDefs = fieldDefs;
    }

    public int getCurrRowSize()
    {
        return currRowSize;
    }

    public void setCurrRowSize(final int currRowSize)
    {
        this.currRowSize = currRowSize;
    }
    
    public void incCurrRowSize()
    {
        this.currRowSize++;
    }
    
    public boolean isReachMaxSize()
    {
        // Zero means no limit. Example: with maxRowSize 100, the limit is reached once currRowSize
        // reaches 100.
        return maxRowSize == 0? false:(currRowSize >= maxRowSize);
    }

    /**
     * Closing on completion is not implemented, and isCloseOnCompletion always reports false.
     */
    @Override
    public void closeOnCompletion() throws SQLException
    {
        // Do nothing.
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException
    {
        return false;
    }

    @Override
    public GaussParamDef[] getParamDefs() {
        return paramDefs;
    }

    @Override
    public void setParamDefs(GaussParamDef[] paramDefs) {
        this.paramDefs = paramDefs;
    }

    @Override
    public CallableParams getCallableParams() {
        return callableParams;
    }

    @Override
    public void setCallableParams(CallableParams callableParams) {
        this.callableParams = callableParams;
    }

    @Override
    public void addOneReturnResultSet(long cursorColumn) {
        multiResultSets.add(cursorColumn);
    }

    @Override
    public void fetchAllReturnResults() throws SQLException {
        // Queued cursor values are fetched in the order they were added. If one fails, the
        // exception propagates and the result sets already added stay in returnResults.
        for (Long cursorColumn : multiResultSets) {
            ResultSet oneResult = getCursor(cursorColumn);
            returnResults.add(oneResult);
        }
    }

    private void isValidSql(final String sql) throws SQLException
    {
        // Only null and zero-length SQL are rejected; whitespace-only text passes to the helper.
        if (sql == null || sql.length() == 0)
        {
            throw ExceptionUtil
                    .illegalJDBCArgumentException("Sql cannot be null or empty.");
        }
    }

    private int executeForBatch(final String sql) throws SQLException
    {
        // Each batch entry starts from a reset state, so results of the previous entry are
        // discarded.
        reset();
        // Any entry starting with "select", in any letter case, is rejected, and executeBatch
        // turns that into a BatchUpdateException.
        if (StringUtils.startsWithIgnoreCase(sql, "select"))
        {
            throw new SQLException("Select sql can not execute in batch sql.");
        }
        return GaussStatementHelper.executeForBatch(this, sql);
    }
}
