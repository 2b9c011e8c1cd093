package com.huawei.gauss.datasource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.CommonDataSource;

/**
 * Gauss Connection base datasource base class.
 */
public abstract class GSDataSourceBase implements Referenceable, CommonDataSource {
    /**
     * Prefix of the URL built from server name and port when no explicit URL was set.
     */
    private static final String URL_PRE = "jdbc:zenith:@";

    static {
        // register gauss zenith jdbc driver.
        try {
            // Loading the driver class lets DriverManager resolve the zenith URL. If the class is
            // absent, initializing this class fails and no subclass can be created.
            Class.forName("com.huawei.gauss.jdbc.ZenithDriver");
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(
                    "com.huawei.gauss.jdbc.ZenithDriver is not found, please make sure the gauss jdbc driver is placed "
                            + "in the correct classpath",
                    exception);
        }
    }

    /**
     * Optional; when null, connection failures are only rethrown, not logged.
     */
    private PrintWriter logger;
    /**
     * Set by setUrl and never reset, so after that, server name and port no longer affect getUrl.
     */
    private boolean isExplicit = false;
    /**
     * Every setting lives here as a String value so getReference can export it and initializeFrom
     * can clone it. Properties rejects null keys and values, so a setter given null throws
     * NullPointerException.
     */
    private Properties prop = new Properties();

    /**
     * getConnection method by default account and password.<br />
     *
     * @return GaussConnection
     * @throws SQLException to operate DB.
     */
    public Connection getConnection() throws SQLException {
        return getConnection(getUserName(), getPasswd());
    }

    /**
     * Replace the default account and password, return GaussConnection.<br />
     * Create a new gausslogic connection with arg user and password.<br/>
     *
     * @param userName arg user
     * @param passwd arg password
     * @return GaussConnection
     * @throws SQLException to operate DB.
     */
    public Connection getConnection(String userName, String passwd) throws SQLException {
        String url = getUrl();
        try {
            // A fresh Properties per call keeps the supplied credentials out of prop. A null
            // userName or passwd throws NullPointerException here.
            Properties properties = new Properties();
            properties.setProperty("user", userName);
            properties.setProperty("password", passwd);
            properties.setProperty("loginTimeout", String.valueOf(getLoginTimeout()));
            properties.setProperty("socketTimeout", String.valueOf(getConnSocketTimeout()));
            Connection gsConn = DriverManager.getConnection(url, properties);

            // Clears the password from this local copy once the driver has used it.
            properties.setProperty("password", "");
            return gsConn;
        } catch (SQLException e) {
            if (logger != null) {
                logger.println("Failed to create a non-pooled connection for " + url + ": " + e);
            }
            throw e;
        }
    }

    public Properties getProp() {
        return prop;
    }

    /**
     * gaussDataBase host name.<br />
     *
     * @return String.
     */
    public String getServerName() {
        // No server name configured means localhost.
        return (String) prop.getOrDefault("serverName", "localhost");
    }

    /**
     * Set ServerName, default value is "localhost".<br />
     * if serverName is invalid, serverName set to localhost.<br/>
     *
     * @param serverName gaussDB host name or IP.
     */
    public void setServerName(String serverName) {
        if (serverName == null || serverName.equals("")) {
            prop.setProperty("serverName", "localhost");
        } else {
            prop.setProperty("serverName", serverName);
        }
    }

    /**
     * DataBaseName getter method.<br />
     *
     * @return String value.
     */
    public String getDatabaseName() {
        return (String) prop.get("databaseName");
    }

    /**
     * DataBaseName setter method.<br />
     *
     * @param databaseName String.
     */
    public void setDatabaseName(String databaseName) {
        prop.setProperty("databaseName", databaseName);
    }

    /**
     * get user name.<br />
     *
     * @return String.
     */
    public String getUserName() {
        return (String) prop.get("user");
    }

    /**
     * set user name.<br />
     *
     * @param user String.
     */
    public void setUserName(String user) {
        prop.setProperty("user", user);
    }

    /**
     * get password. used to inner.<br />
     */
    public String getPasswd() {
        return (String) prop.get("password");
    }

    /**
     * set password.<br />
     */
    public void setPasswd(String password) {
        prop.setProperty("password", password);
    }

    /**
     * get port number.<br />
     *
     * @return int.
     */
    public int getPortNum() {
        String port = (String) prop.getOrDefault("port", "1611");
        // Default port is 1611. A non-numeric "port" value, for example one copied from a
        // Reference, throws NumberFormatException.
        return Integer.parseInt(port);
    }

