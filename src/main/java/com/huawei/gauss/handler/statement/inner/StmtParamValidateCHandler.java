/*
 * Validation handler for statement operations. Adding to or clearing a batch is refused with a
 * not-supported exception, and closing a statement first has its connection checked by
 * ParamValidateCHandlerHelper. Every other hook keeps the base class's pass-through behaviour.
 */
package com.huawei.gauss.handler.statement.inner;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.AddBatchContext;
import com.huawei.gauss.channel.context.statement.ClearBatchContext;
import com.huawei.gauss.channel.context.statement.CloseStmtContext;
import com.huawei.gauss.handler.inner.ParamValidateCHandlerHelper;
import com.huawei.gauss.handler.statement.DefaultStatmentCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class StmtParamValidateCHandler extends DefaultStatmentCHandler {

    /**
     * One helper instance per handler, used only for the close check.
     */
    private ParamValidateCHandlerHelper paramValidateCHandlerHelper = new ParamValidateCHandlerHelper();

    public StmtParamValidateCHandler(IGaussDriver gaussDriver, GaussConnection gaussConnection) {
        super(gaussDriver, gaussConnection);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(AddBatchContext addBatchContext) throws SQLException {
        // 0A000 is the SQLState class for a feature that is not supported, and 513 is passed as
        // the vendor code; clearBatch throws the same pair.
        throw new SQLFeatureNotSupportedException("AddBatchContext has not been supported.",
            "0A000", 513);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(ClearBatchContext clearBatchContext) throws SQLException {
        throw new SQLFeatureNotSupportedException("ClearBatch has not been supported.",
            "0A000", 513);
    }

    @Override
    public CHandlerContext.ProcessState preExecute(CloseStmtContext closeContext) throws SQLException {
        paramValidateCHandlerHelper.validateConnection(closeContext);
        // Reached only if validateConnection returns without throwing, after which the close
        // continues unchanged.
        return CHandlerContext.ProcessState.CONTINUE;
    }

}
