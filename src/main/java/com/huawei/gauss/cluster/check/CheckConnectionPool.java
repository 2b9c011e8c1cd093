/*
 * Keeps one reusable checker connection per node address so periodic health checks do not open a
 * new connection each time. Callers register each node's connection properties with
 * registeGaussNodeConnInfo. isNodeOk then fetches or creates a CheckerEntry under a lock on the
 * checkers map, gives it the latest properties, connects lazily and runs a heartbeat query. Cancel
 * uses a separate map keyed by node and user, filled by putGaussNodesUsersInfo, and opens a
 * short-lived connection per call. Passwords are decrypted only in cloned Properties, so the
 * registered copies keep their stored form.
 */
package com.huawei.gauss.cluster.check;

import com.huawei.gauss.channel.context.statement.CancelContext;
import com.huawei.gauss.cluster.NodeInfoForRole;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussStatementImpl;
import com.huawei.gauss.util.AES128;
import com.huawei.gauss.util.KeyGenerate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * make a pool for checking conn, avoiding check thread created while checking periodically
 *
 */
public class CheckConnectionPool {
    // check connection is reusable and it won't always be used
    // used when check Gauss DB is still alive by heartbeat
    private static final int TIMEOUT_SECONDS = 10;
    /**
     * Initial capacity shared by the three node maps.
     */
    private static final int DEFAULT_CAPACITY = 8;
    /**
     * A plain HashMap, because every access goes through the synchronized block in getChecker.
     */
    private static Map<String, CheckerEntry> checkers = new HashMap<>(DEFAULT_CAPACITY);
    /**
     * Read by getChecker, so a node's properties must be registered before its first check;
     * otherwise the checker holds null properties and never connects.
     */
    private static Map<String, Properties> nodeConnInfos = new ConcurrentHashMap<>(DEFAULT_CAPACITY);
    /**
     * Keyed by node address and user joined with ':', matching the key built in cancel.
     */
    private static Map<String, Properties> nodeUsersInfos = new ConcurrentHashMap<>(DEFAULT_CAPACITY);
    private static final String HEARTBEAT_SQL = "SELECT 1";
    private static final String URL_PREFIX = "jdbc:zenith:@";
    /**
     * The returned text is compared with "PRIMARY" to record the node's role.
     */
    private static final String ROLE_SQL = "SELECT DATABASE_ROLE FROM DB_NODE_INFO";
    /**
     * Run only when slave sync checking is enabled; each value is stored as the node's sync
     * position.
     */
    private static final String SCN_SQL = "SELECT CURRENT_SCN FROM SYS.DV_DATABASE";

    private CheckConnectionPool() {
    }

    public static void putGaussNodesUsersInfo(String nodeInfo, Properties prop) {
        nodeUsersInfos.put(nodeInfo, prop);
    }

    /**
     * execute cancel sql
     * just build a conn to translate cancel sql
     *
     * @param zenithNode zenithNode
     * @param cancelSessionId cancelSessionId
     * @param cancelSerialNumber cancelSerialNumber
     * @param cancelSeqNo cancelSeqNo
     * @param usr usr
     * @throws SQLException sql exception
     */
    public static void cancel(String zenithNode, int cancelSessionId, int cancelSerialNumber, int cancelSeqNo,
        String usr) throws SQLException {
        // Must match the key given to putGaussNodesUsersInfo: node "N" and user "U" give "N:U".
        String key = zenithNode + ":" + usr;
        Properties properties = nodeUsersInfos.get(key);
        // The clone ensures that decrypting and later blanking the password change only this copy,
        // not the registered properties.
        Properties props = (Properties) properties.clone();
        // If decryption fails, the error is logged and the connection is attempted with the
        // password as stored.
        if (Boolean.parseBoolean((String) props.get("encode_status"))) {
            try {
                AES128 aes128 = new AES128();
                String decodedData = aes128.decryptData(props.getProperty("password"), KeyGenerate.getInitKey());
                props.setProperty("password", decodedData);
                decodedData = "";
            } catch (Throwable throwable) {
                ExceptionUtil.handleUnThrowException("SQLException occur when decrypt pwd for cancel.", throwable);
            }
        }
        Connection connection = null;
        Statement statement = null;
        try {
            // Each cancel opens a new connection. The CancelContext carries the session id, serial
            // number and sequence number of the target statement and runs through the driver's own
            // statement class.
            connection = DriverManager.getConnection(URL_PREFIX + zenithNode, props);
            statement = connection.createStatement();
            CancelContext cancelContext = new CancelContext((GaussConnection) connection, cancelSessionId,
                cancelSerialNumber, cancelSeqNo);
            ((GaussStatementImpl) statement).execute(cancelContext);
        } catch (Exception ex) {
            // Failures are logged and not thrown, so callers see no exception from a failed cancel
            // despite the throws clause.
            ExceptionUtil.handleUnThrowException("SQLException occur when create connection for cancel.", ex);
        } finally {
            // Blanks the password in the clone and closes resources whether or not the cancel
            // succeeded.
            props.setProperty("password", "");
            closeStatement(statement);
            closeQuietly(connection);
        }
    }

