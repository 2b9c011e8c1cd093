/*
 * Checks connection-level calls before they are sent: the connection state, empty SQL, and, when
 * getUCheckFeatureSupported is on, result-set options and savepoint use. Each preExecute either
 * throws or returns a ProcessState. Most return CONTINUE after validation, and close returns
 * RETURN on an already closed connection. The connection check itself is delegated to a shared
 * ParamValidateCHandlerHelper. Savepoint creation and release are rejected whatever the flag says.
 */
package com.huawei.gauss.handler.connection.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.connection.AbstractCreateStatementContext;
import com.huawei.gauss.channel.context.connection.CloseConnectionContext;
import com.huawei.gauss.channel.context.connection.CommitContext;
import com.huawei.gauss.channel.context.connection.CreateStatementContext;
import com.huawei.gauss.channel.context.connection.MultiSqlPrepareStatementContext;
import com.huawei.gauss.channel.context.connection.PrepareCallContext;
import com.huawei.gauss.channel.context.connection.PrepareStatementContext;
import com.huawei.gauss.channel.context.connection.ReleaseSavepointContext;
import com.huawei.gauss.channel.context.connection.RollbackContext;
import com.huawei.gauss.channel.context.connection.SetSavepointContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.channel.context.connection.XArollbackContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.handler.connection.DefaultConnectionCHandler;
import com.huawei.gauss.handler.inner.ParamValidateCHandlerHelper;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.util.lang.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * ParamValidateCHandler
 *
 */
public class ConnParamValidateCHandler extends DefaultConnectionCHandler {
    /**
     * One stateless-looking helper per handler, created at construction and used only for
     * validateConnection calls.
     */
    private final ParamValidateCHandlerHelper paramValidateCHandlerHelper = new ParamValidateCHandlerHelper();

    public ConnParamValidateCHandler(IGaussDriver gaussDriver) {
        super(gaussDriver);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseConnectionContext closeConnectionContext) throws SQLException {
        /*
         * if the connection is closed,close it dirrectly.or not,close it gently by sending a close-connection-message.
         */
        if (closeConnectionContext.getGaussConnection().isClosed()) {
            // RETURN instead of CONTINUE is what lets closing an already closed connection finish
            // without the close message being sent.
            return CHandlerContext.ProcessState.RETURN;
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CommitContext commitContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(commitContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CreateStatementContext context) throws SQLException {
        // validate connection
        paramValidateCHandlerHelper.validateConnection(context);
        // The check applies only with the feature flag on. Then the statement must be
        // forward-only, read-only and have the connection's own holdability; any other combination
        // throws SQLState 0A000.
        if (configManager.getUCheckFeatureSupported() && (context.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY
                || context.getResultSetConcurrency() != ResultSet.CONCUR_READ_ONLY
                || context.getResultSetHoldability() != context.getGaussConnection().getHoldability())) {
            throw new SQLFeatureNotSupportedException("Not support create statement with context: "
                    + context, "0A000", 513);
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareCallContext context) throws SQLException {
        /* validate connection */
        paramValidateCHandlerHelper.validateConnection(context);
        // Throws S1009 whenever isNotEmpty is false for the SQL text; the message echoes the value
        // as given.
        if (!StringUtils.isNotEmpty(context.getSql())) {
            throw new SQLException("Prepare SQL is empty : " + context.getSql(), "S1009",
                    512);
        }
        // Beyond the plain statement rules, holdability must equal both the connection's
        // holdability and CLOSE_CURSORS_AT_COMMIT. So with the flag on, a call passes only while
        // the connection itself uses CLOSE_CURSORS_AT_COMMIT.
        if (configManager.getUCheckFeatureSupported() && (context.getResultSetType() != ResultSet.TYPE_FORWARD_ONLY
                || context.getResultSetConcurrency() != ResultSet.CONCUR_READ_ONLY
                || context.getResultSetHoldability() != context.getGaussConnection().getHoldability()
                || context.getResultSetHoldability() != ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
            throw new SQLFeatureNotSupportedException("Not support create prepareCall with context: "
                    + context, "0A000", 513);
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStatementContext prepareStmtContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(prepareStmtContext);
        // Same empty-SQL rule as prepareCall; it runs after the connection check, so a closed
        // connection is reported first.
        if (!StringUtils.isNotEmpty(prepareStmtContext.getSql())) {
            throw new SQLException("Prepare SQL is empty : " + prepareStmtContext.getSql(), "S1009",
                    512);
        }
        validateSupportedSQLFeature(prepareStmtContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(MultiSqlPrepareStatementContext prepareStmtContext)
            throws SQLException {
        // validate connection
        paramValidateCHandlerHelper.validateConnection(prepareStmtContext);
        // validate supported SQL feature.
        validateSupportedSQLFeature(prepareStmtContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * Shared by the single and multi-SQL prepare paths. With the flag off it never throws; with it
     * on it applies the same three result-set rules as createStatement.
     */
    private void validateSupportedSQLFeature(
            AbstractCreateStatementContext<GaussPrepareStatement> prepareStmtContext) throws SQLException {
        // validate supported SQL feature.
        if (configManager.getUCheckFeatureSupported() && (prepareStmtContext.getResultSetType()
                != ResultSet.TYPE_FORWARD_ONLY
                || prepareStmtContext.getResultSetConcurrency() != ResultSet.CONCUR_READ_ONLY
                || prepareStmtContext.getResultSetHoldability()
                != prepareStmtContext.getGaussConnection().getHoldability())) {
            throw new SQLFeatureNotSupportedException("Not support create prepareStatement with context: "
                    + prepareStmtContext, "0A000", 513);
        }
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ReleaseSavepointContext releaseSavepointContext)
            throws SQLFeatureNotSupportedException {
        // Always throws, regardless of the feature flag and of connection state.
        throw new SQLFeatureNotSupportedException("ReleaseSavepoint has not been supported.", "0A000",
                513);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(RollbackContext rollbackContext) throws SQLException {
        // validate connection
        paramValidateCHandlerHelper.validateConnection(rollbackContext);
        // validate supported SQL feature.
        if (configManager.getUCheckFeatureSupported() && rollbackContext.getSavepoint() != null) {
            throw new SQLFeatureNotSupportedException("Not support rollback with savepoint", "0A000",
                    513);
        }
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(SetSavepointContext setSavepointContext) throws SQLException {
        // Always throws, even with the feature flag off; no connection check runs first.
        throw new SQLFeatureNotSupportedException("Not support setSavepoint", "0A000",
                513);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseStmtContext closeStmtContext) throws SQLException {
        // Closing a statement, like the XA calls below, needs only a valid connection and then
        // continues.
        paramValidateCHandlerHelper.validateConnection(closeStmtContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAprepareContext xaPrepareContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(xaPrepareContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAcommitContext xaCommitContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(xaCommitContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XArollbackContext xaRollbackContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(xaRollbackContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAstartContext xaStartContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(xaStartContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(XAendContext xaEndContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(xaEndContext);
        return CHandlerContext.ProcessState.CONTINUE;
    }
}
