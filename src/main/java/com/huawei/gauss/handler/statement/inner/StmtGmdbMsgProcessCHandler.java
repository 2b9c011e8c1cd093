/*
 * Turns each statement operation into a gmdb request and response pair, hands the pair to the
 * connection's message helper, and returns the process state the helper reports. Plain execute,
 * query and update share one path that builds a prepare-execute pair and runs it through the
 * inherited timer method along with the context. Close and cancel each build their own pair. Add,
 * clear and execute batch send nothing here and only report CONTINUE. The helper is fetched once
 * in the constructor and used by every call on this handler.
 */
package com.huawei.gauss.handler.statement.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.AddBatchContext;
import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.channel.context.statement.ClearBatchContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.channel.context.statement.ExecuteBatchContext;
import com.huawei.gauss.channel.context.statement.ExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.ExecuteUpdateContext;
import com.huawei.gauss.handler.inner.GmdbMessageProcessHelper;
import com.huawei.gauss.handler.statement.DefaultStatmentCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.CancelRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.CancelResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.CloseStatementRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.CloseStatementResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.PrepareExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.PrepareExecuteResponse;

import java.sql.SQLException;

/**
 * 与服务端交换gmdb消息CHandler
 *
 */
public class StmtGmdbMsgProcessCHandler extends DefaultStatmentCHandler {
    /**
     * GmdbMessageProcessHelper
     */
    protected final GmdbMessageProcessHelper gmdbMessageProcessHelper;

    /**
     * Constructor
     *
     * @param gaussDriver     驱动
     * @param gaussConnection 连接
     */
    public StmtGmdbMsgProcessCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
        // The helper is taken from the connection, so handlers built on the same connection send
        // through whatever helper that connection returns; the field is final and set only here.
        gmdbMessageProcessHelper = gaussConnection.getGmdbMessageProcessHelper();
    }

    @Override
    public String getCHandlerName() {
        return "StmtGmdbMsgProcessCHandler";
    }

    @Override
    public CHandlerContext.ProcessState preExecute(AddBatchContext addBatchContext) throws SQLException {
        // Adding a batch entry exchanges no message in this handler; the context is passed on
        // untouched.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ClearBatchContext clearBatchContext) throws SQLException {
        // Clearing a batch likewise sends nothing to the server from here.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseStmtContext closeContext) throws SQLException {
        CloseStatementRequest request = new CloseStatementRequest(gaussConnection, closeContext);
        CloseStatementResponse response = new CloseStatementResponse(gaussConnection, closeContext);
        // Close calls the helper directly rather than the overridden doExecute, so a subclass
        // overriding doExecute does not change how close is sent.
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteBatchContext executeBatchContext) throws SQLException {
        // Execute batch sends no prepare-execute message in this handler, unlike the three
        // single-statement execute variants.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteContext context) throws SQLException {
        return preCommonExecute(context);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteQueryContext executeQueryContext) throws SQLException {
        return preCommonExecute(executeQueryContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteUpdateContext executeUpdateContext) throws SQLException {
        return preCommonExecute(executeUpdateContext);
    }

    /**
     * Shared by execute, executeQuery and executeUpdate; request and response are both built from
     * the same connection and context.
     */
    private CHandlerContext.ProcessState preCommonExecute(AbstractExecuteContext<?> context) throws SQLException {
        PrepareExecuteRequest request = new PrepareExecuteRequest(gaussConnection, context);
        PrepareExecuteResponse response = new PrepareExecuteResponse(gaussConnection, context);
        // Only this path goes through doExecuteOnTimer, which also receives the context; close and
        // cancel skip it.
        return doExecuteOnTimer(request, response, context);
    }

    @Override
    protected CHandlerContext.ProcessState doExecute(AbstractCommonRequest request, AbstractCommonResponse response)
            throws SQLException {
        // Overridable send step that forwards straight to the helper; cancel uses it.
        return gmdbMessageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CancelContext cancelContext) throws SQLException {
        // Cancel uses the connection carried by the cancel context, not this handler's own
        // connection, so the pair is bound to that connection.
        GaussConnection cancelConnection = cancelContext.getGaussConnection();
        CancelRequest request = new CancelRequest(cancelConnection, cancelContext);
        CancelResponse response = new CancelResponse(cancelConnection, cancelContext);
        return doExecute(request, response);
    }
}
