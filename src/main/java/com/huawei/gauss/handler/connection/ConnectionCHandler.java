/*
 * Declares two hooks for each connection-level operation: preExecute takes the operation's context
 * and returns a ProcessState, and postExecute takes the same context type and returns nothing.
 * Each operation has its own context class, so Java picks the overload from the static type of the
 * context passed in. An implementation must supply both hooks for every context listed, including
 * statement closing and the five XA steps. Every hook here is declared to throw SQLException.
 */
package com.huawei.gauss.handler.connection;

import com.huawei.gauss.channel.CHandlerContext.ProcessState;
import com.huawei.gauss.channel.context.connection.CloseConnectionContext;
import com.huawei.gauss.channel.context.connection.CommitContext;
import com.huawei.gauss.channel.context.connection.CreateStatementContext;
import com.huawei.gauss.channel.context.connection.DoConnectContext;
import com.huawei.gauss.channel.context.connection.MultiSqlPrepareStatementContext;
import com.huawei.gauss.channel.context.connection.PrepareCallContext;
import com.huawei.gauss.channel.context.connection.PrepareStatementContext;
import com.huawei.gauss.channel.context.connection.ReleaseSavepointContext;
import com.huawei.gauss.channel.context.connection.RollbackContext;
import com.huawei.gauss.channel.context.connection.SetAutoCommitContext;
import com.huawei.gauss.channel.context.connection.SetCatalogContext;
import com.huawei.gauss.channel.context.connection.SetClientInfoContext;
import com.huawei.gauss.channel.context.connection.SetReadOnlyContext;
import com.huawei.gauss.channel.context.connection.SetSavepointContext;
import com.huawei.gauss.channel.context.connection.XAcommitContext;
import com.huawei.gauss.channel.context.connection.XAendContext;
import com.huawei.gauss.channel.context.connection.XAprepareContext;
import com.huawei.gauss.channel.context.connection.XArollbackContext;
import com.huawei.gauss.channel.context.connection.XAstartContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.handler.ChannelHandler;

import java.sql.SQLException;

/**
 * connection热点数据层所需要实现的Handler
 */
public interface ConnectionCHandler extends ChannelHandler
{
    /**
     * Post hook for closing the connection; it returns nothing, so unlike preExecute it reports no
     * ProcessState.
     */
    void postExecute(CloseConnectionContext ctx) throws SQLException;
    
    void postExecute(CommitContext ctx) throws SQLException;
    
    void postExecute(CreateStatementContext ctx) throws SQLException;
    
    /**
     * Post hook for the connect step; the default implementation leaves it empty and does its
     * setup in preExecute instead.
     */
    void postExecute(DoConnectContext ctx) throws SQLException;
    
    void postExecute(PrepareCallContext ctx) throws SQLException;
    
    void postExecute(PrepareStatementContext ctx) throws SQLException;
    
    /**
     * Multi-statement prepare has a context type of its own, separate from
     * PrepareStatementContext, so the two are handled by different overloads.
     */
    void postExecute(MultiSqlPrepareStatementContext ctx) throws SQLException;
    
    void postExecute(ReleaseSavepointContext ctx) throws SQLException;
    
    /**
     * Pre hooks start here; the default implementation returns CONTINUE from each one without
     * reading the context.
     */
    ProcessState preExecute(CloseConnectionContext ctx) throws SQLException;
    
    ProcessState preExecute(CommitContext ctx) throws SQLException;
    
    ProcessState preExecute(CreateStatementContext ctx) throws SQLException;
    
    /**
     * Pre hook for connecting; the default implementation reads the connection, its IO client and
     * its info from this context and keeps them in fields.
     */
    ProcessState preExecute(DoConnectContext ctx) throws SQLException;
    
    ProcessState preExecute(PrepareCallContext ctx) throws SQLException;
    
    ProcessState preExecute(PrepareStatementContext ctx) throws SQLException;
    
