/*
 * Carries one XA end request through a channel handler. The caller sets flags, then preProcess and
 * postProcess cast the handler to ConnectionCHandler and pass this context to the overload for its
 * type, which reads getFlags.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

/**
 * XA end协议的处理上下文，只管发送XA end,再把server返回结果给CHandler
 */
public class XAendContext extends DefaultCHandlerContext<Void> {

    /**
     * Defaults to 0 until setFlags runs, so an unset value reaches the handler as 0.
     */
    private long flags;

    /**
     * 构造
     * 
     * @param aGaussDriver
     *            驱动
     * @param aGaussConnection
     *            连接
     * @param aGaussStatement
     *            statement
     */
    public XAendContext(IGaussDriver aGaussDriver, GaussConnection aGaussConnection,
            GaussStatement aGaussStatement) {
        super(aGaussDriver, aGaussConnection, aGaussStatement);
    }

    /**
     * Passing this typed as XAendContext lets overload resolution choose the handler method; any
     * handler that is not a ConnectionCHandler throws ClassCastException.
     */
    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler aChannelHandler) throws SQLException {
        return ((ConnectionCHandler) aChannelHandler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler aChannelHandler) throws SQLException {
        ((ConnectionCHandler) aChannelHandler).postExecute(this);
    }

    /**
     * @return 当前flags <br>
     */
    public long getFlags() {
        return flags;
    }

    /**
     * @param flags
     *            要设置的flags <br>
     */
    public void setFlags(long flags) {
        this.flags = flags;
    }

}
