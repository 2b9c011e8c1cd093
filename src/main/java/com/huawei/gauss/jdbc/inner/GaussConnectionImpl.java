package com.huawei.gauss.jdbc.inner;

import static com.huawei.gauss.util.ZenithJDBCInterface.Description.FULL_SUPPORT;
import static com.huawei.gauss.util.ZenithJDBCInterface.Description.NO_SUPPORT;
import static com.huawei.gauss.util.ZenithJDBCInterface.Description.PART_SUPPORT;

import com.huawei.gauss.cluster.GaussClusterManager;
import com.huawei.gauss.cluster.NodeInfoForRole;
import com.huawei.gauss.cluster.api.GaussClusterNode;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.handler.inner.MessageProcessHelper;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.util.IOUtils;
import com.huawei.gauss.util.ZenithJDBCInterface;

import java.io.InputStream;
import java.io.Reader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLPermission;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * The GaussConnectionImpl Class
 */
public class GaussConnectionImpl extends ChannelExecutor implements GaussConnection {

    private static final SQLPermission SET_NETWORK_TIMEOUT = new SQLPermission("setNetworkTimeout");

    private static final int INITIAL_MAP_SIZE = 16;

    private static final String QUERY_DB_TIME_ZONE_SQL = "SELECT DBTIMEZONE";

    /**
     * No trailing space: setSessionTZ adds " '" and the quoted zone.
     */
    private static final String ALTER_SESSION_TIME_ZONE_SQL = "ALTER SESSION SET TIME_ZONE =";

    /**
     * The timeout text is appended directly after '='.
     */
    private static final String ALTER_SESSION_SHD_SOCKET_TIMEOUT = "ALTER SESSION SET SHD_SOCKET_TIMEOUT =";

    /**
     * Selects the keyword that executeSavepoint() puts before the savepoint name.
     */
    private static final int SET_SAVEPOINT_TYPE = 0;

    private static final int RELEASE_SAVEPOINT_TYPE = 1;

    private static final int ROLLBACK_SAVEPOINT_TYPE = 2;

    protected final GaussDriver zenithDriver;

    protected IOClient ioClient;

    // Transaction auto-commit flag
    protected boolean isAutoCommit = true;

    // Current catalog value
    protected String catalog;

    // Current schema value
    protected String schema;

    protected Properties clientProperties;

    // The arguments of last route
    protected Properties lastProp = new Properties();

    protected Map<String, Class<?>> typeMap = Collections.emptyMap();

    protected boolean isReadyOnly = false;

    protected int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    // The isolation level.
    protected int transactionIsolationLevel = Connection.TRANSACTION_READ_COMMITTED;

    protected String orgUrl;

    /**
     * hold the urlAddress object for zenith handler group. Important: the
     * zenithInfo's field(originalUrl,urlProperties) should not be changed after
     * initialization(it is unchangeable after initialization)
     */
    protected GaussInfo zenithInfo = new GaussInfoImpl();

    /**
     * Synchronized because statements can be added and removed from different threads.
     * closeStatement() removes entries.
     */
    final Set<GaussStatement> gaussStatements = Collections.synchronizedSet(new HashSet<GaussStatement>());

    private SQLWarning sqlWarning;

    private MessageProcessHelper messageProcessHelper;

    private boolean isCnDirectRoute = false;

    private boolean isSingleRWSeperate = false;

    private boolean isPrimary = true;

    private int rwFlag = 0;

    /**
     * Stays -1 until setSessionId() is called. It only appears in the closed-connection message.
     */
    private int sessionId = -1;

    private boolean isUseIdentifierQuote = false;

    /**
     * Constructor
     *
     * @param driver The zenith driver.
     * @param props the connection parameters.
     * @throws SQLException If operation failed.
     */
    public GaussConnectionImpl(GaussDriver driver, Properties props) throws SQLException {
        this.zenithDriver = driver;
        // Properties are validated before being stored, so a constructed connection never holds an
        // ill-typed rule_name or rule_args.
        checkProperties(props);
        clientProperties = props;

        // Without useRoute the flag stays false.
        String value = clientProperties.getProperty("useRoute");
        if (value != null) {
            this.isCnDirectRoute = Boolean.parseBoolean(value);
        }

        // useQuotedIdentifiers defaults to false when absent.
        this.isUseIdentifierQuote = Boolean
            .parseBoolean(clientProperties.getProperty("useQuotedIdentifiers", "false"));
    }

    /**
     * getOrgUrl
     *
     * @return String
     */
    public String getOrgUrl() {
        return orgUrl;
    }

