/*
 * Driver-side exception that hands every constructor form straight to GaussException: a reason
 * alone, or with SQL state and error code, optionally with a cause.
 */
package com.huawei.gauss.exception;

public class JDBCException extends GaussException {
    /**
     * A fixed serial ID keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = -4701263930544811495L;

    public JDBCException(String reason) {
        super(reason);
    }

    public JDBCException(String reason, String sqlState, int errCode) {
        super(reason, sqlState, errCode);
    }

    public JDBCException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public JDBCException(String reason, String sqlState, int errCode, Throwable cause) {
        super(reason, sqlState, errCode, cause);
    }
}
