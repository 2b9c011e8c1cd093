package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.datasource.GSPooledConnection;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.util.ZenithJDBCInterface;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * 连接包装类<br>
 *
 */
public class GaussConnectionWrapper implements GaussConnection {
    /**
     * Pool entry this wrapper reports to on close. It is told of errors with closeConnection(true,
     * ex) and of a normal return with closeConnection(false, null).
     */
    private GSPooledConnection pooledConn;

    /**
     * Physical connection that every JDBC call below is forwarded to. Only close and isClosed are
     * answered by the wrapper itself.
     */
    private GaussConnectionImpl gaussConn;

    /**
     * Closed state of this handle only. It becomes true once close has run, independent of the
     * physical connection's own state.
     */
    private boolean isClosed = false;

    /**
     * Set for connections taking part in an XA transaction. Close then skips the local rollback.
     */
    private boolean isXa = false;

    public GaussConnectionWrapper(GSPooledConnection pooledConnection,
                                  GaussConnectionImpl physicalConnection, boolean isAutocommit,
                                  boolean isXA) throws SQLException {
        pooledConn = pooledConnection;
        gaussConn = physicalConnection;
        // Autocommit is forced when the wrapper is built, so whatever mode the physical connection
        // held before does not carry into this handle. For XA it belongs to the transaction branch.
        if (!isXA) {
            gaussConn.setAutoCommit(isAutocommit);
        }
        this.isXa = isXA;
    }

    /**
     * @return Statement
     * @throws SQLException e
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public Statement createStatement() throws SQLException {
        return gaussConn.createStatement();
    }

    /**
     * @param sql 语句
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return gaussConn.prepareStatement(sql);
    }

    /**
     * @param sql 语句
     * @return java.sql.CallableStatement
     * @throws SQLException 异常
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return gaussConn.prepareCall(sql);
    }

    /**
     * @param sql 语句
     * @return string
     * @throws SQLException 异常
     */
    @Override
    public String nativeSQL(String sql) throws SQLException {
        return gaussConn.nativeSQL(sql);
    }

    /**
     * @param autoCommit flag
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Changes the physical connection directly. Close later reads this value to decide whether
        // to roll back.
        gaussConn.setAutoCommit(autoCommit);
    }

    /**
     * @return flag
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public boolean getAutoCommit() throws SQLException {
        return gaussConn.getAutoCommit();
    }

    /**
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void commit() throws SQLException {
        gaussConn.commit();
    }

    /**
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void rollback() throws SQLException {
        gaussConn.rollback();
    }

    /**
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void close() throws SQLException {
        // Holds a rollback failure so it is rethrown only after the pool has been notified and the
        // handle marked closed.
        SQLException exception = null;
        // A second close does nothing, so the pool is notified only by the first one.
        if (this.isClosed) {
            return;
        }

        boolean isErrorReported = false;
        try {
            // Rollback failures come back as a value. Anything thrown here instead comes from the
            // isClosed, getAutoCommit or clearWarnings calls inside processRollback.
            exception = processRollback();
        } catch (SQLException ex2) {
            // Such an error is reported to the pool as a connection error and is not rethrown to
            // the caller.
            isErrorReported = true;
            pooledConn.closeConnection(true, ex2);
        } finally {
            // Runs on every path. A normal return is reported only when no connection error was
            // reported above or during rollback. The handle is always marked closed.
            if (!isErrorReported && exception == null) {
                pooledConn.closeConnection(false, null);
            }
            this.isClosed = true;
        }

        // Rethrown last, so the caller sees a failed rollback even though the handle is already
        // closed.
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Undoes any open local transaction and clears warnings on the physical connection before the
     * pool takes it back. Returns a rollback error instead of throwing it, but errors from
     * isClosed, getAutoCommit or clearWarnings still propagate.
     */
    private SQLException processRollback() throws SQLException {
        SQLException exception = null;
        // An already closed physical connection has nothing to roll back or clear.
        if (!gaussConn.isClosed()) {
            // For XA the transaction outcome belongs to the transaction manager, so no local
            // rollback is issued. Warnings are still cleared.
            if (!this.isXa) {
                // With autocommit on, every statement is already committed, so there is no open
                // transaction to undo.
                if (!gaussConn.getAutoCommit()) {
                    try {
                        gaussConn.rollback();
                    } catch (SQLException ex) {
                        exception = ex;
                        // The pool is told the connection failed. clearWarnings below still runs
                        // after this.
                        pooledConn.closeConnection(true, ex);
                    }
                }
            }

            // Keeps warnings from this handle's work off the physical connection once the handle
            // is closed.
            gaussConn.clearWarnings();
        }
        return exception;
    }

