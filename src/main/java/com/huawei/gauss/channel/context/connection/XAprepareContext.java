/*
 * Carries one XA prepare request through a channel handler and holds an int result. The caller
 * sets xid, then preProcess and postProcess pass this context to the ConnectionCHandler overloads
 * for its type. res is written through setRes and read back with getRes.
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
 * XA prepare协议的处理上下文，只管发送XA prepare,再把server返回结果给CHandler
 */
public class XAprepareContext extends DefaultCHandlerContext<Void> {
    /**
     * Null until setXid runs; nothing here checks it before it is handed on.
     */
    private Xid xid;

    /**
     * Stays 0 until setRes is called, so getRes returns 0 before any setRes call.
     */
    private int res;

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
    public XAprepareContext(IGaussDriver aGaussDriver, GaussConnection aGaussConnection,
            GaussStatement aGaussStatement) {
        super(aGaussDriver, aGaussConnection, aGaussStatement);
    }

    /**
     * The cast to ConnectionCHandler lets the overload for XAprepareContext be chosen; any other
     * handler type throws ClassCastException.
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
     * @return 当前res <br>
     */
    public int getRes() {
        return res;
    }

    /**
     * @param aRes
     *            要设置的res <br>
     */
    public void setRes(int aRes) {
        this.res = aRes;
    }

}