    /**
     * register GaussNode connection info
     *
     * @param gaussNode gaussNode
     * @param prop prop
     */
    public static void registeGaussNodeConnInfo(String gaussNode, Properties prop) {
        // Replaces any earlier properties; an existing checker picks them up on its next
        // getChecker call.
        nodeConnInfos.put(gaussNode, prop);
    }

    /**
     * check if DN is ok
     *
     * @param nodeIpAndPort nodeIpAndPort
     * @return boolean
     * @throws SQLException sql exception
     */
    static boolean isNodeOk(String nodeIpAndPort) throws SQLException {
        // Connects if needed, then sends the heartbeat; GaussNodeHealthDetector retries on a false
        // result or an exception.
        return getChecker(nodeIpAndPort).checkIsOk();
    }

    private static Properties getNodeConnInfo(String nodeIpAndPort) {
        return nodeConnInfos.get(nodeIpAndPort);
    }

    private static CheckerEntry getChecker(String nodeIpAndPort) {
        CheckerEntry checker;
        // The lock makes lookup-or-create atomic, so concurrent checks of one node share a single
        // CheckerEntry.
        synchronized (checkers) {
            checker = checkers.get(nodeIpAndPort);
            Properties prop = getNodeConnInfo(nodeIpAndPort);
            if (null == checker) {
                checker = new CheckerEntry(nodeIpAndPort, prop);
                checkers.put(nodeIpAndPort, checker);
            } else {
                // Only swaps the stored properties; they take effect the next time connect runs
                // without an open connection, for example after a failed heartbeat closed it.
                checker.updateProp(prop);
            }
        }
        return checker;
    }

    /**
     * check connection up status
     *
     */
    public static class CheckerEntry {
        private final String nodeAddress;
        private Properties nodeProps;
        private Connection connection = null;
        private Statement statement;

        /**
         * Connects eagerly; a failure is only logged and leaves connection null, so checkIsOk
         * tries again later.
         */
        CheckerEntry(String gaussNode, Properties prop) {
            nodeAddress = gaussNode;
            nodeProps = prop;
            try {
                connect();
            } catch (Exception ex) {
                ExceptionUtil.handleUnThrowException("SQLException occur when init CheckerEntry", ex);
            }
        }

        public synchronized void updateProp(Properties prop) {
            nodeProps = prop;
        }

        /**
         * close connect for node info
         */
        public synchronized void close() {
            // Both fields are reset to null so that connect opens a fresh connection next time.
            closeStatement(statement);
            statement = null;
            closeQuietly(connection);
            connection = null;
        }

        /**
         * check connection usable
         *
         * @return boolean
         * @throws SQLException sql exception
         */
        public synchronized boolean checkIsOk() throws SQLException {
            // Synchronized so a heartbeat and a reconnect on the same entry never interleave.
            connect();
            return sendHeartBeat();
        }

