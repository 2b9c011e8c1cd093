/*
 * Requests creation of a plain Statement, taking the SQL and result-set settings from
 * AbstractCreateStatementContext. The type argument makes Statement the result type.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;
import java.sql.Statement;

public class CreateStatementContext extends AbstractCreateStatementContext<Statement> {

	public CreateStatementContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// Passing this context, with its statement-specific type, lets the handler read getSql and
		// the result-set settings set by the caller.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

}
