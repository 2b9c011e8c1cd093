package com.huawei.gauss.handler.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AddBatchContext;
import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.channel.context.statement.ClearBatchContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.channel.context.statement.ExecuteBatchContext;
import com.huawei.gauss.channel.context.statement.ExecuteContext;
import com.huawei.gauss.channel.context.statement.ExecuteQueryContext;
import com.huawei.gauss.channel.context.statement.ExecuteUpdateContext;
import com.huawei.gauss.handler.ChannelHandler;

import java.sql.SQLException;

/**
 * Interception points for statement operations. There is one pre and one post hook per context
 * type, and the overload is chosen at compile time from the declared type of the context. A pre
 * hook's ProcessState tells the caller whether the request continues. Implementations with nothing
 * to do return CONTINUE and leave the post hook empty.
 */
public interface StatementCHandler extends ChannelHandler {
    /**
     * 在处理请求前调用该方法
     *
     * @param context 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(ExecuteContext context) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param context 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(ExecuteContext context) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param addBatchContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(AddBatchContext addBatchContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param addBatchContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(AddBatchContext addBatchContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param cancelContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(CancelContext cancelContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param cancelContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(CancelContext cancelContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param clearBatchContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(ClearBatchContext clearBatchContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param clearBatchContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(ClearBatchContext clearBatchContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param closeContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(CloseStmtContext closeContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param closeContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(CloseStmtContext closeContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param executeBatchContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(ExecuteBatchContext executeBatchContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param executeBatchContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(ExecuteBatchContext executeBatchContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param executeQueryContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(ExecuteQueryContext executeQueryContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param executeQueryContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(ExecuteQueryContext executeQueryContext) throws SQLException;

    /**
     * 在处理请求前调用该方法
     *
     * @param executeUpdateContext 请求上下文
     * @return 表示本次请求是否继续执行
     * @throws SQLException 过程中的异常
     */
    CHandlerContext.ProcessState preExecute(ExecuteUpdateContext executeUpdateContext) throws SQLException;

    /**
     * 在处理完请求后调用该方法
     *
     * @param executeUpdateContext 请求上下文
     * @throws SQLException 过程中的异常
     */
    void postExecute(ExecuteUpdateContext executeUpdateContext) throws SQLException;
}
