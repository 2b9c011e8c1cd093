/*
 * Base statement handler where every pre-execute hook returns CONTINUE and every post-execute and
 * exception hook does nothing, so subclasses override only the steps they need. Its one shared
 * routine, doExecuteOnTimer, wraps a protocol exchange with a query-timeout cancel. It reads the
 * statement's timeout, schedules a CancelTimerTask on the driver's cancel timer, calls doExecute,
 * and cancels the task in a finally block. Here doExecute throws not-supported, so a subclass must
 * override it before doExecuteOnTimer can succeed.
 */
package com.huawei.gauss.handler.statement;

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
import com.huawei.gauss.channel.context.statement.prepare.MultiSqlPrepareStmtExecuteContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonRequest;
import com.huawei.gauss.jdbc.inner.message.AbstractCommonResponse;

import java.sql.SQLException;

public class DefaultStatmentCHandler implements StatementCHandler {

    /**
     * Driver and connection this handler was built with. Subclasses build requests on
     * gaussConnection, while doExecuteOnTimer takes the connection and its driver from the context
     * instead.
     */
    protected final IGaussDriver gaussDriver;

    protected final GaussConnection gaussConnection;

    public DefaultStatmentCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        this.gaussDriver = gaussDriver;
        this.gaussConnection = gaussConnection;
    }

    @Override
    public String getCHandlerName() {
        // Empty by default; subclasses that need a name override this.
        return "";
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteContext context) throws SQLException {
        // CONTINUE lets the context move on unchanged; the other pre-execute defaults below behave
        // the same way.
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteQueryContext executeQueryContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteUpdateContext executeUpdateContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseStmtContext closeContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CancelContext cancelContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    /**
     * No follow-up work by default for any of the post-execute hooks.
     */
    @Override
    public void postExecute(ExecuteContext context) throws SQLException {

    }

    @Override
    public void postExecute(ExecuteQueryContext executeQueryContext) throws SQLException {

    }

    @Override
    public void postExecute(ExecuteUpdateContext executeUpdateContext) throws SQLException {

    }

    @Override
    public void postExecute(CloseStmtContext closeContext) throws SQLException {

    }

    @Override
    public void postExecute(CancelContext cancelContext) throws SQLException {

    }

    @Override
    public CHandlerContext.ProcessState preExecute(AddBatchContext addBatchContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(AddBatchContext addBatchContext) throws SQLException {
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ClearBatchContext clearBatchContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(ClearBatchContext clearBatchContext) throws SQLException {
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ExecuteBatchContext executeBatchContext) throws SQLException {
        return CHandlerContext.ProcessState.CONTINUE;
    }

    @Override
    public void postExecute(ExecuteBatchContext executeBatchContext) throws SQLException {
    }

    /**
     * The default takes no action on a failed context.
     */
    @Override
    public void catchExeption(CHandlerContext<?> context) {

    }

    /**
     * Batch and multi-SQL prepared contexts, and any statement whose timeout is zero or less, skip
     * the timer and just call doExecute.
     */
    protected CHandlerContext.ProcessState doExecuteOnTimer(AbstractCommonRequest request,
            AbstractCommonResponse response, AbstractExecuteContext<?> context) throws SQLException {
        CancelTimerTask cancelTask = null;
        GaussConnection conn = null;
        try {
            // 检查是否需要注册超时cancle
            GaussStatement gaussStatement = context.getStatement();
            // The timeout becomes milliseconds for the timer; for example, 30 becomes 30000.
            int queryTimeout = gaussStatement.getQueryTimeout() * 1000;
            // 批量执行和多SQL预编译执行不注册超时cancle
            if (!((context instanceof ExecuteBatchContext) || (context instanceof MultiSqlPrepareStmtExecuteContext))
                    && queryTimeout > 0) {
                // 创建需要超时取消的相关信息
                conn = context.getGaussConnection();
                // The IOClient supplies the node address, session id, serial and sequence numbers
                // that let the cancel name exactly this execution.
                IOClient ioClient = conn.getIOClient();
                String gaussNode = ioClient.getZenithUrl();
                int sessionId = ioClient.getSessionId();
                // current序列号是最后发送消息的序列号，但是在执行时会使用下一个序列号，所以需要加1
                int serialNumber = ioClient.currentSerialNumber() + 1;
                int seqNo = ioClient.getSessionSeqNo();
                // The task is built with the connection's driver, and the same driver's cancel
                // timer schedules it.
                cancelTask =
                    new CancelTimerTask(conn.getZenithDriver(), gaussNode, sessionId, serialNumber, seqNo,
                        ioClient.getLocalUsr());
                // 注册超时cancle
                conn.getZenithDriver().getCancelTimer().schedule(cancelTask, queryTimeout);
            }
            // Scheduling comes before the exchange, so the timer is already counting while
            // doExecute blocks. If the timeout passes first, the task sends the cancel.
            return doExecute(request, response);
        } finally {
            // 取消避免进行超时取消
            if (cancelTask != null) {
                // This runs after success and after an exception alike, so a statement that ends
                // before its timeout does not get a cancel afterwards.
                cancelTask.cancel();
            }
        }
    }

    protected CHandlerContext.ProcessState doExecute(AbstractCommonRequest request, AbstractCommonResponse response)
            throws SQLException {
        // Subclasses that send messages must override this; otherwise doExecuteOnTimer ends with
        // this exception.
        throw ExceptionUtil.notSupportedFeature("Need implement.");
    }
}
