/*
 * Carries the SQL text and result-set settings for a request that creates a statement, on top of
 * the driver, connection and statement handed to DefaultCHandlerContext. The three result-set
 * fields start as forward-only, read-only and close-cursors-at-commit, so a caller that never
 * calls setResultSetConfig gets those values. ResT is the result type, such as Statement or
 * CallableStatement in the subclasses here.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.ResultSet;

public abstract class AbstractCreateStatementContext<ResT> extends DefaultCHandlerContext<ResT> {

	/**
	 * Stays null until setSql is called; nothing here checks it before the handler reads it.
	 */
	private String sql;

	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	
	private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	public AbstractCreateStatementContext(IGaussDriver gaussDriver, GaussConnection gaussConnection,
			                           GaussStatement	 statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	public int getResultSetConcurrency() {
		return resultSetConcurrency;
	}


	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public int getResultSetType() {
		return resultSetType;
	}


	public String getSql() {
		return sql;
	}

	/**
	 * Sets all three values together and stores them as given, with no check that they are valid
	 * ResultSet constants.
	 */
	public void setResultSetConfig(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
}
