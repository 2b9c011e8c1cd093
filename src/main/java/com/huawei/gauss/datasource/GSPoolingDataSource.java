/*
 * Pools physical database connections under a registered name, opening them through an inner
 * GSConnectionPoolDataSource that copies this object's settings on first use. The first
 * getConnection freezes all setters, fills the idle queue up to the initial count, and from then
 * on every request takes an idle connection or opens a new one while fewer than the maximum are in
 * use; otherwise it waits up to a second and retries. ConnectionEventListenerImpl moves a
 * connection back to idle when its logical handle closes and discards it on error. Queue changes
 * and the closed flag are handled under connPoollock, and close empties both queues and drops the
 * name from the registry.
 */
package com.huawei.gauss.datasource;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussDatabaseMetaDataImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * Gauss pool datasource.
 */
public class GSPoolingDataSource extends GSDataSourceBase implements DataSource {
    /**
     * Maximum number of in-use connections when maxConnNum has never been set.
     */
    private static final int MAX_DEFAULT_CONN_NUM = 16;
    /**
     * Upper bound, in milliseconds, of each wait in connectWait before the pool is checked again.
     */
    private static final long SLEEPTIME = 1000L;

    /**
     * Registry shared by all instances, keyed by dataSourceName; setDataSourceName adds entries,
     * close removes them, and getDataSource lets a lookup by name return the instance already in
     * use.
     */
    private static final ConcurrentHashMap<String, GSPoolingDataSource> GSPOOLDS = new ConcurrentHashMap<>();

    private String dataSourceName;
    /**
     * Holds initialConnNum and maxConnNum apart from the base prop, so initializeFrom does not
     * copy them into the inner data source; getReference exports them.
     */
    private Properties extProperties = new Properties();
    private boolean isConnectClose = false;
    /**
     * 0 until the first getConnection has opened the initial connections, then 1; isInitialed uses
     * it to reject setter calls once the pool is in use.
     */
    private int initialied = 0;
    private ReentrantLock connPoollock = new ReentrantLock();
    private final Condition connAvailable = connPoollock.newCondition();
    /**
     * Opens every physical connection of this pool, using the copy of prop taken on the first
     * getConnection.
     */
    private GSConnectionPoolDataSource gsConnectionPoolDataSource = new GSConnectionPoolDataSource();
    /**
     * One listener instance is attached to every pooled connection handed out, so each close or
     * error event reaches this pool.
     */
    private ConnectionEventListener connectionEventListener = new ConnectionEventListenerImpl();
    private ConcurrentLinkedQueue<PooledConnection> idleLinkedConn = new ConcurrentLinkedQueue<>();
    /**
     * A pooled connection sits in idleLinkedConn while free and in usedLinkedConn while lent out;
     * only the used count is checked against the maximum.
     */
    private ConcurrentLinkedQueue<PooledConnection> usedLinkedConn = new ConcurrentLinkedQueue<>();

    /**
     * Close all pooled connections and mark the dataSource as closed.<br />
     */
    public void close() {
        try {
            connPoollock.lock();
            // A second close returns at once without touching the queues or the registry.
            if (isConnectClose) {
                return;
            }
            clearIdleConnection();

            clearUsedConnection();

            // Removing the name lets another data source register it and stops getDataSource from
            // returning this closed instance.
            if (this.dataSourceName != null && GSPOOLDS.containsKey(this.dataSourceName)) {
                GSPOOLDS.remove(this.dataSourceName);
            }
            isConnectClose = true;

        } finally {
            connPoollock.unlock();
        }
    }

    private void clearUsedConnection() {
        Iterator<PooledConnection> usedIt = usedLinkedConn.iterator();

        while (usedIt.hasNext()) {
            PooledConnection connPool = usedIt.next();
            // Removing through the queue rather than the iterator is allowed because the
            // ConcurrentLinkedQueue iterator tolerates concurrent change; close errors are
            // reported, not thrown, so the remaining connections still get closed.
            usedLinkedConn.remove(connPool);
            try {
                connPool.close();
            } catch (Exception e) {
                ExceptionUtil.handleUnThrowException("When connection close exception has occur", e);
            }
        }
    }

    /**
     * Close all free connection.<br />
     */
    private void clearIdleConnection() {
        Iterator<PooledConnection> idleIt = idleLinkedConn.iterator();
        // close the idle connections one-by-one.

        while (idleIt.hasNext()) {
            PooledConnection connPool = idleIt.next();
            // release the pool resource.
            idleLinkedConn.remove(connPool);
            // release single connection resource.
            try {
                connPool.close();
            } catch (Exception e) {
                ExceptionUtil.handleUnThrowException("When connection close exception has occur", e);
            }
        }
    }

    /**
     * get the registered data source with the given dataSourceName.<br />
     *
     * @param dataSourceName The object name that retrieved all data sources
     * @return pool datasource
     */
    public static GSPoolingDataSource getDataSource(String dataSourceName) {
        // Returns null when no data source is registered under that exact name.
        return GSPOOLDS.get(dataSourceName);
    }

