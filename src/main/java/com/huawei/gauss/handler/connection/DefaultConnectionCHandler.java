/*
 * Implements every connection hook as a pass-through: each preExecute returns CONTINUE and each
 * postExecute does nothing, so a subclass overrides only the hooks it needs. The one hook that
 * does work is preExecute for DoConnectContext, which calls init to take the GaussConnection from
 * the context and keep its IOClient and GaussInfo in protected fields. The ConfigManager is read
 * from the driver in the constructor. The other three fields stay null until the connect hook has
 * run, so a subclass that reads them in another hook relies on connect having run first.
 */
package com.huawei.gauss.handler.connection;

import com.huawei.gauss.channel.CHandlerContext;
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
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.om.ConfigManager;

import java.sql.SQLException;

/**
 * 默认Connectionhandler
 */
public class DefaultConnectionCHandler implements ConnectionCHandler
{
    /**
     * Assigned only in init, so it is null until preExecute(DoConnectContext) has run.
     */
    protected GaussConnection gaussConnection;
    
    /**
     * Read from gaussConnection in init; it is null until then, like that field.
     */
    protected IOClient ioClient;

    /**
     * Filled from getZenithInfo in init, but setGaussInfo can replace it later without touching
     * the connection.
     */
    protected GaussInfo gaussInfo;

    /**
     * Final and set in the constructor, so unlike the other fields it can be used before connect.
     */
    protected final ConfigManager configManager;
    
    /**
     * 构造方法
     * 
     * @param gaussDriver gaussDriver
     */
    public DefaultConnectionCHandler(IGaussDriver gaussDriver)
    {
        // Calls the driver at once, so a null driver throws NullPointerException during
        // construction.
        this.configManager = gaussDriver.getConfigManager();
    }
    
    @Override
    public void catchExeption(CHandlerContext<?> context)
    {
        // Does nothing with the context; a subclass that must react here overrides this method.
        return;
    }
    
    protected void init(DoConnectContext context)
    {
        // gaussConnection must be assigned first, because the next two lines read through it.
        gaussConnection = context.getGaussConnection();
        
        this.ioClient = gaussConnection.getIOClient();
        
        this.gaussInfo = gaussConnection.getZenithInfo();
    }
    
    public GaussInfo getGaussInfo()
    {
        return this.gaussInfo;
    }

    public void setGaussInfo(GaussInfo gaussInfo)
    {
        // Overwrites whatever init stored; a later connect calls init again and replaces this
        // value.
        this.gaussInfo = gaussInfo;
    }
    
    @Override
    public String getCHandlerName()
    {
        // Returns an empty name; a subclass that needs a distinct name overrides this.
        return "";
    }

    /**
     * This post hook and several others drop the throws clause, so a subclass override of them
     * cannot throw SQLException, because an override cannot add a checked exception.
     */
    @Override
    public void postExecute(CloseConnectionContext closeConnectionContext)
    {

    }

    @Override
    public void postExecute(CommitContext commitContext) throws SQLException
    {

    }

    @Override
    public void postExecute(CreateStatementContext ctx) throws SQLException
    {
        
    }

    @Override
    public void postExecute(DoConnectContext ctx) throws SQLException
    {
        
    }

    @Override
    public void postExecute(PrepareCallContext ctx) throws SQLException
    {
        
    }

    @Override
    public void postExecute(PrepareStatementContext ctx) throws SQLException
    {
        
    }
    
    @Override
    public void postExecute(MultiSqlPrepareStatementContext ctx) throws SQLException
    {
        
    }

    @Override
    public void postExecute(ReleaseSavepointContext ctx)
    {
        
    }
    
    @Override
    public void postExecute(RollbackContext rollbackInfo)
    {

    }

    @Override
    public void postExecute(SetAutoCommitContext setAutoCommitInfo)
    {

    }

    @Override
    public void postExecute(SetCatalogContext setCatalogInfo)
    {

    }

    @Override
    public void postExecute(SetClientInfoContext setClientInfoInfo)
    {

    }

    @Override
    public void postExecute(SetReadOnlyContext setReadOnlyInfo)
    {

    }

    @Override
    public void postExecute(SetSavepointContext setReadOnlyInfo)
    {

    }

    @Override
    public ProcessState preExecute(CloseConnectionContext closeConnectionContext) throws SQLException
    {
        // CONTINUE is returned without reading the context; the same holds for every pre hook
        // except the connect one.
        return ProcessState.CONTINUE;
    }
    
    @Override
    public ProcessState preExecute(CommitContext commitContext) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(CreateStatementContext ctx) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(DoConnectContext ctx) throws SQLException
    {
        // init runs before CONTINUE is returned, so a subclass that calls super.preExecute(ctx)
        // first finds the fields already set.
        init(ctx);
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(PrepareCallContext ctx) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(PrepareStatementContext ctx) throws SQLException
    {
        return ProcessState.CONTINUE;
    }
    
    @Override
    public ProcessState preExecute(MultiSqlPrepareStatementContext ctx) throws SQLException
    {
        return ProcessState.CONTINUE;
    }
    
    @Override
    public ProcessState preExecute(ReleaseSavepointContext ctx) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(RollbackContext rollbackInfo) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    /**
     * This pre hook and the next three have no throws clause, so a subclass override cannot throw
     * SQLException from them, while the other pre hooks still allow it.
     */
    @Override
    public ProcessState preExecute(SetAutoCommitContext setAutoCommitInfo)
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(SetCatalogContext setCatalogInfo)
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(SetClientInfoContext setClientInfoInfo)
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(SetReadOnlyContext setReadOnlyInfo)
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(SetSavepointContext setReadOnlyInfo) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public ProcessState preExecute(CloseStmtContext closeStmtContext) throws SQLException
    {
        // Closing a statement passes through unchanged; the handler keeps no per-statement state.
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(CloseStmtContext closeStmtContext) throws SQLException
    {
    }

    @Override
    public ProcessState preExecute(XAprepareContext xaPrepareContext) throws SQLException
    {
        // Each XA pre hook returns CONTINUE and each XA post hook is empty, with no checks on the
        // order of XA calls.
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(XAprepareContext xaPrepareContext) throws SQLException
    {
    }

    @Override
    public ProcessState preExecute(XAcommitContext xaCommitContext) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(XAcommitContext xaCommitContext) throws SQLException
    {
    }

    @Override
    public ProcessState preExecute(XArollbackContext xaRollbackContext) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(XArollbackContext xaRollbackContext) throws SQLException
    {
    }

    @Override
    public ProcessState preExecute(XAstartContext xaStartContext) throws SQLException
    {
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(XAstartContext xaStartContext) throws SQLException
    {
    }

    @Override
    public ProcessState preExecute(XAendContext xaEndContext) throws SQLException
    {
        // Pre hook for XA end; like the other XA hooks, it passes through unchanged.
        return ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(XAendContext xaEndContext) throws SQLException
    {
    }
}
