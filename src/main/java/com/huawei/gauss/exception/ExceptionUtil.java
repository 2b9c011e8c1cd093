/*
 * Builds the driver's JDBCException, ClusterException, GaussException and
 * SQLFeatureNotSupportedException instances, so call sites don't repeat SQLState strings and
 * vendor codes. Several helpers fix the SQLState to S1009 and pick a code, then delegate to
 * processJDBCException. The variants that take a cause append the cause's text to the reason
 * unless the cause is already a JDBCException. Every member is static and the constructor is
 * private, so the class is only used through its static methods.
 */
package com.huawei.gauss.exception;

import com.huawei.gauss.util.IOUtils;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * 异常工具类。
 */
public class ExceptionUtil {
    private ExceptionUtil() {
    }

    public static JDBCException processJDBCException(String reason) {
        return new JDBCException(reason);
    }

    public static JDBCException processJDBCException(String reason, Throwable cause) {
        return new JDBCException(reason, cause);
    }

    public static JDBCException processJDBCException(String reason, String sqlState, int errCode) {
        return new JDBCException(reason, sqlState, errCode);
    }

    /**
     * An existing JDBCException is returned as is, keeping its own reason, SQLState and code, and
     * the arguments given here are dropped. Any other cause, null included, is wrapped, with its
     * toString text (or "null") appended after ", detail: ".
     */
    public static JDBCException processJDBCException(String reason, String sqlState, int errCode, Throwable cause) {
        if (cause instanceof JDBCException) {
            return (JDBCException) cause;
        }
        return new JDBCException(reason + ", detail: " + cause, sqlState, errCode, cause);
    }

    public static JDBCException createJDBCException(String reason, String sqlState, int errCode, Throwable cause) {
        // Unlike processJDBCException, this always builds a new exception; a JDBCException cause
        // only suppresses the ", detail: " suffix.
        reason = !(cause instanceof JDBCException) ? reason + ", detail: " + cause : reason;
        return new JDBCException(reason, sqlState, errCode, cause);
    }

    public static GaussException processGaussException(String reason, String sqlState, int errCode) {
        return new GaussException(reason, sqlState, errCode);
    }

    public static SQLException notSupportedFeature(String reason) {
        // The local IP is appended straight after the reason with no separator; 0A000 and 513
        // equal SQLSTATE_FEATURE_NOT_SUPPORTED and MULTIDB_ERROR_UNSUPPORTED_METHOD.
        return new SQLFeatureNotSupportedException(reason + IOUtils.getLocalIp(), "0A000", 513);
    }

    public static JDBCException objectIsNullException(String reason) {
        // S1009 and 512 equal SQLSTATE_ILLEGAL_ARGUMENT and MULTIDB_ERROR_MSG_PARAMETER_ILLEGAL.
        return processJDBCException(reason, "S1009", 512);
    }

    public static JDBCException connectionClosedException(String reason) {
        // 514 equals MULTIDB_ERROR_CONN_CLOSED, while the SQLState stays S1009, which
        // SQLState.isConnError counts as a connection error.
        return processJDBCException(reason, "S1009", 514);
    }

    public static JDBCException illegalJDBCArgumentException(String reason) {
        return processJDBCException(reason, "S1009", 500);
    }

    public static JDBCException illegalJDBCArgumentException(String reason, Throwable cause) {
        return processJDBCException(reason, "S1009", 500, cause);
    }

    public static JDBCException illegalJDBCArgumentExceptionWithErrCode(String reason, int errCode) {
        return processJDBCException(reason, "S1009", errCode);
    }

    public static void handleUnThrowException(String method, Throwable ex) {

    }

    public static JDBCException numberRangeOutOfBoundsException(String reason) {
        // Goes through the one-argument factory, so no SQLState or code is set here; only the
        // "number out of range, " prefix is added.
        return processJDBCException("number out of range, " + reason);
    }

    public static ClusterException processClusterException(String reason, Throwable cause) {
        // Same suffix rule as createJDBCException, but the result carries no SQLState or code.
        reason = !(cause instanceof JDBCException) ? reason + ", detail: " + cause : reason;
        return new ClusterException(reason, cause);
    }

    public static ClusterException processClusterException(String reason) {
        return new ClusterException(reason);
    }

    /**
     * The declared return type is JDBCException although a ClusterException is built, so callers
     * needing the subtype must cast.
     */
    public static JDBCException createClusterException(String reason, String sqlState, int errCode, Throwable cause) {
        reason = !(cause instanceof JDBCException) ? reason + ", detail: " + cause : reason;
        return new ClusterException(reason, sqlState, errCode, cause);
    }

    public static SQLException createClusterException(String reason, String sqlState, int errCode) {
        return new ClusterException(reason, sqlState, errCode);
    }
}
