/*
 * Carries a request to create a savepoint, with an optional name as its input and a Savepoint as
 * its result type. Both processing phases pass this context to ConnectionCHandler.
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

public class SetSavepointContext extends DefaultCHandlerContext<Savepoint> {

	/**
	 * Stays null unless setName is called; the value is stored as given and passed on to the
	 * handler.
	 */
	private String name;

	public SetSavepointContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// Returns the handler's ProcessState unchanged; any handler that is not a
		// ConnectionCHandler throws ClassCastException.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}




}
