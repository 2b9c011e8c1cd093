/*
 * Turns each prepared-statement and plain-statement operation into a request/response message pair
 * built on this handler's connection and sends it through the connection's message helper.
 * Prepared execute contexts send a combined prepare-and-execute message on their first call and an
 * execute-only message after that, using a flag kept on the context. Prepared, multi-SQL and plain
 * executes go through the inherited doExecuteOnTimer with the context passed along, while close,
 * LOB save and load-data messages call the helper directly. Because doExecute is overridden here,
 * any call to it, including one made from the parent class, is sent through the same helper.
 */
package com.huawei.gauss.handler.preparestmt.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.ExecuteUpdateContext;
import com.huawei.gauss.channel.context.statement.LoadDataContext;
import com.huawei.gauss.channel.context.statement.prepare.AbstractPrepareExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.MultiSqlPrepareStmtExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtCloseContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteBatchContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteUpdateContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.handler.preparestmt.DefaultPrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.CloseStatementRequest;
import com.huawei.gauss.jdbc.inner.message.CloseStatementResponse;
import com.huawei.gauss.jdbc.inner.message.ExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.ExecuteResponse;
import com.huawei.gauss.jdbc.inner.message.LoadDataRequest;
import com.huawei.gauss.jdbc.inner.message.LoadDataResponse;
import com.huawei.gauss.jdbc.inner.message.MultiSqlExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.MultiSqlExecuteResponse;
import com.huawei.gauss.jdbc.inner.message.PrepareExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.PrepareExecuteResponse;
import com.huawei.gauss.jdbc.inner.message.SaveLobDataRequest;
import com.huawei.gauss.jdbc.inner.message.SaveLobDataResponse;

import java.sql.SQLException;

/**
 * PrepareStmt报文处理
 */
public class PrepareStmtMsgProcessCHandler extends DefaultPrepareStmtCHandler {
    /**
     * Fetched once in the constructor and reused for every message this handler sends.
     */
    private final MessageProcessHelper messageProcessHelper;

    /**
     * 构造函数
     * 
     * @param gaussDriver IGaussDriver
     * @param gaussConnection GaussConnection
     */
    public PrepareStmtMsgProcessCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
        // Runs after super so the connection passed in can be read here; the helper comes from
        // that connection.
        messageProcessHelper = gaussConnection.getMessageProcessHelper();
    }

    /**
     * The four prepared execute variants differ only in context type and all share
     * preCommonPrepareExecute, so the prepare-or-execute choice is made in one place.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteContext executeContext) throws SQLException {
        return preCommonPrepareExecute(executeContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteUpdateContext executeUpdateContext)
            throws SQLException {
        return preCommonPrepareExecute(executeUpdateContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteQueryContext executeQueryContext)
            throws SQLException {
        return preCommonPrepareExecute(executeQueryContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteBatchContext executeBatchContext)
            throws SQLException {
        return preCommonPrepareExecute(executeBatchContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(MultiSqlPrepareStmtExecuteContext multiSqlContext)
            throws SQLException {
        return preMultiSqlPrepareExecute(multiSqlContext);
    }

    /**
     * Close, LOB save and load data skip doExecuteOnTimer and return the helper's state directly,
     * so no context is handed to the timer path for them.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtCloseContext closeContext) throws SQLException {
        CloseStatementRequest request = new CloseStatementRequest(gaussConnection, closeContext);
        CloseStatementResponse response = new CloseStatementResponse(gaussConnection, closeContext);
        return messageProcessHelper.doExecute(request, response);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(SaveLobDataContext saveLobContext) throws SQLException {
        SaveLobDataRequest request = new SaveLobDataRequest(gaussConnection, saveLobContext);
        SaveLobDataResponse response = new SaveLobDataResponse(gaussConnection, saveLobContext);
        return messageProcessHelper.doExecute(request, response);
    }

    /**
     * Chooses the message from the context's executed flag. A new context first gets a
     * PrepareExecuteRequest, then an ExecuteRequest on every later call. Both branches build the
     * request and response on the same context so the response can fill it in.
     */
    private CHandlerContext.ProcessState preCommonPrepareExecute(AbstractPrepareExecuteContext<?> executeContext)
            throws SQLException {
        AbstractCommonRequest request;
        AbstractCommonResponse response;
        if (executeContext.hasExecuted()) {
            request = new ExecuteRequest(gaussConnection, executeContext);
            response = new ExecuteResponse(gaussConnection, executeContext);
        } else {
            // The flag is set before the message is built or sent, so a later call on this context
            // takes the execute-only branch however this send ends.
            executeContext.setExecuted();
            request = new PrepareExecuteRequest(gaussConnection, executeContext);
            response = new PrepareExecuteResponse(gaussConnection, executeContext);
        }
        return doExecuteOnTimer(request, response, executeContext);
    }

    /**
     * Always sends a MultiSqlExecuteRequest, and unlike preCommonPrepareExecute it neither reads
     * nor sets the executed flag, so repeated calls send the same kind of message.
     */
    private CHandlerContext.ProcessState preMultiSqlPrepareExecute(AbstractPrepareExecuteContext<?> executeContext)
            throws SQLException {
        AbstractCommonRequest request = new MultiSqlExecuteRequest(gaussConnection, executeContext);
        AbstractCommonResponse response = new MultiSqlExecuteResponse(gaussConnection, executeContext);
        return doExecuteOnTimer(request, response, executeContext);
    }

    /**
     * The three plain statement contexts share preCommonExecute.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteContext executeContext) throws SQLException {
        return preCommonExecute(executeContext);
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
     * Plain statements keep no executed flag, so each call sends a full PrepareExecuteRequest
     * instead of ever switching to an execute-only message.
     */
    private CHandlerContext.ProcessState preCommonExecute(AbstractExecuteContext<?> executeContext)
            throws SQLException {
        PrepareExecuteRequest request = new PrepareExecuteRequest(gaussConnection, executeContext);
        PrepareExecuteResponse response = new PrepareExecuteResponse(gaussConnection, executeContext);
        return doExecuteOnTimer(request, response, executeContext);
    }

    /**
     * Overriding this routes every doExecute call on this handler, including those made by
     * parent-class code, to the connection's message helper, and returns the helper's state
     * unchanged.
     */
    @Override
    protected CHandlerContext.ProcessState doExecute(AbstractCommonRequest request, AbstractCommonResponse response)
            throws SQLException {
        return messageProcessHelper.doExecute(request, response);
    }

    /**
     * preExecute loadData
     * 
     * @param loadDataContext loadDataContext
     * @return handler结果
     */
    @Override
    public CHandlerContext.ProcessState preExecute(LoadDataContext loadDataContext) throws SQLException {
        LoadDataRequest request = new LoadDataRequest(gaussConnection, loadDataContext);
        LoadDataResponse response = new LoadDataResponse(gaussConnection, loadDataContext);
        return messageProcessHelper.doExecute(request, response);
    }
}
