/*
 * Turns close, execute, query, update and cancel contexts into protocol request and response pairs
 * and sends them through the connection's MessageProcessHelper. Execute, query and update share
 * preCommonExecute, which builds a prepare-and-execute pair and sends it through doExecuteOnTimer
 * so a query timeout can cancel it. Close and cancel are sent directly with no timer. Cancel
 * builds its messages on the connection carried by the cancel context; the others use the
 * connection this handler was created with.
 */
package com.huawei.gauss.handler.statement.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.channel.context.statement.ExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.ExecuteUpdateContext;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.handler.statement.DefaultStatmentCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.CancelRequest;
import com.huawei.gauss.jdbc.inner.message.CancelResponse;
import com.huawei.gauss.jdbc.inner.message.CloseStatementRequest;
import com.huawei.gauss.jdbc.inner.message.CloseStatementResponse;
import com.huawei.gauss.jdbc.inner.message.PrepareExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.PrepareExecuteResponse;

import java.sql.SQLException;

public class StmtMsgProcessCHandler extends DefaultStatmentCHandler {

    private final MessageProcessHelper messageProcessHelper;

    public StmtMsgProcessCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
        // Fetched once in the constructor, so the connection's helper must already exist when the
        // handler is built; every send from this class goes through it.
        messageProcessHelper = gaussConnection.getMessageProcessHelper();
    }

    @Override
    public String getCHandlerName() {
        return "StmtMsgProcessCHandler";
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseStmtContext closeContext) throws SQLException {
        // 封装请求request和响应response
        CloseStatementRequest request = new CloseStatementRequest(gaussConnection, closeContext);
        // The close pair goes straight to the helper, not through doExecuteOnTimer, so closing a
        // statement is never subject to the query timeout.
        CloseStatementResponse response = new CloseStatementResponse(gaussConnection, closeContext);
        // 执行协议包的收发
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteContext context) throws SQLException {
        // All three execute kinds take the same path, differing only in the context passed along.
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

    private CHandlerContext.ProcessState preCommonExecute(AbstractExecuteContext<?> context) throws SQLException {
        // One PrepareExecute message pair serves every execute kind; what it carries comes from
        // the context.
        PrepareExecuteRequest request = new PrepareExecuteRequest(gaussConnection, context);
        PrepareExecuteResponse response = new PrepareExecuteResponse(gaussConnection, context);
        // 执行协议包的收发
        return doExecuteOnTimer(request, response, context);
    }

    @Override
    protected CHandlerContext.ProcessState doExecute(AbstractCommonRequest request, AbstractCommonResponse response)
            throws SQLException {
        // Overriding the base method, which throws, is what lets doExecuteOnTimer succeed for this
        // handler.
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CancelContext cancelContext) throws SQLException {
        // The cancel is built on the connection held by the cancel context rather than this
        // handler's own connection, and it is sent through doExecute, so no timeout task is
        // scheduled for it.
        GaussConnection cancelConnection = cancelContext.getGaussConnection();
        // 封装请求request和响应response
        CancelRequest request = new CancelRequest(cancelConnection, cancelContext);
        CancelResponse response = new CancelResponse(cancelConnection, cancelContext);
        // 执行协议包的收发
        return doExecute(request, response);
    }
}
