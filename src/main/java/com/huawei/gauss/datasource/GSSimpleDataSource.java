/*
 * A non-pooling DataSource that takes its connection settings and behaviour from GSDataSourceBase,
 * adding only a description and refusing the JDBC wrapper calls.
 */
package com.huawei.gauss.datasource;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussDatabaseMetaDataImpl;

import java.sql.SQLException;

import javax.sql.DataSource;

public class GSSimpleDataSource extends GSDataSourceBase implements DataSource {

    @Override
    public String getDescription() {
        // The version text is read on each call, so the description always reports the loaded
        // driver's version.
        return "Non-Pooling DataSource from Zenith-JDBC " + GaussDatabaseMetaDataImpl.getVersionString();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Callers probing for wrappers get an exception here rather than false, so they must catch
        // it.
        throw ExceptionUtil.notSupportedFeature("don't support isWrapperFor(Class<?>)");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("don't support unwrap(Class<T>)");
    }

}
