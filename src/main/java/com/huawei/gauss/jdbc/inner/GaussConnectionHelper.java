/*
 * Turns JDBC connection calls into request context objects and runs each one through the
 * connection's execute method. Every static method takes the target GaussConnectionImpl, builds
 * the matching context from the connection's zenithDriver and the connection, copies its own
 * arguments onto it, and calls execute. The statement factories first build the statement, fill
 * its channel handler list from the driver's channelHandlerFactory, seed the context with the
 * statement, and add the statement the context returns to the connection's gaussStatements list.
 * The XA, transaction, session-setting and lifecycle methods pass null as the context's third
 * argument. xaPrepare reads a result back from the context after execute.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.connection.CloseConnectionContext;
import com.huawei.gauss.channel.context.connection.CommitContext;
import com.huawei.gauss.channel.context.connection.CreateStatementContext;
import com.huawei.gauss.channel.context.connection.DoConnectContext;
import com.huawei.gauss.channel.context.connection.MultiSqlPrepareStatementContext;
import com.huawei.gauss.channel.context.connection.PrepareCallContext;
import com.huawei.gauss.channel.context.connection.PrepareStatementContext;
import com.huawei.gauss.channel.context.connection.RollbackContext;
import com.huawei.gauss.channel.context.connection.SetAutoCommitContext;
import com.huawei.gauss.channel.context.connection.SetCatalogContext;
import com.huawei.gauss.channel.context.connection.SetClientInfoContext;
import com.huawei.gauss.channel.context.connection.SetReadOnlyContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.channel.context.connection.XArollbackContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.GaussStatement;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;

import javax.transaction.xa.Xid;

/**
 * helper module for gauss connection
 */
public final class GaussConnectionHelper {

    /**
     * Private so the class is never instantiated; every member is static and works only on the
     * connection passed in.
     */
    private GaussConnectionHelper() {
    }

    /**
     * XA事务开始
     */
    public static void xaStart(GaussConnectionImpl connection, Xid xid, long trxTimeout, long flags) throws SQLException {
        // The third constructor argument is null here and in the other non-statement methods,
        // while the statement factories pass the statement they create.
        XAstartContext context = new XAstartContext(connection.zenithDriver, connection, null);
        context.setXid(xid);
        context.setTrxTimeout(trxTimeout);
        context.setFlags(flags);
        connection.execute(context);
    }

    /**
     * xa end
     */
    public static void xaEnd(GaussConnectionImpl connection, long flags) throws SQLException {
        // Only the flags go on this context; no Xid is set, unlike the other XA methods.
        XAendContext context = new XAendContext(connection.zenithDriver, connection, null);
        context.setFlags(flags);
        connection.execute(context);
    }

    /**
     * XA 事务prepare
     */
    public static int xaPrepare(GaussConnectionImpl connection, Xid xid) throws SQLException {
        XAprepareContext context = new XAprepareContext(connection.zenithDriver, connection, null);
        context.setXid(xid);
        connection.execute(context);
        // Read only after execute returns, so the value is whatever the executed context stored;
        // if execute throws, nothing is returned.
        return context.getRes();
    }

    /**
     * XA 事务的commit
     */
    public static void xaCommit(GaussConnectionImpl connection, Xid xid, long flag) throws SQLException {
        XAcommitContext context = new XAcommitContext(connection.zenithDriver, connection, null);
        context.setFlag(flag);
        context.setXid(xid);
        connection.execute(context);
    }

    /**
     * XA 事务呢的rollback
     */
    public static void xaRollback(GaussConnectionImpl connection, Xid xid) throws SQLException {
        XArollbackContext context = new XArollbackContext(connection.zenithDriver, connection, null);
        context.setXid(xid);
        connection.execute(context);
    }

