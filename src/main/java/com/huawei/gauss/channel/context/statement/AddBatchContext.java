/*
 * Carries one SQL string that is to be added to a statement's batch. The caller sets sql, then
 * preProcess and postProcess cast the handler to StatementCHandler and pass this context to the
 * overloads for its type, which read getSql.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.statement.StatementCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * addBatch
 * 
 */
public class AddBatchContext extends DefaultCHandlerContext<Void> {
    /**
     * 待添加的SQL
     */
    private String sql;

    /**
     * @param gaussDriver param
     * @param gaussConnection param
     * @param statement param
     */
    public AddBatchContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
            GaussStatement statement) {
        super(gaussDriver, gaussConnection, statement);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException {
        ((StatementCHandler) handler).postExecute(this);
    }

    /**
     * The overload is chosen by this object's type; a handler that is not a StatementCHandler
     * throws ClassCastException.
     */
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler handler) throws SQLException {
        return ((StatementCHandler) handler).preExecute(this);
    }

    /**
     * @return the sql
     */
    public String getSql() {
        // Returns null if setSql was never called; the string is not trimmed or checked.
        return sql;
    }

    /**
     * @param sql the sql to set
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

}