        private void connect() throws SQLException {
            // Does nothing when already connected, or when no properties were registered; in that
            // case statement stays null and sendHeartBeat returns false.
            if (connection != null || nodeProps == null) {
                return;
            }
            Properties properties = (Properties) nodeProps.clone();
            if (Boolean.parseBoolean((String) properties.get("encode_status"))) {
                try {
                    AES128 aes128 = new AES128();
                    String decodedData = aes128.decryptData(properties.getProperty("password"),
                        KeyGenerate.getInitKey());
                    properties.setProperty("password", decodedData);
                    decodedData = "";
                } catch (Throwable throwable) {
                    ExceptionUtil.handleUnThrowException("SQLException occur when decrypt pwd for cancel.",
                        throwable);
                }
            }
            // Both timeouts are 10 seconds, which bounds how long a hung node can block a check.
            properties.setProperty("loginTimeout", String.valueOf(TIMEOUT_SECONDS));
            properties.setProperty("socketTimeout", String.valueOf(TIMEOUT_SECONDS));
            connection = DriverManager.getConnection(URL_PREFIX + nodeAddress, properties);
            // Blanks the decrypted password in the local clone once the connection is open.
            properties.setProperty("password", "");
            try {
                statement = connection.createStatement();
            } catch (SQLException | RuntimeException ex) {
                // A connection without a statement cannot send heartbeats, so it is closed and
                // reset before the exception is rethrown.
                close();
                throw ex;
            }
        }

        private boolean sendHeartBeat() {
            ResultSet resultSet = null;
            ResultSet resForSync = null;
            try {
                if (statement == null) {
                    return false;
                }
                // When the connection's call version is above 10, the role query replaces the
                // plain heartbeat and updates the role table as a side effect.
                if (((GaussConnectionImpl) connection).getIOClient().getCallVersion() > 10) {
                    boolean isPrimary = false;
                    resultSet = statement.executeQuery(ROLE_SQL);
                    if (resultSet.next()) {
                        // If the role query returns no row, the node is recorded as not primary.
                        isPrimary = "PRIMARY".compareTo(resultSet.getString(1)) == 0;
                    }
                    if (isPrimary) {
                        NodeInfoForRole.modifyNodesInfo(nodeAddress, true);
                    } else {
                        NodeInfoForRole.modifyNodesInfo(nodeAddress, false);
                    }
                    if (NodeInfoForRole.isEnableCheckSlaveSyncStatus()) {
                        resForSync = statement.executeQuery(SCN_SQL);
                        // Each row records the SCN with the primary flag, keyed by the
                        // connection's own address.
                        while (resForSync.next()) {
                            NodeInfoForRole.modifyStandyNodesSyncStatus(((GaussConnectionImpl) connection)
                                    .getZenithInfo()
                                    .getIpAndPort(), new NodeInfoForRole.NodeSyncStatus(isPrimary, false,
                                    resForSync.getLong(1)));
                        }
                    }
                } else {
                    resultSet = statement.executeQuery(HEARTBEAT_SQL);
                }
                return true;
            } catch (Exception ex) {
                // On any failure the connection is dropped so the next check reconnects from
                // scratch; the error is logged, not thrown.
                close();
                ExceptionUtil.handleUnThrowException("send heart beat failed", ex);
                return false;
            } finally {
                closeQuietly(resForSync);
                closeQuietly(resultSet);
            }
        }

        /**
         * Returns null when no connection has been established or after a failure closed it.
         */
        public Connection getConnection() {
            return connection;
        }
    }

    /**
     * This helper, its Connection overload and closeStatement log and swallow close errors, so
     * cleanup in finally blocks cannot replace the original outcome.
     */
    public static void closeQuietly(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception ex) {
            ExceptionUtil.handleUnThrowException("Exception occur when close result Quietly", ex);
        }
    }

    public static void closeQuietly(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception ex) {
            ExceptionUtil.handleUnThrowException("Exception occur when close connection Quietly", ex);
        }
    }

    private static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception ex) {
            ExceptionUtil.handleUnThrowException("Exception occur when close statement Quietly", ex);
        }
    }
}
