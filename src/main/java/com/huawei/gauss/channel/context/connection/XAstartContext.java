/*
 * Carries one XA start request through a channel handler. The caller sets xid, trxTimeout and
 * flags, then preProcess and postProcess cast the handler to ConnectionCHandler and hand this
 * context to the overloads for its type. The three fields are only stored and returned here;
 * nothing in this class checks or combines them.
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
 * XA start协议的处理上下文，只管发送XA start,再把server返回结果给CHandler
 */
public class XAstartContext extends DefaultCHandlerContext<Void> {

    /**
     * Null until setXid runs.
     */
    private Xid xid;

    /**
     * A long kept exactly as set, 0 by default; no range or unit is checked here.
     */
    private long trxTimeout;

    /**
     * Defaults to 0, the same as the flags of the end context; no bits are validated here.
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
    public XAstartContext(IGaussDriver aGaussDriver, GaussConnection aGaussConnection,
            GaussStatement aGaussStatement) {
        super(aGaussDriver, aGaussConnection, aGaussStatement);
    }

    /**
     * Overload resolution on XAstartContext selects the handler step; a handler that is not a
     * ConnectionCHandler throws ClassCastException.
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

    /**
     * @return 当前trxTimeout <br>
     */
    public long getTrxTimeout() {
        return trxTimeout;
    }

    /**
     * @param aTrxTimeout
     *            要设置的trxTimeout <br>
     */
    public void setTrxTimeout(long aTrxTimeout) {
        this.trxTimeout = aTrxTimeout;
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