    /**
     * set password; only allowed before the data source is used.<br />
     *
     * @param password password
     */
    @Override
    public void setPasswd(String password) {
        // Throws IllegalStateException once the first getConnection has run, since the inner data
        // source already holds the old settings.
        isInitialed();
        super.setPasswd(password);
    }

    /**
     * set user; only allowed before the data source is used.<br />
     *
     * @param user user
     */
    @Override
    public void setUserName(String user) {
        isInitialed();
        super.setUserName(user);
    }

    /**
     * unwrap this data source to the given interface.<br />
     *
     * @param <T> target type
     * @param iface the interface to unwrap to
     * @return result
     * @throws SQLException unwrap failed
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!isWrapperFor(iface)) {
            throw new SQLException("Could not unwrap to " + iface.getName());
        }
        return iface.cast(this);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True for this class and every supertype or interface it implements, such as DataSource.
        return iface.isAssignableFrom(getClass());
    }

    @Override
    public String getDescription() {
        String version = GaussDatabaseMetaDataImpl.getVersionString();
        return "connectionPool datasource: " + dataSourceName + "from jdbc-version " + version;
    }

    @Override
    public Connection getConnection(String userName, String passwd) throws SQLException {
        // There is no per-user pool: the arguments must equal the configured user and password,
        // e.g. configured "a"/"b" accepts ("a","b") and rejects ("a","c").
        if (userName == null || passwd == null) {
            throw new SQLException("When create connnection, the userName or password can not be null");
        }
        if (userName.equals(getUserName()) && passwd.equals(getPasswd())) {
            return getConnection();
        } else {
            throw new SQLException("username or password is incorrect, please reconnect");
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Two threads may both see 0; the loop below starts at the current idle size, so the
        // second only tops the idle queue up to the initial count instead of doubling it.
        if (initialied == 0) {
            try {
                connPoollock.lock();
                if (isConnectClose) {
                    throw new SQLException("The dataSource has been closed.");
                }
                // Copies server, port, user, password, timeouts and any explicit url, so pooled
                // connections use this object's settings.
                gsConnectionPoolDataSource.initializeFrom(this);
                // create initConnNum of connection and put them in idlePool.
                for (int idleNum = idleLinkedConn.size(); idleNum < getInitialConnections(); idleNum++) {
                    // If opening fails the exception propagates with initialied still 0, so the
                    // next call retries and keeps the connections already added.
                    idleLinkedConn.add(gsConnectionPoolDataSource.getPooledConnection());
                }

                initialied = 1;
            } finally {
                connPoollock.unlock();
            }
        }
        return getConnectionPool();
    }

    /**
     * A name equal to the current one ignoring case is a no-op, e.g. "Pool" then "pool" keeps
     * "Pool"; a null name throws. The new name is registered before the old one is removed.
     */
    public void setDataSourceName(String dataSourceName) {
        isInitialed();
        if (isDataSourceName(dataSourceName)) {
            return;
        }

        if (GSPOOLDS.containsKey(dataSourceName)) {
            throw new IllegalArgumentException("the dataSource: " + dataSourceName + "  already exists");
        }

        GSPOOLDS.put(dataSourceName, this);

        if (this.dataSourceName != null) {
            GSPOOLDS.remove(this.dataSourceName);
        }

        this.dataSourceName = dataSourceName;
    }

    private boolean isDataSourceName(String dataSourceName) {
        if (dataSourceName == null) {
            throw new IllegalArgumentException("dataSourceName can not be null");
        }
        if (dataSourceName.equalsIgnoreCase(this.dataSourceName)) {
            return true;
        }
        return false;
    }

    private Connection getConnectionPool() throws SQLException {
        try {
            // The whole wait loop below runs holding this lock; await in connectWait is what
            // releases it while waiting.
            connPoollock.lock();

            if (isConnectClose) {
                throw new SQLException("The dataSource has been closed.");
            }

            return getConnectionFromIdle();
        } finally {
            connPoollock.unlock();
        }
    }

    @Override
    public void setPortNum(int portNum) {
        isInitialed();
        super.setPortNum(portNum);
    }

    @Override
    public void setServerName(String serverName) {
        isInitialed();
        super.setServerName(serverName);
    }

    /**
     * throw if the data source has already been used.<br/>
     */
    private void isInitialed() {
        if (initialied != 0) {
            throw new IllegalStateException("The dataSource hash been used, cannot set it properties.");
        }
    }

