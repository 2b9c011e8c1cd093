package com.huawei.gauss.datasource;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussConnectionWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Gauss poolconnection.
 */
public class GSPooledConnection implements PooledConnection {
    /**
     * The map serves as a concurrent set: adding the same listener twice keeps one entry.
     */
    private final ConcurrentHashMap<ConnectionEventListener, ConnectionEventListener> listeners =
        new ConcurrentHashMap<ConnectionEventListener, ConnectionEventListener>();

    private GaussConnectionImpl gsConn;
    private GaussConnectionWrapper logicConn;
    private final boolean isAutoCommit;
    /**
     * When true, getConnection leaves the physical connection's auto-commit untouched.
     */
    private final boolean isXA;

    /**
     * constructor to initial the auto commit and gaussConn.
     *
     * @param isAutoCommit if auto commit.
     * @param isXA xa.
     * @param con gaussConn.
     */
    public GSPooledConnection(GaussConnectionImpl con, boolean isAutoCommit, boolean isXA) {
        this.gsConn = con;
        this.isAutoCommit = isAutoCommit;
        this.isXA = isXA;
    }

    /**
     * constructor to initial the auto commit and gaussConn.
     *
     * @param isAutoCommit if auto commit.
     * @param gsConn gaussConn.
     */
    public GSPooledConnection(GaussConnectionImpl gsConn, boolean isAutoCommit) {
        this(gsConn, isAutoCommit, false);
    }

    /**
     * add a ConnectionEventListener.
     *
     * @param connectionEventListener ConnectionEventListener.
     */
    @Override
    public void addConnectionEventListener(ConnectionEventListener connectionEventListener) {
        listeners.put(connectionEventListener, connectionEventListener);
    }

    /**
     * remove a ConnectionEventListener.
     *
     * @param connectionEventListener the connection listener need to remove.
     */
    @Override
    public void removeConnectionEventListener(ConnectionEventListener connectionEventListener) {
        listeners.remove(connectionEventListener);
    }

    /**
     * statement events are not supported, so this does nothing.
     */
    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
    }

    /**
     * statement events are not supported, so this does nothing.
     */
    @Override
    public void addStatementEventListener(StatementEventListener listener) {
    }

    /**
     * close the physical connection; errors are reported but not thrown.
     *
     * @throws SQLException close().
     */
    @Override
    public void close() throws SQLException {
        // After a close, even a failed one, gsConn is null, so repeated calls do nothing.
        if (gsConn == null) {
            return;
        }
        try {
            gsConn.close();
        } catch (SQLException ignored) {
            ExceptionUtil.handleUnThrowException("Exception occur when close connection", ignored);
            return;
        } finally {
            // Cleared even when close fails, so this pooled connection can never be handed out
            // again.
            gsConn = null;
        }
    }

    /**
     * Rollback uncommitted work and clear the warnings of the physical connection.
     */
    private void restWrappedConnection() throws SQLException {
        // Rollback only matters in manual-commit mode, and never for XA, whose transaction outcome
        // belongs to the transaction manager. A rollback failure is reported but does not stop the
        // warnings being cleared.
        if (!isXA && !gsConn.getAutoCommit()) {
            try {
                gsConn.rollback();
            } catch (SQLException ignored) {
                ExceptionUtil.handleUnThrowException("Exception occur when rollback", ignored);
            }
        }

        gsConn.clearWarnings();
    }

    /**
     * return gaussConnectionWrapper implemented from Connection.<br />
     * first close and set autocommit and return a new connectionWrapper.<br/>
     *
     * @return Connection
     * @throws SQLException
     *             getconnection().
     */
    @Override
    public Connection getConnection() throws SQLException {
        if (gsConn == null) {
            // Reporting the error lets pool listeners drop this pooled connection before the
            // caller sees the exception.
            SQLException exception = new SQLException("This connection has been closed.");
            closeConnection(true, exception);
            throw exception;
        }

        try {
            // Only one logical handle is live at a time. The previous one is closed and, except for
            // XA, its uncommitted work rolled back before a new handle gets the physical connection.
            if (logicConn != null) {
                logicConn.close();
                // Before giving up ownership, prevent any more
                // operations from being performed.
                restWrappedConnection();
            }
            if (!isXA) {
                // Reapplies the configured auto-commit on each handout, undoing any change made
                // through the previous handle.
                gsConn.setAutoCommit(isAutoCommit);
            }
        } catch (SQLException exception) {
            // Notify the pool manger of the invalid
            // connection and don't give it back out.
            closeConnection(true, exception);
            throw exception;
        }
        // wrapper the gaussConn to connection and make a proxy.
        logicConn = new GaussConnectionWrapper(this, gsConn, isAutoCommit, isXA);
        return logicConn;
    }

    /**
     * isError true sends connectionErrorOccurred with the exception; false sends connectionClosed.
     * The loop walks a concurrent view, so a listener that removes itself during the call does not
     * break it.
     */
    public void closeConnection(boolean isError, SQLException exception) {
        for (ConnectionEventListener connectionEventListener : listeners.values()) {
            if (isError) {
                connectionEventListener.connectionErrorOccurred(new ConnectionEvent(this, exception));
            } else {
                connectionEventListener.connectionClosed(new ConnectionEvent(this));
            }
        }
    }
}
