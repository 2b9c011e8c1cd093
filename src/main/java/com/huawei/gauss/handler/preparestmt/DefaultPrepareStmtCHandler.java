/*
 * Supplies pass-through hooks for prepared-statement work, covering execute, update, query, batch,
 * multi-SQL, close, LOB and load contexts. Each pre hook returns CONTINUE without reading its
 * context, and each post hook does nothing. Plain-statement behaviour is inherited from
 * DefaultStatmentCHandler. Subclasses can override single hooks and keep these defaults for the
 * rest.
 */
package com.huawei.gauss.handler.preparestmt;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.LoadDataContext;
import com.huawei.gauss.channel.context.statement.prepare.MultiSqlPrepareStmtExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtCloseContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteBatchContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteUpdateContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.handler.statement.DefaultStatmentCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * 默认 PrepareStmt 执行处理器
 */
public class DefaultPrepareStmtCHandler extends DefaultStatmentCHandler implements PrepareStmtCHandler
{
    /**
     * The driver and connection are handed to DefaultStatmentCHandler; this class keeps no state
     * of its own.
     */
    public DefaultPrepareStmtCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection)
    {
        super(gaussDriver, gaussConnection);
    }

    /**
     * Returns CONTINUE for any context, even null, because the argument is never touched.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteContext prepareStmtExecuteContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * Nothing is done after a generic execute.
     */
    @Override
    public void postExecute(PrepareStmtExecuteContext prepareStmtExecuteContext)
        throws SQLException
    {
    }

    /**
     * An update is let through without checks on the context.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteUpdateContext prepareStmtExecuteUpdateContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(PrepareStmtExecuteUpdateContext prepareStmtExecuteUpdateContext)
        throws SQLException
    {
    }

    /**
     * A query is let through the same way; the result set is not touched here.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteQueryContext prepareStmtExecuteQueryContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(PrepareStmtExecuteQueryContext prepareStmtExecuteQueryContext)
        throws SQLException
    {
    }

    /**
     * No checks are made here on batch size or parameter sets.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteBatchContext prepareStmtExecuteBatchContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * The multi-SQL batch has its own hook, separate from the plain batch hook, and it also just
     * continues.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(MultiSqlPrepareStmtExecuteContext multiSqlPrepareStmtExecuteContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(PrepareStmtExecuteBatchContext prepareStmtExecuteBatchContext)
        throws SQLException
    {
    }

    @Override
    public void postExecute(MultiSqlPrepareStmtExecuteContext multiSqlPrepareStmtExecuteContext)
        throws SQLException
    {

    }

    /**
     * Closing a prepared statement needs no pre-step here.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtCloseContext prepareStmtCloseContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(PrepareStmtCloseContext prepareStmtCloseContext)
        throws SQLException
    {

    }

    /**
     * LOB saving has only a pre hook, because PrepareStmtCHandler declares no post hook for
     * SaveLobDataContext.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(SaveLobDataContext saveLobDataContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * A data load passes straight through both this hook and its post hook.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(LoadDataContext loadDataContext)
        throws SQLException
    {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(LoadDataContext loadDataContext)
        throws SQLException
    {
    }

}