    /**
     * wait a second, releasing the pool lock meanwhile.
     */
    private void connectWait() {
        try {
            // await releases connPoollock while waiting, so connectionClosed can return
            // connections. It returns after at most SLEEPTIME even without a signal. An interrupt
            // sets the thread's interrupt flag again so the caller's loop can stop.
            connAvailable.await(SLEEPTIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("Exception occur when get connection pool", e);
        }
    }

    public void setInitialConnections(int initConnCounts) {
        isInitialed();
        // Negative counts throw; zero means no connection is opened before the first request.
        if (initConnCounts < 0) {
            throw new IllegalStateException("Initial connection number is invalid, it's value must larger than 0.");
        }
        extProperties.setProperty("initialConnNum", String.valueOf(initConnCounts));
    }

    /**
     * inner class .
     */
    public class ConnectionEventListenerImpl implements ConnectionEventListener {
        /**
         * connectionclosed method.<br >
         */
        @Override
        public void connectionClosed(ConnectionEvent event) {
            // The source is the pooled connection that fired the event, the same object stored in
            // the queues.
            PooledConnection connectionPool = (PooledConnection) event.getSource();

            try {
                connPoollock.lock();
                if (isConnectClose) {
                    return;
                }

                // Only connections currently lent out are returned, so a repeated close event
                // cannot put one into the idle queue twice.
                if (usedLinkedConn.contains(connectionPool)) {
                    usedLinkedConn.remove(connectionPool);
                    idleLinkedConn.add(connectionPool);
                }
            } finally {
                connPoollock.unlock();
            }
        }

        @Override
        public void connectionErrorOccurred(ConnectionEvent event) {
            PooledConnection connectionPool = (PooledConnection) event.getSource();
            // Detaching first stops the broken connection from reporting again; it is then dropped
            // and closed rather than returned to idle, which frees a slot under the maximum.
            connectionPool.removeConnectionEventListener(this);

            try {
                connPoollock.lock();
                if (isConnectClose) {
                    return;
                }

                if (usedLinkedConn.contains(connectionPool)) {
                    usedLinkedConn.remove(connectionPool);
                    try {
                        connectionPool.close();
                    } catch (Exception e) {
                        ExceptionUtil.handleUnThrowException("When connection close exception has occur", e);
                    }
                }
            } finally {
                connPoollock.unlock();
            }
        }
    }

    public int getInitialConnections() {
        String initCount = (String) extProperties.getOrDefault("initialConnNum", "0");
        return Integer.parseInt(initCount);
    }

    @Override
    public void setDatabaseName(String databaseName) {
        isInitialed();
        super.setDatabaseName(databaseName);
    }

    public void setMaxConnections(int maxConnectionNum) {
        isInitialed();
        if (maxConnectionNum < 0) {
            throw new IllegalStateException("Max connection number is invalid, it's value must larger than 0.");
        }
        extProperties.setProperty("maxConnNum", String.valueOf(maxConnectionNum));
    }

    public int getMaxConnections() {
        String maxCount = (String) extProperties.getOrDefault("maxConnNum", String.valueOf(MAX_DEFAULT_CONN_NUM));
        return Integer.parseInt(maxCount);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * get connection from idle queue.<br >
     *
     * @return if has usable connection, return it. if get connection that not used, return it.
     */
    private Connection getConnectionFromIdle() throws SQLException {
        // Order of preference: an idle connection, then a new one while used count is below the
        // maximum, then a wait and retry. Example with max 16: used 16 and idle empty waits; used
        // 15 opens a seventeenth physical connection only if idle is empty.
        PooledConnection connPool = null;

        while (true) {
            connPool = idleLinkedConn.poll();

            int usedNum = usedLinkedConn.size();

            if (connPool != null) {
                usedLinkedConn.add(connPool);
                // Listeners are stored in a map keyed by themselves, so adding the same listener
                // on every loan does not duplicate it.
                connPool.addConnectionEventListener(connectionEventListener);
                // If handing out fails, the pooled connection fires connectionErrorOccurred on
                // this thread; the lock is reentrant, so the listener removes and closes it before
                // the exception reaches the caller.
                return connPool.getConnection();
            }
            if (usedNum < getMaxConnections()) {
                connPool = gsConnectionPoolDataSource.getPooledConnection();

                usedLinkedConn.add(connPool);
                connPool.addConnectionEventListener(connectionEventListener);
                return connPool.getConnection();
            }

            connectWait();
            // Checked after each wait so callers stop waiting once close has run or the thread was
            // interrupted.
            if (isConnectClose) {
                throw new SQLException("The dataSource has been closed.");
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new SQLException("Interrupted while waiting for a connection.");
            }
        }
    }

    /**
     * see GSDataSourceBase.<br/>
     *
     * @throws NamingException
     */
    @Override
    public Reference getReference() throws NamingException {
        // The base reference carries prop; the extra entries and dataSourceName let the object
        // factory rebuild this pool or return the instance still registered under that name.
        Reference reference = super.getReference();

        Set<Map.Entry<Object, Object>> properties = extProperties.entrySet();
        for (Map.Entry<Object, Object> entry : properties) {
            reference.add(new StringRefAddr((String) entry.getKey(), String.valueOf(entry.getValue())));
        }
        if (dataSourceName != null) {
            reference.add(new StringRefAddr("dataSourceName", dataSourceName));
        }
        return reference;
    }

    public Properties getExtProperties() {
        return extProperties;
    }

    /**
     * Keeps the given object itself, so later changes made to it by the caller also change this
     * pool's counts.
     */
    public void setExtProperties(Properties extProperties) {
        this.extProperties = extProperties;
    }
}
