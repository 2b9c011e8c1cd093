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
import com.huawei.gauss.handler.statement.StatementCHandler;

import java.sql.SQLException;

/**
 * PrepareStmtCHandler 接口
 */
public interface PrepareStmtCHandler extends StatementCHandler
{
    /**
     * prepareStatement执行前置处理
     * 
     * @param prepareStmtExecuteContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(PrepareStmtExecuteContext prepareStmtExecuteContext)
        throws SQLException;

    /**
     * prepareStatement执行后置处理
     * 
     * @param prepareStmtExecuteContext 预处理上下文
     * @throws SQLException
     */
    void postExecute(PrepareStmtExecuteContext prepareStmtExecuteContext)
        throws SQLException;

    /**
     * executeUpdate执行前置处理
     * 
     * @param prepareStmtExecuteUpdateContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(PrepareStmtExecuteUpdateContext prepareStmtExecuteUpdateContext)
        throws SQLException;

    /**
     * executeUpdate执行后置处理
     * 
     * @param prepareStmtExecuteUpdateContext 预处理上下文
     * @throws SQLException
     */
    void postExecute(PrepareStmtExecuteUpdateContext prepareStmtExecuteUpdateContext)
        throws SQLException;

    /**
     * executeQuery执行前置处理
     * 
     * @param prepareStmtExecuteQueryContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(PrepareStmtExecuteQueryContext prepareStmtExecuteQueryContext)
        throws SQLException;

    /**
     * executeQuery执行后置处理
     * 
     * @param prepareStmtExecuteQueryContext 预处理上下文
     * @throws SQLException
     */
    void postExecute(PrepareStmtExecuteQueryContext prepareStmtExecuteQueryContext)
        throws SQLException;

    /**
     * executeBatch前置处理
     * 
     * @param prepareStmtExecuteBatchContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(PrepareStmtExecuteBatchContext prepareStmtExecuteBatchContext)
        throws SQLException;

    /**
     * executeBatch-MultiValues 前置处理
     * 
     * @param multiSqlPrepareStmtExecuteContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(MultiSqlPrepareStmtExecuteContext multiSqlPrepareStmtExecuteContext)
        throws SQLException;

    /**
     * executeBatch后置处理
     * 
     * @param prepareStmtExecuteBatchContext 预处理上下文
     * @throws SQLException
     */
    void postExecute(PrepareStmtExecuteBatchContext prepareStmtExecuteBatchContext)
        throws SQLException;

    /**
     * Post-processing for executeBatch with multiple values, paired with the
     * MultiSqlPrepareStmtExecuteContext pre hook. Overloads are picked by the declared type of the
     * context at compile time.
     */
    void postExecute(MultiSqlPrepareStmtExecuteContext multiSqlPrepareStmtExecuteContext)
        throws SQLException;

    /**
     * prepareClose前置处理
     * 
     * @param prepareStmtCloseContext 预处理上下文
     * @return 处理状态
     * @throws SQLException
     */
    CHandlerContext.ProcessState preExecute(PrepareStmtCloseContext prepareStmtCloseContext)
        throws SQLException;

    /**
     * prepareClose后置处理
     * 
     * @param prepareStmtCloseContext 预处理上下文
     * @throws SQLException
     */
    void postExecute(PrepareStmtCloseContext prepareStmtCloseContext)
        throws SQLException;

    /**
     * Pre-processing before LOB data is saved. No matching post hook is declared in this
     * interface.
     */
    CHandlerContext.ProcessState preExecute(SaveLobDataContext saveLobDataContext)
        throws SQLException;

    /**
     * Pre-processing for a load data request.
     */
    CHandlerContext.ProcessState preExecute(LoadDataContext loadDataContext) throws SQLException;

    /**
     * Post-processing for a load data request, paired with the pre hook above.
     */
    void postExecute(LoadDataContext loadDataContext) throws SQLException;
}
