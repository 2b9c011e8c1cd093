/*
 * Carries an XA commit request holding a transaction Xid and a numeric flag, with a Void result.
 * The caller sets both values before processing, and each phase passes this context to
 * ConnectionCHandler.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class XAcommitContext extends DefaultCHandlerContext<Void> {
	/**
	 * X/OPEN XA specification transaction identifier
	 */
	private Xid xid;
	/**
	 * Defaults to 0 until setFlag is called; it is stored as a long and is not checked against any
	 * set of allowed values.
	 */
	private long flag;

	public XAcommitContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection,
			GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// The cast assumes a ConnectionCHandler, and the handler reads the xid and flag from this
		// context.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

	public Xid getXid() {
		return xid;
	}

	public void setXid(Xid xid) {
		this.xid = xid;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

}