    /**
     * @return flag
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public boolean isClosed() throws SQLException {
        // Reports only this wrapper's flag, not gaussConn.isClosed(). It is true after close and
        // stays false while this handle is open, even if the physical connection has failed.
        return this.isClosed;
    }

    /**
     * @return metaData
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return gaussConn.getMetaData();
    }

    /**
     * @param readOnly flag
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        // Settings changed through this handle stay on the physical connection. Close resets only
        // the open transaction and warnings, and autocommit is set again only when a new wrapper
        // is built.
        gaussConn.setReadOnly(readOnly);
    }

    /**
     * @return flag
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public boolean isReadOnly() throws SQLException {
        return gaussConn.isReadOnly();
    }

    /**
     * @param catalog 字符串
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setCatalog(String catalog) throws SQLException {
        gaussConn.setCatalog(catalog);
    }

    /**
     * @return sring
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public String getCatalog() throws SQLException {
        return gaussConn.getCatalog();
    }

    /**
     * @param level 级别
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        // Like read-only, the isolation level is not restored by close.
        gaussConn.setTransactionIsolation(level);
    }

    /**
     * @return 级别
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public int getTransactionIsolation() throws SQLException {
        return gaussConn.getTransactionIsolation();
    }

    /**
     * @return warning
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Warnings come from the physical connection and are cleared by close before it is handed
        // back.
        return gaussConn.getWarnings();
    }

    /**
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void clearWarnings() throws SQLException {
        gaussConn.clearWarnings();
    }

    /**
     * @param resultSetType 类型
     * @param resultSetConcurrency 一致性
     * @return 结果集
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return gaussConn.createStatement(resultSetType, resultSetConcurrency);
    }

    /**
     * @param sql 语句
     * @param resultSetType 类型
     * @param resultSetConcurrency 一致性
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException {
        return gaussConn.prepareStatement(sql, resultSetType,
                resultSetConcurrency);
    }

    /**
     * @param sql 语句
     * @param resultSetType 类型
     * @param resultSetConcurrency 一致新
     * @return java.sql.CallableStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException {
        return gaussConn.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    /**
     * @return map
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return gaussConn.getTypeMap();
    }

    /**
     * @param map map
     * @throws SQLException 异常
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // The type map is kept on the physical connection and is not reset by close.
        gaussConn.setTypeMap(map);
    }

    /**
     * @param holdability holdability
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public void setHoldability(int holdability) throws SQLException {
        gaussConn.setHoldability(holdability);
    }

    /**
     * @return holdability
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public int getHoldability() throws SQLException {
        return gaussConn.getHoldability();
    }

    /**
     * @return savepoint
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public Savepoint setSavepoint() throws SQLException {
        return gaussConn.setSavepoint();
    }

    /**
     * @param name 名字
     * @return savepoint
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return gaussConn.setSavepoint(name);
    }

    /**
     * @param savepoint savepoint
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        gaussConn.rollback(savepoint);
    }

    /**
     * @param savepoint sp
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        gaussConn.releaseSavepoint(savepoint);
    }

    /**
     * @param resultSetType 类型
     * @param resultSetConcurrency 一致性
     * @param resultSetHoldability 持续性
     * @return statement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return gaussConn.createStatement(resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    /**
     * @param sql 语句
     * @param resultSetType 类型
     * @param resultSetConcurrency 一致性
     * @param resultSetHoldability 持续性
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return gaussConn.prepareStatement(sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);
    }

    /**
     * @param sql sql
     * @param resultSetType type
     * @param resultSetConcurrency concurrency
     * @param resultSetHoldability holdability
     * @return java.sql.CallableStatement
     * @throws SQLException e
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return gaussConn.prepareCall(sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    /**
     * @param sql 语句
     * @param autoGeneratedKeys keys
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        return gaussConn.prepareStatement(sql, autoGeneratedKeys);
    }

    /**
     * @param sql 语句
     * @param columnIndexes columnIndexes
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        return gaussConn.prepareStatement(sql, columnIndexes);
    }

    /**
     * @param sql         语句
     * @param columnNames columnNames
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        return gaussConn.prepareStatement(sql, columnNames);
    }

    /**
     * @return java.sql.Clob
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public Clob createClob() throws SQLException {
        return gaussConn.createClob();
    }

    /**
     * @return java.sql.Blob
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public Blob createBlob() throws SQLException {
        return gaussConn.createBlob();
    }

    /**
     * @return java.sql.NClob
     * @throws SQLException e
     */
    @Override
    public NClob createNClob() throws SQLException {
        return gaussConn.createNClob();
    }

