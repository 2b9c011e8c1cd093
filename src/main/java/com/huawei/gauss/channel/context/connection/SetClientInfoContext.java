/*
 * Carries client info for the connection handler in either of two forms: a whole Properties set or
 * a single name and value pair. Both forms are kept in separate fields and the result is Void.
 * Both processing phases pass this context to ConnectionCHandler.
 */
package com.huawei.gauss.channel.context.connection;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.connection.ConnectionCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.sql.SQLException;
import java.util.Properties;

public class SetClientInfoContext extends DefaultCHandlerContext<Void> {

	/**
	 * Set only by setProperties; setting a single name and value does not clear it, so both forms
	 * can be filled at once.
	 */
	private Properties properties;
	
	private String name;
	
	private String value;
	
	public SetClientInfoContext(IGaussDriver gaussDriver,
			GaussConnection gaussConnection, GaussStatement statement) {
		super(gaussDriver, gaussConnection, statement);
	}

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void postProcess(ChannelHandler ch) throws SQLException {
		((ConnectionCHandler)ch).postExecute(this);
	}

	@Override
	public ProcessState preProcess(ChannelHandler ch) throws SQLException {
		return ((ConnectionCHandler)ch).preExecute(this);
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Stores the name and value as one pair, replacing any earlier pair; the properties field is
	 * left untouched.
	 */
	public void setProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
