/*
 * Carries a catalog name to the connection handler with a Void result. The caller sets the catalog
 * before processing, and both phases pass this context to ConnectionCHandler.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;

public class SetCatalogContext extends DefaultCHandlerContext<Void> {

	/**
	 * Null until setCatalog is called; the value is stored as given, with no trimming or
	 * validation.
	 */
	private String catalog;

	public SetCatalogContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		// The handler's ProcessState is returned unchanged; a handler that is not a
		// ConnectionCHandler fails the cast.
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}


}
