/*
 * Gives cluster failures their own JDBCException subtype: each constructor passes its arguments
 * unchanged to the matching JDBCException constructor, so callers can catch cluster errors
 * separately.
 */
package com.huawei.gauss.exception;

/**
 * 集群异常类。
 */
public class ClusterException extends JDBCException {
    private static final long serialVersionUID = 1L;

    public ClusterException(String reason) {
        super(reason);
    }

    public ClusterException(String reason, String sqlState, int errCode) {
        super(reason, sqlState, errCode);
    }

    public ClusterException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public ClusterException(String reason, String sqlState, int errCode,
                            Throwable cause) {
        super(reason, sqlState, errCode, cause);
    }
}
