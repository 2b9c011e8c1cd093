/*
 * Carries one XA rollback request through a channel handler. The caller sets xid, then preProcess
 * and postProcess cast the handler to ConnectionCHandler and pass this context to the overloads
 * for its type, which read getXid. No result is stored here.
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

import javax.transaction.xa.Xid;

/**
 * XA rollback协议的处理上下文，只管发送XA rollback,再把server返回结果给CHandler
 */
public class XArollbackContext extends DefaultCHandlerContext<Void> {
    /**
     * Null until setXid is called; the value is passed on as given, with no check.
     */
    private Xid xid;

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
    public XArollbackContext(IGaussDriver aGaussDriver, GaussConnection aGaussConnection,
            GaussStatement aGaussStatement) {
        super(aGaussDriver, aGaussConnection, aGaussStatement);
    }

    /**
     * Because this is typed as XArollbackContext, overload resolution picks the handler overload
     * for this type; a handler that is not a ConnectionCHandler throws ClassCastException.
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
     * @return 当前xid <br>
     */
    public Xid getXid() {
        return xid;
    }

    /**
     * @param aXid
     *            要设置的xid <br>
     */
    public void setXid(Xid aXid) {
        this.xid = aXid;
    }

}