    /**
     * setOrgUrl
     *
     * @param orgUrl String
     */
    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }

    /**
     * Clear waring
     *
     * @throws SQLException If operation failed.
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void clearWarnings() throws SQLException {
        sqlWarning = null;
    }

    /**
     * Close the connection.
     *
     * @throws SQLException If operation failed.
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void close() throws SQLException {
        // An already closed client can still be referenced here when its channel closed underneath
        // the connection. The reference is dropped and the cluster count is lowered exactly once,
        // so a second close() finds ioClient null and does nothing. In this branch the client is
        // not handed back to the factory.
        if (isClosed()) {
            if (ioClient != null) {
                ioClient = null;
                decreaseClusterCount();
            }
            return;
        }

        // The finally block lowers the cluster count and releases the client even when the
        // server-side close throws. Nulling ioClient afterwards makes isClosed() report true, so a
        // repeated close() takes the first branch and returns without counting down again.
        try {
            GaussConnectionHelper.close(this);
        } finally {
            decreaseClusterCount();

            zenithDriver.ioClientFactory.releaseIOClient(ioClient);
            this.ioClient = null;
        }
    }

    /**
     * Only cluster connections handed to the caller hold a node count: before GaussDriver sets the
     * original url, the cluster code itself uncounts a connection it does not keep. A failed node
     * lookup is logged and swallowed, so close() keeps going.
     */
    private void decreaseClusterCount() {
        if (zenithInfo.isCluster() && zenithInfo.getOriginalUrl() != null) {
            GaussClusterNode node = null;

            try {
                node = GaussClusterManager.getInstance().getClusterInfo(zenithInfo.getOriginalUrl())
                    .getNode(zenithInfo.getIpAndPort());
            } catch (SQLException e) {
                ExceptionUtil.handleUnThrowException("Exception occur when decreaseClusterCount", e);
            }

            if (node != null) {
                node.decreaseConnCount();
            }
        }
    }

    /**
     * Make a commit for current transation.
     *
     * @throws SQLException If operation failed.
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void commit() throws SQLException {
        validateOpened();
        GaussConnectionHelper.commit(this);
    }

    /**
     * Create GaussBlobImpl object.
     * @throws SQLException if operation fail
     * @return GaussBlobImpl
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Blob createBlob() throws SQLException {
        validateOpened();
        return new GaussBlobImpl();
    }

    /**
     * Create GaussClobImpl object.
     * @throws SQLException if operation fails
     * @return GaussClobImpl
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Clob createClob() throws SQLException {
        validateOpened();
        return new GaussClobImpl();
    }

    /**
     * Create Statement
     * @throws SQLException if operation fails
     * @return Statement
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Statement createStatement() throws SQLException {
        validateOpened();
        return GaussConnectionHelper.createStatement(this);
    }

    /**
     * Create Statement
     *
     * @param resultSetType Result set type
     * @param resultSetConcurrency Result set concurrency
     * @throws SQLException if operation fails
     * @return Statement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        validateOpened();
        return GaussConnectionHelper.createStatement(this, resultSetType, resultSetConcurrency);
    }

    /**
     * Create Statement
     *
     * @param resultSetType Result set type
     * @param resultSetConcurrency Result set concurrency
     * @param resultSetHoldability Result set holdability
     * @throws SQLException if operation fails
     * @return Statement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        validateOpened();
        return GaussConnectionHelper.createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * Retrieves the current auto-commit mode for this Connection object.
     * @return the current state of this Connection object's auto-commit mode
     * @throws SQLException if operation fails
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public boolean getAutoCommit() throws SQLException {
        return isAutoCommit;
    }

    /**
     * Retrieves this Connection object's current catalog name.
     * @return the current catalog name or null if there is none
     * @throws SQLException if operation fails
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public String getCatalog() throws SQLException {
        // With no catalog set, the current schema is reported as the catalog.
        if (catalog == null) {
            return schema;
        } else {
            return catalog;
        }
    }

    /**
     * Retrieves a list of the client info properties that the driver supports.
     * @return a Properties object containing the list of the client info properties
     * that the driver supports
     * @throws SQLException if operation fails
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Properties getClientInfo() throws SQLException {
        return clientProperties;
    }

    /**
     * Returns the value of the client info property specified by name.
     * @param name property name
     * @return the value of the client info property specified
     * @throws SQLException if operation fails
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public String getClientInfo(String name) throws SQLException {
        return clientProperties.getProperty(name);
    }

    /**
     * Get GaussDriver object
     * @return GaussDriver
     */
    @Override
    public GaussDriver getZenithDriver() {
        return zenithDriver;
    }

    /**
     * Get GaussInfo object
     * @return GaussInfo
     */
    @Override
    public GaussInfo getZenithInfo() {
        return zenithInfo;
    }

    /**
     * getHoldability
     * @return Holdability
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public int getHoldability() throws SQLException {
        return this.holdability;
    }

    /**
     * getIOClient
     * @return IOClient
     */
    @Override
    public IOClient getIOClient() {
        return ioClient;
    }

    /**
     * Retrieves a DatabaseMetaData object that contains metadata about the
     * database to which this Connection object represents a connection.
     * @return a DatabaseMetaData object for this Connection object
     * @throws SQLException if operation fails
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public DatabaseMetaData getMetaData() throws SQLException {
        validateOpened();
        return new GaussDatabaseMetaDataImpl(this);
    }

    /**
     * getSchema
     * @return String
     */
    @Override
    public String getSchema() throws SQLException {
        return schema;
    }

    /**
     * Gets the transaction isolation level of current connection.
     * @return transaction isolation level.
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public int getTransactionIsolation() throws SQLException {
        return transactionIsolationLevel;
    }

    /**
     * Gets the type map of current connection.
     * @return type map.
     **/
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return typeMap;
    }

    /**
     * Gets the warning of current connection.
     * @return warning.
     */
    @Override
    @ZenithJDBCInterface(description = NO_SUPPORT)
    public SQLWarning getWarnings() throws SQLException {
        return sqlWarning;
    }

    /**
     * set sql warnings
     * @param sqlWarning SQLWarning
     */
    public void setSqlWarning(SQLWarning sqlWarning) {
        this.sqlWarning = sqlWarning;
    }

    /**
     * Is closed the connection
     * @return true if the connection is closed
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public boolean isClosed() throws SQLException {
        // A connection that never connected, or whose client was released, has a null ioClient and
        // counts as closed.
        return ioClient == null || ioClient.isClosed();
    }

    /**
     * Is read-only mode or not
     * @return true if read-only, false if write
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public boolean isReadOnly() throws SQLException {
        return isReadyOnly;
    }

    /**
     * Is valid for connection
     * @return true if connection is valid, false if invalid
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public boolean isValid(int timeout) throws SQLException {
        return !isClosed();
    }

    /**
     * prepareCall
     * @param sql sql string
     * @return CallableStatement
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public CallableStatement prepareCall(String sql) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareCall(this, sql);
    }

    /**
     * prepareCall
     * @param sql String
     * @param resultSetType int
     * @param resultSetConcurrency int
     * @return CallableStatement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareCall(this, sql, resultSetType, resultSetConcurrency);
    }

    /**
     * prepareCall
     * @param sql String
     * @param resultSetType int
     * @param resultSetConcurrency int
     * @param resultSetHoldability int
     * @return CallableStatement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareCall(this, sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    /**
     * prepareStatement
     * @param sql String
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql);
    }

    /**
     * prepareStatement
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public PreparedStatement prepareStatement() throws SQLException {
        validateOpened();
        return GaussConnectionHelper.prepareStatement(this);
    }

    /**
     * prepareStatement
     * @param sql String
     * @param autoGeneratedKeys int
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql, autoGeneratedKeys);
    }

    /**
     * prepareStatement
     * @param sql String
     * @param resultSetType int
     * @param resultSetConcurrency int
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    /**
     * prepareStatement
     * @param sql String
     * @param resultSetType int
     * @param resultSetConcurrency int
     * @param resultSetHoldability int
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
    }

    /**
     * prepareStatement
     * @param sql String
     * @param columnIndexes int[]
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = NO_SUPPORT)
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql, columnIndexes);
    }

    /**
     * prepareStatement
     * @param sql String
     * @param columnNames String[]
     * @return PreparedStatement
     */
    @Override
    @ZenithJDBCInterface(description = NO_SUPPORT)
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        validateOpened();
        isValidSql(sql);
        return GaussConnectionHelper.prepareStatement(this, sql, columnNames);
    }

    /**
     * release
     * @param savepoint savepoint
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        validateOpened();
        executeSavepoint(savepoint, RELEASE_SAVEPOINT_TYPE);
    }

    /**
     * rollback
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void rollback() throws SQLException {
        validateOpened();
        GaussConnectionHelper.rollback(this);
    }

    /**
     * rollback
     * @param savepoint savepoint
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void rollback(Savepoint savepoint) throws SQLException {
        validateOpened();
        executeSavepoint(savepoint, ROLLBACK_SAVEPOINT_TYPE);
    }

    /**
     * setAutoCommit
     * @param isAutoCommit boolean
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void setAutoCommit(boolean isAutoCommit) throws SQLException {
        validateOpened();
        // The local flag changes only after the server call returns, so a failure leaves
        // getAutoCommit() reporting the old mode.
        GaussConnectionHelper.setAutoCommit(this, isAutoCommit);
        this.isAutoCommit = isAutoCommit;
    }

    /**
     * setCatalog
     * @param catalog String
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void setCatalog(String catalog) throws SQLException {
        validateOpened();
        // The catalog is recorded only after the server accepts it.
        GaussConnectionHelper.setCatalog(this, catalog);
        this.catalog = catalog;
    }

    /**
     * setClientInfo
     * @param properties Properties
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // The new properties are validated and sent to the server before they replace the current
        // set, so a failure leaves the old set in place. The JDBC signature only allows
        // SQLClientInfoException, hence the wrapping with no per-property failure map.
        try {
            checkProperties(properties);
            GaussConnectionHelper.setClientInfo(this, properties, null, null);
            clientProperties = properties;
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), null);
        }
    }

    /**
     * setClientInfo
     * @param name name
     * @param value value
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // These two keys are refused here because setProperty stores a String, while rule_args
        // must be a Map. Both keys can be set only through setClientInfo(Properties), which
        // type-checks them. A null name is refused as well.
        if ((name == null) || name.equals("rule_name") || name.equals("rule_args")) {
            throw new SQLClientInfoException("rule_name/rule_args can't be setted by this interface.", null);
        }

        GaussConnectionHelper.setClientInfo(this, null, name, value);
        clientProperties.setProperty(name, value);
    }

    /**
     * setHoldability
     * @param holdability int
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public void setHoldability(int holdability) throws SQLException {
        // Only CLOSE_CURSORS_AT_COMMIT is accepted. Any other value throws, leaving the field
        // unchanged.
        if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw new SQLFeatureNotSupportedException("Not support to set holdability as" + holdability, "0A000",
                    Integer.valueOf(0x201));
        }
        this.holdability = holdability;
    }

    /**
     * setReadOnly
     * @param isReadOnly boolean
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public void setReadOnly(boolean isReadOnly) throws SQLException {
        // The flag is recorded only after the helper call returns without error.
        GaussConnectionHelper.setReadOnly(this, isReadOnly);
        this.isReadyOnly = isReadOnly;
    }

    /**
     * setSavepoint
     * @return Savepoint
     * @throws SQLException If operation failed.
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Savepoint setSavepoint() throws SQLException {
        validateOpened();
        GaussSavepoint savepoint = new GaussSavepoint();
        executeSavepoint(savepoint, SET_SAVEPOINT_TYPE);
        return savepoint;
    }

    /**
     * setSavepoint
     * @param name String
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public Savepoint setSavepoint(String name) throws SQLException {
        validateOpened();
        GaussSavepoint savepoint = new GaussSavepoint(name);
        executeSavepoint(savepoint, SET_SAVEPOINT_TYPE);
        return savepoint;
    }

    /**
     * setSchema
     * @param schema String
     */
    @Override
    @ZenithJDBCInterface(description = FULL_SUPPORT)
    public void setSchema(String schema) throws SQLException {
        this.schema = schema;
    }

    /**
     * Sets transaction isolation level for current transaction.
     * @param level transaction isolation level.
     */
    @Override
    @ZenithJDBCInterface(description = PART_SUPPORT)
    public void setTransactionIsolation(int level) throws SQLException {
        String cmd = null;
        // Only READ COMMITTED and SERIALIZABLE are mapped to SQL. Every other level is refused
        // before anything is sent.
        if (level == Connection.TRANSACTION_READ_COMMITTED) {
            cmd = "set transaction isolation level read committed";
        } else if (level == Connection.TRANSACTION_SERIALIZABLE) {
            cmd = "set transaction isolation level serializable";
        } else {
            throw new SQLFeatureNotSupportedException(
                "Not support to set transactionIsolation as " + level, "0A000",
                Integer.valueOf(0x201));
        }
        Statement stmt = createStatement();
        try {
            stmt.execute(cmd);
            transactionIsolationLevel = level;
        } finally{
            // The statement is closed quietly so that a failure while closing cannot hide the
            // outcome of the SET command.
            IOUtils.closeStatementQuietly(stmt);
        }
    }

    /**
     * Closes the statement.
     * @param statement The statement object to closed.
     */
    public void closeStatement(GaussStatementImpl statement) throws SQLException {
        gaussStatements.remove(statement);
    }

    /**
     * Returns the message process helper.
     * @return message process helper.
     */
    @Override
    public MessageProcessHelper getMessageProcessHelper() {
        return messageProcessHelper;
    }

    /**
     * Sets message process helper.
     * @param msgProcessHelper  The message process helper.
     */
    @Override
    public void setMessageProcessHelper(MessageProcessHelper msgProcessHelper) {
        this.messageProcessHelper = msgProcessHelper;
    }

    /**
     * Checks whether the connection uses big endian byte order.
     * @return true if big endian.
     */
    @Override
    public boolean isBigEndianess() {
        // ioClient is null after close(), so this is only valid on an open connection.
        return ioClient.isBigEndian();
    }

    /**
     * createArrayOf
     * @param typeName data type name
     * @param elements elements in array
     * @return Array
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        validateOpened();
        if (typeName == null || elements == null) {
            throw ExceptionUtil.illegalJDBCArgumentException(
                "Array typeName or elements cannot be null," + "typename=" + typeName + ".");
        }
        // Upper-casing uses Locale.ENGLISH so the type lookup does not depend on the default
        // locale's case rules.
        String gaussArrayTypeName = typeName.toUpperCase(Locale.ENGLISH);

        Integer jdbcType = GaussArrayType.getJdbcTypeByGaussArray(gaussArrayTypeName);
        if (jdbcType == null) {
            throw ExceptionUtil.illegalJDBCArgumentException("gauss does not support this data type=" + typeName);
        }
        StringBuilder arrayValue = new StringBuilder();
        convertArrayToString(arrayValue, elements);
        return new GaussArrayImpl(arrayValue.toString(), jdbcType.intValue());
    }

    /**
     * Convert a element of type object to a string.
     * @param arrayValue zenith array representation corresponding to the method call parameter
     * @param arrayElement array object elements in input parameters
     */
    private void convertArrayToString(StringBuilder arrayValue, Object[] arrayElement) {
        // Builds a brace-delimited, comma-separated literal. Null elements become NULL and nested
        // arrays recurse, so {a, null, {b, c}} becomes "{a,NULL,{b,c}}" once each element has gone
        // through processElement. An empty array gives "{}".
        boolean isfirst = true;
        // to start with a '{'
        arrayValue.append('{');
        for (Object object : arrayElement) {
            if (isfirst) {
                isfirst = false;
            } else {
                arrayValue.append(',');
            }

            if (object == null) {
                arrayValue.append("NULL");
            } else if (object.getClass().isArray()) {
                convertArrayToString(arrayValue, (Object[]) object);
            } else {
                GaussArrayImpl.processElement(arrayValue, object.toString());
            }
        }
        // to end with a '}'
        arrayValue.append('}');
    }

    /**
     * Not support feature createNClob.
     * @return NClob
     */
    @Override
    public NClob createNClob() throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support feature createNClob().");
    }

    /**
     * Not support feature createSQLXML.
     * @return SQLXML
     */
    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to XML parameter.");
    }

    /**
     * Not support feature createStruct.
     * @return Struct
     */
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to Struct parameter.");
    }

    /**
     * Not support feature isWrapperFor.
     * @return boolean
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to isWrapperFor(Class<?>).");
    }

    /**
     * Not support feature nativeSQL.
     * @return String
     */
    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to convert SQL.");
    }

    /**
     * Not support feature setTypeMap.
     * @return void
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to set TypeMap.");
    }

    /**
     * Not support feature unwrap.
     * @return The object.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to unwrap (Class<T> iface).");
    }

    /**
     * Check whether the sql is valid.
     * @param sql The sql string.
     * @throws SQLException If the sql is invalid.
     */
    public static void isValidSql(String sql) throws SQLException {
        // Only null and the empty string are rejected. Whitespace-only SQL passes to the server.
        if (sql == null || sql.length() == 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("Sql cannot be null or empty.");
        }
    }

    /**
     * Every guarded call also applies the read/write role check below, so it can close the
     * connection as a side effect.
     */
    private void validateOpened() throws SQLException {
        if (isClosed()) {
            throw ExceptionUtil.connectionClosedException("Connection has been closed, session id=[" + sessionId + "].");
        }
        activeShutdownConnForRWSeperation();
    }

    /**
     * Closes the connection when a read-only-standby connection points to a node that has become primary.
     * @throws SQLException If the connection has been closed for this reason.
     */
    public void activeShutdownConnForRWSeperation() throws SQLException {
        // This applies only when single read/write separation is on, rwFlag is 2 and this
        // connection is not on a primary. If NodeInfoForRole marks the current URL as true, the
        // session is closed and a closed-connection exception is raised. A URL missing from that
        // map counts as false and keeps the connection open. Because validateOpened() calls this,
        // any guarded method can fail this way after a role switch.
        if (isSingleRWSeperate && rwFlag == 2 && !isPrimary) {
            if (NodeInfoForRole.getNodesinfo().getOrDefault(ioClient.getZenithUrl(), false)) {
                try {
                    // The URL is read before closing because the finally block below nulls
                    // ioClient. The finally runs as the exception leaves, so the count is lowered
                    // and the client released before the caller sees the error.
                    String url = ioClient.getZenithUrl();
                    GaussConnectionHelper.close(this);
                    throw ExceptionUtil.connectionClosedException(
                        "Connection is closed, because this database node is primary role, "
                            + "but rwFlay is ros. url is " + url + ".");
                } finally {
                    decreaseClusterCount();

                    zenithDriver.ioClientFactory.releaseIOClient(ioClient);
                    this.ioClient = null;
                }
            }
        }
    }

    /**
     * Getter method of shardRwFlag property.
     * @return int
     */
    @Override
    public int getShardRwFlag() {
        // When shardReadWriteSeparation is absent the flag is 0, and a failed property read also
        // leaves 0.
        int shardRwFlag = 0;
        try {
            String tmp = getClientInfo().getProperty("shardReadWriteSeparation");
            if (tmp != null) {
                shardRwFlag = Integer.parseInt(tmp);
            }
        } catch (SQLException e) {
            ExceptionUtil.handleUnThrowException("Get shardRwFlag failed.", e);
        }
        return shardRwFlag;
    }

    /**
     * Sets session time zone.
     * @param tzStr The string representation of session time zone.
     */
    @Override
    public void setSessionTZ(String tzStr) throws SQLException {
        validateOpened();
        if (tzStr == null) {
            throw ExceptionUtil.illegalJDBCArgumentException("Time zone cannot be null.");
        }
        // Accepts a sign followed by hours and two-digit minutes, for example "+08:00" or
        // "-05:30".
        if (!tzStr.matches("[+|-]+\\d+:\\d{2}")) {
            throw ExceptionUtil.illegalJDBCArgumentException("Time zone format is illegal.");
        }

        ResultSet rs = null;
        try (Statement st = createStatement()) {
            // The session zone is changed first and DBTIMEZONE is read back, so the server offset
            // stored on the client comes from the server reply, not from the argument.
            st.executeUpdate(ALTER_SESSION_TIME_ZONE_SQL + " '" + tzStr + "'");
            rs = st.executeQuery(QUERY_DB_TIME_ZONE_SQL);
            rs.next();
            TimeZone zone = TimeZone.getTimeZone("GMT" + rs.getString(1));
            this.ioClient.setServerDBTimezone(zone.getRawOffset());
        } catch (SQLException e) {
            throw e;
        } finally {
            IOUtils.closeResultsetQuietly(rs);
        }
        // The client offset is set only after the server statements succeed. For "+08:00",
        // TimeZone parses "GMT+08:00" and the raw offset is 28,800,000 ms. A string TimeZone
        // cannot parse falls back to GMT, offset 0.
        this.ioClient.setClientSessionTZ(TimeZone.getTimeZone("GMT" + tzStr).getRawOffset());
    }

    /**
     * setShdSocketTimeout
     * @param shdSocketTimeout the max timeout in seconds.
     * @return void
     */
    @Override
    public void setShdSocketTimeout(String shdSocketTimeout) throws SQLException {
        validateOpened();
        // The argument is parsed only to validate it: "30" passes, "-1" and "abc" are rejected.
        // The text itself is sent, as in "ALTER SESSION SET SHD_SOCKET_TIMEOUT =30".
        int sockettimeout = 0;
        try {
            sockettimeout = Integer.parseInt(shdSocketTimeout);
        } catch (NumberFormatException e) {
            throw new SQLException("Shd socket timeout argument is invalid, shdSocketTimeout = " + shdSocketTimeout,
                    "S1009",
                    Integer.valueOf(0x200),
                    e);
        }
        if (sockettimeout < 0) {
            throw new SQLException("Shd socket timeout argument should not be negative, shdSocketTimeout = "
                    + shdSocketTimeout, "S1009", Integer.valueOf(0x200));
        }
        
        Statement st = null;
        try {
            st = createStatement();
            st.executeUpdate(ALTER_SESSION_SHD_SOCKET_TIMEOUT + shdSocketTimeout);
        } catch (SQLException e) {
            throw e;
        } finally {
            IOUtils.closeStatementQuietly(st);
        }
    }

    /**
     * is CN Connection
     * @return true is CN Connection
     */
    @Override
    public boolean isCNConnection() {
        int zenithFlags = getIOClient().getClientFlag();

        // Only bit 0x400 of the client flag is tested, and every other bit is ignored.
        if ((zenithFlags & 0x400) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Not support to abort.
     * @param executor The executor.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Not support to abort.");
    }

    /**
     * Sets the socket timeout of the connection after checking the permission.
     * @param executor The executor.
     * @param milliseconds value.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        validateOpened();
        SecurityManager securityManager = System.getSecurityManager();

        // The permission check comes before argument validation and is skipped when no security
        // manager is installed.
        if (securityManager != null) {
            securityManager.checkPermission(SET_NETWORK_TIMEOUT);
        }

        if (milliseconds < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The parameter milliseconds can not be less than zero");
        }

        try {
            // This is the socket read timeout in milliseconds. Zero means reads never time out.
            this.ioClient.getSocketChannel().socket().setSoTimeout(milliseconds);
        } catch (SocketException e) {
            throw ExceptionUtil.processJDBCException("Set network timeout failed", e);
        }
    }

    /**
     * getNetworkTimeout
     * @return Network timeout value
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        validateOpened();
        int netWorkTimeout = 0;
        try {
            // This returns SO_TIMEOUT in milliseconds, where zero means no timeout.
            netWorkTimeout = this.ioClient.getSocketChannel().socket().getSoTimeout();
        } catch (SocketException e) {
            throw ExceptionUtil.processJDBCException("Get networkTimeout failed,the reason is " + e.getMessage(), e);
        }
        return netWorkTimeout;
    }

    /**
     * saveLastRouteArgs
     * @param prop the property
     */
    public void saveLastRouteArgs(Properties prop) {
        // The previous route is cleared first, so a rule name or arguments dropped since the last
        // route are not carried over.
        this.lastProp.clear();
        Object objName = prop.get("rule_name");
        if (objName != null) {
            this.lastProp.put("rule_name", objName);
        }

        Object objValue = prop.get("rule_args");
        if (objValue != null) {
            @SuppressWarnings("unchecked")
            Map<? extends Object, ? extends Object> objMap = (Map<? extends Object, ? extends Object>) objValue;
            // The arguments are copied into a new map with keys turned into Strings. Later edits
            // to the caller's map therefore do not change what isRouteChanged() compares against.
            Map<String, Object> newArgs = new HashMap<>(16);
            for (Map.Entry<? extends Object, ? extends Object> entry : objMap.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                newArgs.put(key.toString(), value);
            }
            this.lastProp.put("rule_args", newArgs);
        }
    }

    /**
     * Checks if the parameter object is correct.
     * @param prop The properties be checked.
     * @throws SQLException If the parameter object is invalid.
     */
    public final void checkProperties(Properties prop) throws SQLException {
        // This method is final because the constructor calls it, so a subclass cannot run an
        // override on a half-built object. It runs before any assignment, so invalid properties
        // never replace clientProperties.
        Object objName = prop.get("rule_name");
        if (objName != null && !(objName instanceof String)) {
            throw new SQLException("rule_name should be String type.");
        }

        // rule_args must be a Map, and its first key must be a String. Other entries are checked
        // later, when getRouteSQL() builds the statement.
        Object objArgs = prop.get("rule_args");
        if (objArgs != null) {
            if (!(objArgs instanceof Map)) {
                throw new SQLException("rule_args should be Map<String, Object> type.");
            }

            @SuppressWarnings("unchecked")
            Map<? extends Object, ? extends Object> mapArgs = (Map<? extends Object, ? extends Object>) objArgs;
            // only the first entry's key is checked
            for (Map.Entry<? extends Object, ? extends Object> entry : mapArgs.entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String)) {
                    throw new SQLException("rule_args key should be String type.");
                }
                break;
            }
        }
    }

    /**
     * Null-safe inequality: two nulls are unchanged, exactly one null is a change, otherwise
     * equals() decides.
     */
    private boolean isObjChanged(Object lastObj, Object nowObj) {
        if (lastObj == null && nowObj == null) {
            return false;
        }

        if (lastObj != null && nowObj != null) {
            return !lastObj.equals(nowObj);
        }
        return true;
    }

    /**
     * Check if the route configuration changed.
     * @return true if the route configuration changed.
     */
    @SuppressWarnings({"unchecked"})
    public boolean isRouteChanged() {
        // Rule names are compared first: both absent means unchanged, only one absent means
        // changed.
        Object lastRuleName = lastProp.get("rule_name");
        Object nowRuleName = clientProperties.get("rule_name");

        if (lastRuleName == null || nowRuleName == null) {
            return !(lastRuleName == null && nowRuleName == null);
        }

        if (!lastRuleName.equals(nowRuleName)) {
            return true;
        }

        Object lastObjArg = lastProp.get("rule_args");
        Object nowObjArg = clientProperties.get("rule_args");
        if (lastObjArg == null || nowObjArg == null) {
            return true;
        }

        Map<? extends Object, ? extends Object> lastMapArg = (Map<? extends Object, ? extends Object>) lastObjArg;
        Map<? extends Object, ? extends Object> nowMapArg = (Map<? extends Object, ? extends Object>) nowObjArg;
        // Maps of equal size match only if every current key exists in the saved map with an equal
        // value. Saved keys are Strings, so a current map with non-String keys reports a change.
        if (lastMapArg.size() != nowMapArg.size()) {
            return true;
        }

        for (Map.Entry<? extends Object, ? extends Object> entry : nowMapArg.entrySet()) {
            Object nowKey = entry.getKey();
            Object nowValue = entry.getValue();

            if (!lastMapArg.containsKey(nowKey)) {
                return true;
            }

            Object lastValue = lastMapArg.get(nowKey);
            if (isObjChanged(lastValue, nowValue)) {
                return true;
            }
        }

        return false;
    }

    /**
     * useRoute
     * @return boolean
     */
    public boolean useRoute() {
        return isCnDirectRoute;
    }

    /**
     * Returns a SQL string of route configuration.
     * @return The SQL string.
     * @throws SQLException If the route configuration is invalid.
     */
    @SuppressWarnings("unchecked")
    public String getRouteSQL() throws SQLException {
        checkProperties(clientProperties);

        Object objName = clientProperties.get("rule_name");
        // With no rule_name, the literal "ROUTE BY RULE null" is returned and rule_args is not
        // read at all.
        if (objName == null) {
            return "ROUTE BY RULE null";
        }
        // The rule name, every argument name and every argument value are checked, because they
        // are spliced into the statement text. Names go in unquoted and values inside single
        // quotes.
        checkInputForSecurity((String) objName);

        Map<? extends Object, ? extends Object> ruleMap =
            (Map<? extends Object, ? extends Object>) clientProperties.get("rule_args");
        if (ruleMap == null) {
            throw new SQLException("No route argument found.");
        }

        StringBuilder valueStr = new StringBuilder();
        StringBuilder keyStr = new StringBuilder();

        for (Map.Entry<? extends Object, ? extends Object> entry : ruleMap.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();

            if (!(key instanceof String)) {
                throw new SQLException("Route argument name key should be String.");
            }
            checkInputForSecurity((String) key);

            keyStr.append(key);
            keyStr.append(", ");

            String tempValue = getRouteArgStr(value);
            checkInputForSecurity(tempValue);
            valueStr.append('\'').append(tempValue);
            valueStr.append("', ");
        }

        int keyLen = keyStr.length();
        // An empty rule_args map yields no pairs and is rejected here, before the trim below could
        // cut into an empty builder.
        if (keyLen == 0) {
            throw new SQLException("No route argument found.");
        }

        // Each key and each value was followed by ", ", so the last two characters are cut. For
        // example, rule_name r1 with rule_args {a=1, b=x} gives "ROUTE BY RULE r1 (a, b) VALUES
        // ('1', 'x')". Pairs appear in the map's iteration order.
        keyStr.delete(keyLen - 2, keyLen);
        int valueLen = valueStr.length();
        valueStr.delete(valueLen - 2, valueLen);

        StringBuilder sb = new StringBuilder();
        sb.append("ROUTE BY RULE ");
        sb.append((String) objName).append(' ');
        sb.append('(').append(keyStr).append(')');
        sb.append(" VALUES ");
        sb.append('(').append(valueStr).append(')');
        return sb.toString();
    }

    /**
     * isSingleRWSeperate
     * @return boolean
     */
    public boolean isSingleRWSeperate() {
        return isSingleRWSeperate;
    }

    /**
     * setSingleRWSeperate
     * @param isSingleRWSeperate boolean
     */
    public void setSingleRWSeperate(boolean isSingleRWSeperate) {
        this.isSingleRWSeperate = isSingleRWSeperate;
    }

    /**
     * isPrimary
     * @return boolean
     */
    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * setPrimary
     * @param isPrimary boolean
     */
    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    /**
     * getRwFlag
     * @return int
     */
    public int getRwFlag() {
        return rwFlag;
    }

    /**
     * setRwFlag
     * @param rwFlag int
     */
    public void setRwFlag(int rwFlag) {
        this.rwFlag = rwFlag;
    }

    /**
     * setSessionId
     * @param sessionId int
     */
    @Override
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * getSessionId
     * @return int
     */
    @Override
    public int getSessionId() {
        return sessionId;
    }

    /**
     * get useIdentifierQuote flag
     * @return the identifier quote flag
     */
    public boolean isUseIdentifierQuote() {
        return isUseIdentifierQuote;
    }

    /**
     * connect to server.
     * @param urlAddress The url address.
     * @param props The properties
     * @throws SQLException If operation failed.
     */
    protected void doConnect(UrlAddress urlAddress, Properties props) throws SQLException {
        try {
            // The client is stored before connecting, so close() can release it even when
            // connect() fails. The session-level handshake in GaussConnectionHelper.connect runs
            // only after the socket connects.
            ioClient = zenithDriver.ioClientFactory.getIOClient(urlAddress);
            this.ioClient.connect(props);
        } catch (SocketTimeoutException e) {
            JDBCException exception = new JDBCException("Socket connect timeout, the reason is:"
                + " the value of the login timeout configuration item in the jdbc url is too small." + " ioClient:@"
                + Integer.toHexString(hashCode()),
                "08006", 305, e);
            exception.setZenithServerIp(urlAddress.getCompleteAddr());
            throw exception;
        } catch (Exception e) {
            JDBCException exception = ExceptionUtil.processJDBCException(
                    "Open socket failed, the possible reasons are: 1. the database is not started; "
                            + "2. the database ip and port in the connection url are wrong; "
                            + "3. the database machine is configured with a firewall."
                            + "4. the attribute socketFactory or socketFactoryArg in url is wrong.",
                    "08006", 303, e);

            exception.setZenithServerIp(urlAddress.getCompleteAddr());
            throw exception;
        }
        GaussConnectionHelper.connect(this);
    }

    /**
     * Returns a correct route argument format by the value.
     * @param obj The value of the route argument.
     * @return The route argument string, "null" for a null value.
     * @throws SQLException If not support value type.
     */
    private String getRouteArgStr(Object obj) throws SQLException {
        // Stream and LOB values cannot be written as route text, so they are rejected before
        // formatting.
        if (obj != null
                && (obj instanceof InputStream || obj instanceof Reader || obj instanceof Blob || obj instanceof Clob ||
                obj instanceof byte[])) {
            throw new SQLException("Route argument don't support this data type: " + obj.getClass().getName() + ".");
        }

        String str = "";
        // A null argument becomes the four letters null. getRouteSQL then quotes it, giving
        // 'null'.
        if (obj == null) {
            str = "null";
        } else if (obj instanceof Time) {
            // java.sql.Time is formatted as HH:mm:ss and java.sql.Date as yyyy-MM-dd, both in the
            // JVM default time zone. Any other type, including Timestamp, uses toString().
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            str = dateFormat.format((Time) obj);
        } else if (obj instanceof Date) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            str = dateFormat.format((Date) obj);
        } else {
            str = obj.toString();
        }
        return str;
    }

    /**
     * Checks whether the input has bad character.
     * @param input The string to be checked.
     * @throws SQLException If the input has bad character.
     */
    private void checkInputForSecurity(String input) throws SQLException {
        boolean isValid = true;

        // Any of these four characters fails the whole input, since each could end a quoted value
        // or the parenthesised lists in the route statement. An empty string passes.
        final char[] dangerToken = new char[] {'\'', ';', '(', ')'};

        for (char ch : dangerToken) {
            if (input.indexOf(ch) != -1) {
                isValid = false;
                break;
            }
        }

        if (!isValid) {
            throw new SQLException("Route argument is invalid.");
        }
    }

    /**
     * Executes the savepoint.
     * @param savepoint The savepoint object.
     * @param type The type of the savepoint operation.
     * @throws SQLException If operation failed.
     */
    private void executeSavepoint(Savepoint savepoint, int type) throws SQLException {
        // A null savepoint is rejected before any SQL is built.
        if (savepoint == null) {
            throw ExceptionUtil.processJDBCException("savepoint argument canot be null.",
                    "S1009", Integer.valueOf(0x200));
        }

        StringBuilder sqlBuilder = new StringBuilder();
        if (type == SET_SAVEPOINT_TYPE) {
            sqlBuilder.append("SAVEPOINT ");
        } else if (type == RELEASE_SAVEPOINT_TYPE) {
            sqlBuilder.append("RELEASE SAVEPOINT ");
        } else if (type == ROLLBACK_SAVEPOINT_TYPE) {
            sqlBuilder.append("ROLLBACK TO SAVEPOINT ");
        }

        // A savepoint without a name is addressed as Gauss_ followed by its id, for example
        // "SAVEPOINT Gauss_3" for id 3.
        if (savepoint.getSavepointName() == null) {
            sqlBuilder.append("Gauss_");
            sqlBuilder.append(savepoint.getSavepointId());
        } else {
            sqlBuilder.append(savepoint.getSavepointName());
        }

        PreparedStatement pstmt = null;
        try {
            pstmt = prepareStatement(sqlBuilder.toString());
            pstmt.execute();
        } finally {
            IOUtils.closeStatementQuietly(pstmt);
        }
    }
}
