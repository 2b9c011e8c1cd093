package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * Carries a requested read-only setting through the connection handlers, with no result value.
 * Both process methods cast the handler to ConnectionCHandler and call its overload for this type.
 * The flag stays false until setReadOnly is called.
 */
public class SetReadOnlyContext extends DefaultCHandlerContext<Void> {
    private boolean isReadOnly;

    public SetReadOnlyContext(IGaussDriver gaussDriver, GaussConnection gaussConnection, GaussStatement statement) {
        super(gaussDriver, gaussConnection, statement);
    }

    @Override
    public ProcessState preProcess(ChannelHandler handler) throws SQLException {
        return ((ConnectionCHandler) handler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler handler) throws SQLException {
        ((ConnectionCHandler) handler).postExecute(this);
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }
}