    /**
     * port number setter method.<br />
     *
     * @param port int.
     */
    public void setPortNum(int port) {
        prop.setProperty("port", String.valueOf(port));
    }

    /**
     * socket timeout getter method.<br >
     *
     * @return socket timeout.
     */
    public int getConnSocketTimeout() {
        // 0 when unset; the value is passed as "socketTimeout" to every connection made by
        // getConnection.
        String socketTimeout = (String) prop.getOrDefault("socketTimeout", "0");
        return Integer.parseInt(socketTimeout);
    }

    /**
     * socket timeout setter method, passed to each new connection as "socketTimeout".<br>
     * (default value is 0)
     *
     * @param connSocketTimeout int.
     */
    public void setConnSocketTimeout(int connSocketTimeout) {
        prop.setProperty("socketTimeout", String.valueOf(connSocketTimeout));
    }

    /**
     * @return login timeout.
     * @throws SQLException getLoginTimeout
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        // 0 when unset; the value is passed as "loginTimeout" to every connection made by
        // getConnection.
        String loginTimeout = (String) prop.getOrDefault("loginTimeout", "0");
        return Integer.parseInt(loginTimeout);
    }

    /**
     * @param connLoginTimeout setLoginTimeout
     * @throws SQLException setLoginTimeout
     */
    @Override
    public void setLoginTimeout(int connLoginTimeout) throws SQLException {
        prop.setProperty("loginTimeout", String.valueOf(connLoginTimeout));
    }

    /**
     * get Url.<br />
     * if isExplicit=false, url="jdbc:zenith:@"+serverName+":"+portNum;<br>
     * if isExplicit=true, url is the one given to setUrl.<br>
     *
     * @return String.
     */
    public String getUrl() {
        if (!isExplicit) {
            // Example: with nothing set this gives "jdbc:zenith:@localhost:1611".
            return new StringBuffer(50).append(URL_PRE).append(getServerName()).append(":").append(getPortNum())
                    .toString();
        }
        return (String) prop.get("url");
    }

    /**
     * set a valid url,return void.<br />
     *
     * @param url String.
     */
    public void setUrl(String url) {
        prop.setProperty("url", url);
        this.isExplicit = true;
    }

    /**
     * Use setUrl.<br />
     *
     * @return String url.
     */
    public String getURL() {
        return getUrl();
    }

    /**
     * Use setUrl.<br />
     *
     * @param url String.
     */
    public void setURL(String url) {
        setUrl(url);
    }

    /**
     * Get reference for ConnectionFactory objects, since the object may be placed in naming or directory system.<br />
     */
    @Override
    public Reference getReference() throws NamingException {
        // Each entry of prop becomes one StringRefAddr, which GSObjectFactory copies back into
        // prop of a new instance. The casts assume all keys and values are Strings, as setProperty
        // ensures.
        Reference ref = createReference();
        Set<Map.Entry<Object, Object>> properties = prop.entrySet();
        for (Map.Entry<Object, Object> entry : properties) {
            ref.add(new StringRefAddr((String) entry.getKey(), (String) entry.getValue()));
        }

        return ref;
    }

    /**
     * initialize from using other dataSource to this.prop.<br />
     *
     * @param source dataSource
     */
    public void initializeFrom(GSDataSourceBase source) {
        // Replaces prop with a copy of the source's settings, so later setter calls on either side
        // do not affect the other. Only prop and the flag setUrl sets are copied.
        this.prop = (Properties) source.prop.clone();
        this.isExplicit = source.isExplicit;
    }

    /**
     * get logger .<br />
     *
     * @return PrintWriter.
     * @throws SQLException getLogWriter
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logger;
    }

    /**
     * Sets the log writer for this data source.<br />
     *
     * @param out Indicates the log.
     * @throws SQLException setLogWriter
     */
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logger = out;
    }

    /**
     * getParentLogger().<br />
     *
     * @return parentLogger
     * @throws SQLFeatureNotSupportedException getParentLogger
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("don't support getParentLogger");
    }

    /**
     * Referenced creating method.<br />
     *
     * @return Reference.
     */
    protected Reference createReference() {
        return new Reference(getClass().getName(), GSObjectFactory.class.getName(), null);
    }

    /**
     * get description.<br />
     *
     * @return String.
     */
    public abstract String getDescription();
}