    static Statement createStatement(GaussConnectionImpl connection) throws SQLException {
        // These are the values of the java.sql ResultSet constants TYPE_FORWARD_ONLY (1003),
        // CONCUR_READ_ONLY (1007) and CLOSE_CURSORS_AT_COMMIT (2), used as defaults when the
        // caller gives none.
        return createStatement(connection, 1003, 1007, 2);
    }

    static Statement createStatement(GaussConnectionImpl connection, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        // Holdability defaults to 2, the value of ResultSet.CLOSE_CURSORS_AT_COMMIT.
        return createStatement(connection, resultSetType, resultSetConcurrency, 2);
    }

    static Statement createStatement(GaussConnectionImpl connection, int resultSetType, int resultSetConcurrency,
        int resultSetHoldability) throws SQLException {
        // The statement exists and has its channel handlers before the context is built, because
        // the context is constructed with the statement.
        GaussStatementImpl statement = new GaussStatementImpl(connection);
        connection.zenithDriver.channelHandlerFactory.createStatementCHandlers(statement.channelHandlers,
            connection);
        CreateStatementContext statementContext = new CreateStatementContext(connection.zenithDriver, connection,
            statement);
        statementContext.setResultSetConfig(resultSetType, resultSetConcurrency, resultSetHoldability);
        // Seeds the context with the new statement; after execute the statement is read back
        // through getResult, so the returned object comes from the context.
        statementContext.setResult(statement);
        connection.execute(statementContext);
        // Registration happens only after execute returns, so a statement whose creation throws is
        // never added to gaussStatements.
        connection.gaussStatements.add((GaussStatementImpl) statementContext.getResult());
        return statementContext.getResult();
    }

    static CallableStatement prepareCall(GaussConnectionImpl connection, String sql) throws SQLException {
        // Same defaults as createStatement: 1003, 1007 and holdability 2.
        return prepareCall(connection, sql, 1003, 1007, 2);
    }

    static CallableStatement prepareCall(GaussConnectionImpl connection, String sql, int resultSetType,
        int resultSetConcurrency) throws SQLException {
        return prepareCall(connection, sql, resultSetType, resultSetConcurrency, 2);
    }

