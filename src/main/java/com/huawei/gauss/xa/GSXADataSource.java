package com.huawei.gauss.xa;

import com.huawei.gauss.datasource.GSDataSourceBase;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * <p>
 * GSXADataSource is a concrete implementation of a DataSource.<br>
 * It can be used without using an application server. For example, in standalone
 * applications.
 * </p>
 *
 */
public class GSXADataSource extends GSDataSourceBase implements XADataSource {
    public GSXADataSource() {
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        // Uses the user name and password configured on this data source.
        return getXAConnection(getUserName(), getPasswd());
    }

    @Override
    public XAConnection getXAConnection(String userName, String passwd) throws SQLException {
        Connection conn = super.getConnection(userName, passwd);
        // The cast requires the base data source to return a GaussConnectionImpl; any other type
        // throws ClassCastException.
        return new GSXAConnection((GaussConnectionImpl) conn);
    }

    @Override
    public String getDescription() {
        return "XA enabled dataSource from Gauss JDBC Driver 9.";
    }

    @Override
    protected Reference createReference() {
        // The reference names GSXADataSourceFactory so a JNDI lookup rebuilds this data source
        // through that factory.
        return new Reference(this.getClass().getName(), GSXADataSourceFactory.class.getName(), null);
    }
}
