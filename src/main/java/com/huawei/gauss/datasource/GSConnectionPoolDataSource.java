package com.huawei.gauss.datasource;

import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussDatabaseMetaDataImpl;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Gauss ConnectionPoolDatasource implementation.<br>
 * <br>
 * This class can used for create Connection.<br>
 * create a ConnectionPoolDatasource object and configure parameters like
 * (serverName,databaseName,userName,password,portNum) and then create a
 * connection object.
 *
 */
public class GSConnectionPoolDataSource extends GSDataSourceBase implements ConnectionPoolDataSource {
    /**
     * Auto-commit mode given to every pooled connection created here. Each one reapplies it to its
     * physical connection whenever it hands out a logical connection. Changing it affects only
     * pooled connections created afterwards.
     */
    private boolean isAutoCommitForDefault = true;

    /**
     * get description.
     *
     * @return description.
     */
    @Override
    public String getDescription() {
        return "Connection pool dataSource from Zenith-JDBC " + GaussDatabaseMetaDataImpl.getVersionString();
    }

    /**
     * get PooledConnection object.<br />
     *
     * @throws SQLException .
     * @return pooledConnection.
     */
    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        // The cast needs the driver registered for the URL to return a GaussConnectionImpl; any
        // other type fails with ClassCastException.
        return new GSPooledConnection((GaussConnectionImpl) getConnection(), isAutoCommitForDefault);
    }

    /**
     * getPooledConnection, replace the default userName and password .<br />
     *
     * @param userName String.
     * @param passwd String.
     * @throws SQLException .
     * @return pooledConnection.
     */
    @Override
    public PooledConnection getPooledConnection(String userName, String passwd) throws SQLException {
        return new GSPooledConnection((GaussConnectionImpl) getConnection(userName, passwd),
                isAutoCommitForDefault);
    }

    /**
     * getter method.<br />
     *
     * @return if or not auto commit for default.
     */
    public boolean isDefaultAutoCommit() {
        return isAutoCommitForDefault;
    }

    /**
     * set auto commit method.<br />
     *
     * @param isAutoCommit boolean.
     */
    public void setDefaultAutoCommit(boolean isAutoCommit) {
        isAutoCommitForDefault = isAutoCommit;
    }
}
