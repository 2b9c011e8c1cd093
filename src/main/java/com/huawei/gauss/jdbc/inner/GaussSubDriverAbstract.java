package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

public abstract class GaussSubDriverAbstract {
    protected final GaussDriver gaussDriver;
    /**
     * connection url
     */
    protected final String url;
    /**
     * default properties for new connections
     */
    protected final Properties properties;

    /**
     * List of excluded urls.
     */
    protected List<String> excludedUrls;

    /**
     * Address separator.
     */
    public static final char AT_SEPARATOR = '@';

    /**
     * Port separator.
     */
    public static final char PORT_SEPARATOR = ':';

    /**
     * @param driver gsDriver
     * @param url gsurl
     * @param properties default property;
     */
    public GaussSubDriverAbstract(GaussDriver driver, String url, Properties properties) {
        this.gaussDriver = driver;
        this.url = url;
        this.properties = properties;
    }

    /**
     * Creates a socket address from ip and port.
     * @param ip physical ip
     * @param port physical port
     * @return SocketAddress
     */
    public SocketAddress getSocketAddress(String ip, String port) {

        // The port must be numeric text or parseInt throws NumberFormatException. It must also be
        // in 0-65535 or InetSocketAddress throws IllegalArgumentException. A host name is resolved
        // here.
        return new InetSocketAddress(ip, Integer.parseInt(port));
    }

    public abstract GaussConnectionImpl getConnection(Properties properties, UrlType type) throws SQLException;

    /**
     *  Method for establishing a connection.
     * @param urlAddress GSURL
     * @param props Property
     * @return One connection.
     * @throws SQLException DatabaseError
     */
    public GaussConnectionImpl constructConnection(UrlAddress urlAddress, Properties props) throws SQLException {
        // The handlers are attached before doConnect runs. If connecting throws an SQLException,
        // the half-built connection is closed, any close error is only logged, and the original
        // exception is rethrown.
        GaussConnectionImpl connection = new GaussConnectionImpl(gaussDriver, properties);
        gaussDriver.channelHandlerFactory.createConnectionCHandlers(connection.channelHandlers);

        try {
            connection.doConnect(urlAddress, props);
        } catch (SQLException e) {
            try {
                connection.close();
            } catch (Exception ignore) {
                ExceptionUtil.handleUnThrowException("Exception occur when close connection", ignore);
            }
            throw e;
        }
        return connection;
    }

    /**
     * Accepts null. Close failures are logged and never propagate to the caller.
     */
    protected void closeQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when close connection Quietly", e);
        }
    }
}