    static CallableStatement prepareCall(GaussConnectionImpl connection, String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Trimming first lets surrounding whitespace not hide the braces; a null sql throws
        // NullPointerException here.
        String escapeSQL = sql.trim();

        // 过滤es语法,如： "{ call ? := PROC(?, ?, ?) }"
        if (escapeSQL.startsWith("{") && escapeSQL.endsWith("}")) {
            // Removes only the outer braces and keeps the inner text untrimmed, so "{ call ? :=
            // PROC(?, ?, ?) }" becomes " call ? := PROC(?, ?, ?) "; an empty string or "{}" passes
            // through as "".
            escapeSQL = escapeSQL.substring(1, escapeSQL.length() - 1);
        }

        // The statement and the context both receive the brace-stripped text, never the caller's
        // original string.
        GaussCallableStmtImpl callableStmt = new GaussCallableStmtImpl(connection, escapeSQL);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(callableStmt.channelHandlers,
            connection);
        PrepareCallContext callContext = new PrepareCallContext(connection.zenithDriver, connection, callableStmt);
        // sql is ready here, escaped
        callContext.setSql(escapeSQL);
        callContext.setResultSetConfig(resultSetType, resultSetConcurrency, resultSetHoldability);
        callContext.setResult(callableStmt);
        connection.execute(callContext);
        // As with createStatement, the callable statement joins gaussStatements only once execute
        // has succeeded.
        connection.gaussStatements.add((GaussStatementImpl) callContext.getResult());
        return callContext.getResult();
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql) throws SQLException {
        return prepareStatement(connection, sql, 2);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection) throws SQLException {
        // Delegates to the SQL-less overload, which builds a multi-SQL context instead of a
        // single-SQL one.
        return prepareStatement(connection, 2);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql, int autoGeneratedKeys)
        throws SQLException {
        GaussPrepareStmtImpl prepareStatement = new GaussPrepareStmtImpl(connection, sql);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(prepareStatement.channelHandlers,
            connection);
        PrepareStatementContext prepareStmtContext = new PrepareStatementContext(connection.zenithDriver, connection,
            prepareStatement);
        prepareStmtContext.setSql(sql);
        prepareStmtContext.setAutoGeneratedKeys(autoGeneratedKeys);
        // The argument's static type is PrepareStatementContext, so Java resolves this to the
        // private overload taking that type.
        return prepareStatement(connection, prepareStmtContext);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, int autoGeneratedKeys)
        throws SQLException {
        // Built without SQL text; the MultiSqlPrepareStatementContext below is also given no SQL,
        // only the generated-keys setting.
        GaussPrepareStmtImpl prepareStatement = new GaussPrepareStmtImpl(connection);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(prepareStatement.channelHandlers,
            connection);
        MultiSqlPrepareStatementContext prepareStmtContext = new MultiSqlPrepareStatementContext(connection.zenithDriver,
            connection, prepareStatement);
        prepareStmtContext.setAutoGeneratedKeys(autoGeneratedKeys);
        // Resolves to the private overload taking MultiSqlPrepareStatementContext, which mirrors
        // the single-SQL helper.
        return prepareStatement(connection, prepareStmtContext);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql, int resultSetType,
        int resultSetConcurrency) throws SQLException {
        // Holdability defaults to 2, as in createStatement.
        return prepareStatement(connection, sql, resultSetType, resultSetConcurrency, 2);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql, int resultSetType,
        int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        GaussPrepareStmtImpl prepareStatement = new GaussPrepareStmtImpl(connection, sql);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(prepareStatement.channelHandlers,
            connection);
        PrepareStatementContext context = new PrepareStatementContext(connection.zenithDriver, connection,
            prepareStatement);
        context.setSql(sql);
        context.setResultSetConfig(resultSetType, resultSetConcurrency, resultSetHoldability);
        return prepareStatement(connection, context);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql, int[] columnIndexes)
        throws SQLException {
        GaussPrepareStmtImpl prepareStatement = new GaussPrepareStmtImpl(connection, sql);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(prepareStatement.channelHandlers,
            connection);
        PrepareStatementContext context = new PrepareStatementContext(connection.zenithDriver, connection,
            prepareStatement);
        context.setSql(sql);
        context.setColumnIndexes(columnIndexes);
        return prepareStatement(connection, context);
    }

    static PreparedStatement prepareStatement(GaussConnectionImpl connection, String sql, String[] columnNames)
        throws SQLException {
        GaussPrepareStmtImpl prepareStatement = new GaussPrepareStmtImpl(connection, sql);
        connection.zenithDriver.channelHandlerFactory.createPrepareStmtCHandlers(prepareStatement.channelHandlers,
            connection);
        PrepareStatementContext context = new PrepareStatementContext(connection.zenithDriver, connection,
            prepareStatement);
        context.setSql(sql);
        // Column names travel on the context the same way the index array does in the overload
        // above.
        context.setColumnNames(columnNames);
        return prepareStatement(connection, context);
    }

    static void rollback(GaussConnectionImpl gaussConnection) throws SQLException {
        // Passes a null savepoint, leaving RollbackContext to handle that case.
        rollback(gaussConnection, null);
    }

    static void rollback(GaussConnectionImpl gaussConnection, Savepoint savepoint) throws SQLException {
        RollbackContext rollbackContext = new RollbackContext(gaussConnection.zenithDriver, gaussConnection, null);
        rollbackContext.setSavepoint(savepoint);
        // Runs before the batch loop, so if the rollback throws, no batches are cleared.
        gaussConnection.execute(rollbackContext);
        // Every tracked statement is visited, but only prepared and callable ones have their
        // batches cleared; plain statements are left untouched.
        for (GaussStatement statment : gaussConnection.gaussStatements) {
            // 清除batch
            if (statment instanceof GaussPrepareStmtImpl || statment instanceof GaussCallableStmtImpl) {
                statment.clearBatch();
            }
        }

    }

