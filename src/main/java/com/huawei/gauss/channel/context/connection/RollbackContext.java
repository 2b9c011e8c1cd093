/*
 * Carries a rollback request with a Void result and an optional Savepoint. Both processing phases
 * hand this context to ConnectionCHandler, which reads the savepoint through getSavepoint.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;
import java.sql.Savepoint;

public class RollbackContext extends DefaultCHandlerContext<Void> {

	public RollbackContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// The cast assumes a ConnectionCHandler; any other handler type throws ClassCastException.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}
	
	/**
	 * Stays null unless setSavepoint is called; whatever is stored, null included, is passed on to
	 * the handler as is.
	 */
	private Savepoint savepoint;

	public void setSavepoint(Savepoint savepoint) {
		this.savepoint = savepoint;
	}

	public Savepoint getSavepoint() {
		return savepoint;
	}

}