    /**
     * Chosen only when the argument's static type is MultiSqlPrepareStatementContext; a
     * PrepareStatementContext argument goes to the overload above.
     */
    ProcessState preExecute(MultiSqlPrepareStatementContext ctx) throws SQLException;
    
    ProcessState preExecute(ReleaseSavepointContext ctx) throws SQLException;

    /**
     * rollback阶段
     *
     * @param rollbackInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(RollbackContext rollbackInfo) throws SQLException;
    
    /**
     * Post hook for rollback; it is paired with the pre hook above, which takes the same
     * RollbackContext type.
     */
    void postExecute(RollbackContext rollbackInfo) throws SQLException;

    /**
     * 自动提交模式阶段
     *
     * @param setAutoCommitInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(SetAutoCommitContext setAutoCommitInfo) throws SQLException;
    
    /**
     * Post hook for changing auto-commit; it gets the same context type that the pre hook
     * received.
     */
    void postExecute(SetAutoCommitContext setAutoCommitInfo) throws SQLException;
    
    /**
     * 设置catalog阶段
     *
     * @param setCatalogInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(SetCatalogContext setCatalogInfo) throws SQLException;
    
    /**
     * Post hook for setting the catalog.
     */
    void postExecute(SetCatalogContext setCatalogInfo) throws SQLException;

    /**
     * 设置客户端参数阶段
     *
     * @param setClientInfoInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(SetClientInfoContext setClientInfoInfo) throws SQLException;
    
    /**
     * Post hook for setting client info.
     */
    void postExecute(SetClientInfoContext setClientInfoInfo) throws SQLException;

    /**
     * 设置readonly阶段
     *
     * @param setReadOnlyInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(SetReadOnlyContext setReadOnlyInfo) throws SQLException;
    
    /**
     * Post hook for changing read-only mode.
     */
    void postExecute(SetReadOnlyContext setReadOnlyInfo) throws SQLException;

    /**
     * setSavepoint阶段
     *
     * @param setReadOnlyInfo context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(SetSavepointContext setReadOnlyInfo) throws SQLException;
    
    /**
     * Post hook for setting a savepoint.
     */
    void postExecute(SetSavepointContext setReadOnlyInfo) throws SQLException;

    /**
     * close stmt
     *
     * @param closeStmtContext closeStmt context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(CloseStmtContext closeStmtContext) throws SQLException;
    
    /**
     * Takes a context from the statement package, so closing a statement is also routed through
     * this connection handler.
     */
    void postExecute(CloseStmtContext closeStmtContext) throws SQLException;

    /**
     * xa prepare
     *
     * @param xaPrepareContext xaPrepare context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(XAprepareContext xaPrepareContext) throws SQLException;
    
    /**
     * Post hook for XA prepare; the interface declares separate context types for XA prepare,
     * commit, rollback, start and end, and it imposes no order on these calls.
     */
    void postExecute(XAprepareContext xaPrepareContext) throws SQLException;

    /**
     * xa commit
     *
     * @param xaCommitContext xaCommit context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(XAcommitContext xaCommitContext) throws SQLException;
    
    /**
     * Post hook for XA commit.
     */
    void postExecute(XAcommitContext xaCommitContext) throws SQLException;

    /**
     * xa rollback
     *
     * @param xaRollbackContext xaRollback context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(XArollbackContext xaRollbackContext) throws SQLException;
    
    /**
     * Post hook for XA rollback.
     */
    void postExecute(XArollbackContext xaRollbackContext) throws SQLException;

    /**
     * xa start
     *
     * @param xaStartContext xaStart context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(XAstartContext xaStartContext) throws SQLException;
    
    /**
     * Post hook for XA start.
     */
    void postExecute(XAstartContext xaStartContext) throws SQLException;

    /**
     * xa end
     *
     * @param xaEndContext xaEnd context
     * @return ProcessState
     * @throws SQLException SQLException
     */
    ProcessState preExecute(XAendContext xaEndContext) throws SQLException;
    
    /**
     * Post hook for XA end, the last hook the interface declares.
     */
    void postExecute(XAendContext xaEndContext) throws SQLException;
}
