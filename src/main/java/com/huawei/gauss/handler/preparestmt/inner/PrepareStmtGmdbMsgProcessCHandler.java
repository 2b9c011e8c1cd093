/*
 * Turns prepared and plain statement operations into GMDB request and response objects and sends
 * each pair through the connection's GmdbMessageProcessHelper. The four prepared execute variants
 * share preCommonPrepareExecute. It picks the message type from an executed flag kept on the
 * context, so repeated executions of one prepared context change what is sent. The three plain
 * execute variants share preCommonExecute. Both execute paths hand off to the inherited
 * doExecuteOnTimer, while close and LOB save call the helper's doExecute directly.
 */
package com.huawei.gauss.handler.preparestmt.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.ExecuteUpdateContext;
import com.huawei.gauss.channel.context.statement.prepare.AbstractPrepareExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtCloseContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteBatchContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.prepare.PrepareStmtExecuteUpdateContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.handler.inner.GmdbMessageProcessHelper;
import com.huawei.gauss.handler.preparestmt.DefaultPrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.AbstractCommonResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.CloseStatementRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.CloseStatementResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.ExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.ExecuteResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.PrepareExecuteRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.PrepareExecuteResponse;
import com.huawei.gauss.jdbc.inner.message.gmdb.SaveLobDataRequest;
import com.huawei.gauss.jdbc.inner.message.gmdb.SaveLobDataResponse;

import java.sql.SQLException;

/**
 * 转换Prepare方式的请求为GMDB格式 <br>
 */
public class PrepareStmtGmdbMsgProcessCHandler extends DefaultPrepareStmtCHandler {
    /**
     * GMDB协议报文处理类 用于构造请求报文以及解析请求报文
     */
    protected final GmdbMessageProcessHelper gmdbMessageProcessHelper;

    /**
     * The helper is read from the connection once, at construction, and every request this handler
     * builds goes through that same instance.
     */
    public PrepareStmtGmdbMsgProcessCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
        this.gmdbMessageProcessHelper = gaussConnection.getGmdbMessageProcessHelper();
    }

    /**
     * Execute, update, query and batch prepared contexts differ only in type here, so each
     * forwards to preCommonPrepareExecute unchanged.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteContext prepareStmtExecuteContext)
        throws SQLException {
        return preCommonPrepareExecute(prepareStmtExecuteContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteUpdateContext prepareStmtExecuteUpdateContext)
        throws SQLException {
        return preCommonPrepareExecute(prepareStmtExecuteUpdateContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteQueryContext prepareStmtExecuteQueryContext)
        throws SQLException {
        return preCommonPrepareExecute(prepareStmtExecuteQueryContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtExecuteBatchContext prepareStmtExecuteBatchContext)
        throws SQLException {
        return preCommonPrepareExecute(prepareStmtExecuteBatchContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(PrepareStmtCloseContext prepareStmtCloseContext)
        throws SQLException {
        // The response object is built around the same context as the request, so the helper can
        // parse the reply into that context. This path calls the helper directly and does not pass
        // through doExecuteOnTimer.
        CloseStatementRequest prepareRequest =
            new CloseStatementRequest(gaussConnection, prepareStmtCloseContext);
        CloseStatementResponse gmdbPrepareResponse = new CloseStatementResponse(gaussConnection,
            prepareStmtCloseContext);
        return gmdbMessageProcessHelper.doExecute(prepareRequest, gmdbPrepareResponse);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(SaveLobDataContext saveLobDataContext) throws SQLException {
        // Saving LOB data follows the same direct route as closing: build a request and response
        // on one context, then let the helper send and parse them, without doExecuteOnTimer.
        SaveLobDataRequest prepareRequest = new SaveLobDataRequest(gaussConnection, saveLobDataContext);
        SaveLobDataResponse gmdbSaveLobDataResponse = new SaveLobDataResponse(gaussConnection,
            saveLobDataContext);
        return gmdbMessageProcessHelper.doExecute(prepareRequest, gmdbSaveLobDataResponse);
    }

    private CHandlerContext.ProcessState preCommonPrepareExecute(AbstractPrepareExecuteContext<?> context)
        throws SQLException {
        // Both variables are typed by their common base classes so that either message pair can
        // reach doExecuteOnTimer.
        AbstractCommonRequest prepareRequest;
        AbstractCommonResponse gmdbPrepareResponse;
        // The context's flag chooses the message. On the first call, hasExecuted is false, so the
        // flag is set and a PrepareExecuteRequest is sent. On the second call with the same
        // context, the flag is already true, so only an ExecuteRequest is sent.
        if (context.hasExecuted()) {
            prepareRequest = new ExecuteRequest(gaussConnection, context);
            gmdbPrepareResponse = new ExecuteResponse(gaussConnection, context);
        } else {
            // The flag is set before the request is built or sent. It therefore stays set even if
            // doExecuteOnTimer then throws, and the next call on this context takes the
            // ExecuteRequest branch.
            context.setExecuted();
            prepareRequest =
                new PrepareExecuteRequest(gaussConnection, context);
            gmdbPrepareResponse = new PrepareExecuteResponse(gaussConnection, context);
        }
        return doExecuteOnTimer(prepareRequest, gmdbPrepareResponse, context);
    }


    /**
     * The plain execute, query and update contexts all forward to preCommonExecute, which handles
     * every one of them the same way.
     */
    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteContext context)
        throws SQLException {
        return preCommonExecute(context);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteQueryContext executeQueryContext)
        throws SQLException {
        return preCommonExecute(executeQueryContext);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteUpdateContext executeUpdateContext)
        throws SQLException {
        return preCommonExecute(executeUpdateContext);
    }

    private CHandlerContext.ProcessState preCommonExecute(AbstractExecuteContext<?> context)
        throws SQLException {
        // No executed flag is checked here, so every plain execute builds a PrepareExecuteRequest
        // and PrepareExecuteResponse pair on its context.
        PrepareExecuteRequest prepareRequest = new PrepareExecuteRequest(gaussConnection, context);
        PrepareExecuteResponse gmdbPrepareResponse = new PrepareExecuteResponse(gaussConnection, context);
        return doExecuteOnTimer(prepareRequest, gmdbPrepareResponse, context);
    }

    /**
     * Overrides the base send step so that any request reaching doExecute goes through the GMDB
     * helper. This is the same helper that the close and LOB-save paths call directly.
     */
    @Override
    protected CHandlerContext.ProcessState doExecute(AbstractCommonRequest commonRequest,
        AbstractCommonResponse commonResponse) throws SQLException {
        return gmdbMessageProcessHelper.doExecute(commonRequest, commonResponse);
    }
}
