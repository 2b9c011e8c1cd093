/*
 * Carries a commit request with no parameters and a Void result. preProcess and postProcess pass
 * this context to the ConnectionCHandler's preExecute and postExecute.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

public class CommitContext extends DefaultCHandlerContext<Void> {

	public CommitContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// The ProcessState from the handler is returned unchanged; a handler that is not a
		// ConnectionCHandler causes a ClassCastException.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

}