    /**
     * @return java.sql.SQLXML
     * @throws SQLException 异常
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        return gaussConn.createSQLXML();
    }

    /**
     * @param timeout 超时时间
     * @return 是否验证成功
     * @throws SQLException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public boolean isValid(int timeout) throws SQLException {
        return gaussConn.isValid(timeout);
    }

    /**
     * @param name  名字
     * @param value 值
     * @throws SQLClientInfoException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setClientInfo(String name, String value)
            throws SQLClientInfoException {
        gaussConn.setClientInfo(name, value);
    }

    /**
     * @param properties properties
     * @throws SQLClientInfoException 异常
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public void setClientInfo(Properties properties)
            throws SQLClientInfoException {
        gaussConn.setClientInfo(properties);
    }

    /**
     * @param name 名字
     * @return sring
     * @throws SQLException e
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public String getClientInfo(String name) throws SQLException {
        return gaussConn.getClientInfo(name);
    }

    /**
     * @return properties
     * @throws SQLException e
     */
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    @Override
    public Properties getClientInfo() throws SQLException {
        return gaussConn.getClientInfo();
    }

    /**
     * @param typeName 类型
     * @param elements elements
     * @return array
     * @throws SQLException e
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements)
            throws SQLException {
        return gaussConn.createArrayOf(typeName, elements);
    }

    /**
     * @param typeName 名字
     * @param attributes 属性
     * @return struct
     * @throws SQLException e
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes)
            throws SQLException {
        return gaussConn.createStruct(typeName, attributes);
    }

    /**
     * @param executor 执行器
     * @throws SQLException e
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        // Goes straight to the physical connection. The pool is not notified and this wrapper's
        // closed flag is left unchanged.
        gaussConn.abort(executor);
    }

    /**
     * @param executor 执行器
     * @param milliseconds 值
     * @throws SQLException e
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds)
            throws SQLException {
        gaussConn.setNetworkTimeout(executor, milliseconds);
    }

    /**
     * @return int
     * @throws SQLException e
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        return gaussConn.getNetworkTimeout();
    }

    /**
     * @param iface iface
     * @param <T> paramter
     * @return paramter
     * @throws SQLException e
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwrapping is answered by the physical connection, so the result reflects its type
        // rather than this wrapper's.
        return gaussConn.unwrap(iface);
    }

    /**
     * @param iface iface
     * @return flag
     * @throws SQLException e
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Answered by the physical connection, not by this wrapper's own type.
        return gaussConn.isWrapperFor(iface);
    }

    /**
     * @return zinfo
     */
    @Override
    public GaussInfo getZenithInfo() {
        return gaussConn.getZenithInfo();
    }

    /**
     * @return ioclient
     */
    @Override
    public IOClient getIOClient() {
        return gaussConn.getIOClient();
    }

    /**
     * @param msgProcessHelper helper
     */
    @Override
    public void setMessageProcessHelper(MessageProcessHelper msgProcessHelper) {
        gaussConn.setMessageProcessHelper(msgProcessHelper);
    }

    /**
     * @return helper
     */
    @Override
    public MessageProcessHelper getMessageProcessHelper() {
        return gaussConn.getMessageProcessHelper();
    }

    /**
     * @param schema schema
     * @throws SQLException e
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        // The schema set here stays on the physical connection after close.
        gaussConn.setSchema(schema);
    }

    /**
     * @return string
     * @throws SQLException e
     */
    @Override
    public String getSchema() throws SQLException {
        return gaussConn.getSchema();
    }

    /**
     * @return flag
     */
    @Override
    public boolean isBigEndianess() {
        return gaussConn.isBigEndianess();
    }

    /**
     * @return driver
     */
    @Override
    public IGaussDriver getZenithDriver() {
        return gaussConn.getZenithDriver();
    }

    /**
     * @return flag
     */
    @Override
    public int getShardRwFlag() {
        return gaussConn.getShardRwFlag();
    }

    /**
     * @param tzStr  tz
     * @throws SQLException  e
     */
    @Override
    public void setSessionTZ(String tzStr) throws SQLException {
        gaussConn.setSessionTZ(tzStr);
    }

    /**
     * @param shdSocketTimeout time
     * @throws SQLException  e
     */
    @Override
    public void setShdSocketTimeout(String shdSocketTimeout) throws SQLException {
        gaussConn.setShdSocketTimeout(shdSocketTimeout);
    }

    @Override
    public boolean isCNConnection() {
        return gaussConn.isCNConnection();
    }

    /**
     * @param sessionId 会话id
     */
    @Override
    public void setSessionId(int sessionId) {
        gaussConn.setSessionId(sessionId);
    }

    /**
     * @return 会话id
     */
    @Override
    public int getSessionId() {
        return gaussConn.getSessionId();
    }

    /**
     * 生成语句
     * @return java.sql.PreparedStatement
     * @throws SQLException 异常信息
     */
    @Override
    public PreparedStatement prepareStatement() throws SQLException {
        return gaussConn.prepareStatement();
    }
}