    static void setAutoCommit(GaussConnectionImpl gaussConnection, boolean isAutoCommit) throws SQLException {
        SetAutoCommitContext setAutoCommitContext = new SetAutoCommitContext(gaussConnection.zenithDriver,
            gaussConnection, null);
        setAutoCommitContext.setAutoCommit(isAutoCommit);
        gaussConnection.execute(setAutoCommitContext);
    }

    static void setCatalog(GaussConnectionImpl gaussConnection, String catalog) throws SQLException {
        SetCatalogContext setCatalogContext = new SetCatalogContext(gaussConnection.zenithDriver, gaussConnection,
            null);
        setCatalogContext.setCatalog(catalog);
        gaussConnection.execute(setCatalogContext);
    }

    static void setClientInfo(GaussConnectionImpl gaussConnection, Properties properties, String name, String value) {
        SetClientInfoContext setClientInfoContext = new SetClientInfoContext(gaussConnection.zenithDriver,
            gaussConnection, null);
        setClientInfoContext.setProperties(properties);
        // The whole Properties object and the single name/value pair are both put on the context
        // before it runs.
        setClientInfoContext.setProperty(name, value);
        try {
            gaussConnection.execute(setClientInfoContext);
        } catch (SQLException e) {
            // The SQLException is handed to ExceptionUtil instead of propagating, which is why
            // this method declares no throws clause.
            ExceptionUtil.handleUnThrowException("Exception occur when set client info", e);
        }
    }

    static void setReadOnly(GaussConnectionImpl gaussConnection, boolean isReadOnly) throws SQLException {
        SetReadOnlyContext setReadOnlyContext = new SetReadOnlyContext(gaussConnection.zenithDriver, gaussConnection,
            null);
        // Only the flag is set; the context carries no statement.
        setReadOnlyContext.setReadOnly(isReadOnly);
        gaussConnection.execute(setReadOnlyContext);
    }

    private static GaussPrepareStatement prepareStatement(GaussConnectionImpl connection,
        PrepareStatementContext context) throws SQLException {
        // Shared tail of the single-SQL prepare overloads: execute, fetch the statement from the
        // context, register it, then copy the generated-keys setting onto it.
        connection.execute(context);
        GaussPrepareStatement prepareStmt = context.getResult();
        connection.gaussStatements.add(prepareStmt);
        ((GaussPrepareStmtImpl) prepareStmt).setGeneratedKeyType(context.getAutoGeneratedKeys());
        return prepareStmt;
    }

    private static GaussPrepareStatement prepareStatement(GaussConnectionImpl connection,
        MultiSqlPrepareStatementContext context) throws SQLException {
        // Same sequence as the helper above, for the multi-SQL context type.
        connection.execute(context);
        GaussPrepareStatement prepareStmt = context.getResult();
        connection.gaussStatements.add(prepareStmt);
        ((GaussPrepareStmtImpl) prepareStmt).setGeneratedKeyType(context.getAutoGeneratedKeys());
        return prepareStmt;
    }

    static void close(GaussConnectionImpl connection) throws SQLException {
        // Only the close request is sent; this helper does not touch gaussStatements or the
        // statements in it.
        CloseConnectionContext context = new CloseConnectionContext(connection.zenithDriver, connection, null);
        connection.execute(context);
    }

    static void commit(GaussConnectionImpl connection) throws SQLException {
        // Unlike rollback, commit leaves statement batches as they are.
        CommitContext context = new CommitContext(connection.zenithDriver, connection, null);
        connection.execute(context);
    }

    static void connect(GaussConnectionImpl connection) throws SQLException {
        // Built with a null statement, like the other connection-level requests.
        DoConnectContext context = new DoConnectContext(connection.zenithDriver, connection, null);
        connection.execute(context);
    }
}
