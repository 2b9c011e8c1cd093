/*
 * Delegates the JDBC Driver calls to an instance of the class named by NEW_JDBC_DRIVER_NAME,
 * loaded by reflection once at class initialization and instantiated once per ZenithDriver. If
 * loading or instantiation fails, the delegate stays null and each delegating method returns null,
 * false or 0 instead of throwing.
 */
package com.huawei.gauss.jdbc;

import com.huawei.gauss.exception.ExceptionUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class ZenithDriver implements Driver {
    final static String NEW_JDBC_DRIVER_NAME = "com.huawei.gauss.jdbc.inner.GaussDriver";

    private Driver gaussDriver = null;
    static Class<?> gaussDriverClazz = null;

    static {
        try {
            gaussDriverClazz = Class.forName(NEW_JDBC_DRIVER_NAME);
        } catch (ClassNotFoundException e) {
            ExceptionUtil
                    .handleUnThrowException("Class not found when load class " + NEW_JDBC_DRIVER_NAME, e);
        } catch (Exception e) {
            ExceptionUtil
                    .handleUnThrowException("Exception occur when load class" + NEW_JDBC_DRIVER_NAME, e);
        }
    }

    public ZenithDriver() {
        try {
            // If the class lookup failed, gaussDriverClazz is null and this throws
            // NullPointerException, which the final catch takes, leaving gaussDriver null.
            gaussDriver = (Driver) gaussDriverClazz.newInstance();
        } catch (InstantiationException e) {
            ExceptionUtil.handleUnThrowException(
                    "Exception occur when instantiation class" + NEW_JDBC_DRIVER_NAME, e);
        } catch (IllegalAccessException e) {
            ExceptionUtil.handleUnThrowException(
                    "Exception occur when instantiation class" + NEW_JDBC_DRIVER_NAME, e);
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException(
                    "Exception occur when instantiation class" + NEW_JDBC_DRIVER_NAME, e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        // Null here matches the Driver contract's result for a URL the driver does not handle.
        return gaussDriver == null ? null : gaussDriver.connect(url, info);
    }

    public boolean acceptsURL(String url) throws SQLException {
        return gaussDriver == null ? false : gaussDriver.acceptsURL(url);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return gaussDriver == null ? null : gaussDriver.getPropertyInfo(url, info);
    }

    public int getMajorVersion() {
        return gaussDriver == null ? 0 : gaussDriver.getMajorVersion();
    }

    public int getMinorVersion() {
        return gaussDriver == null ? 0 : gaussDriver.getMinorVersion();
    }

    public boolean jdbcCompliant() {
        return gaussDriver == null ? false : gaussDriver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Not delegated: always null, and the declared exception is never thrown.
        return null;
    }

}
