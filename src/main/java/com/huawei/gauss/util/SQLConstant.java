package com.huawei.gauss.util;

/**
 * Holds only static constants, and the private constructor prevents instances. In JDBC, a max
 * field size or max row count of 0 means no limit.
 */
public class SQLConstant {

    /**
     * Private constructor to hide the utility class.
     */
    private SQLConstant() {
    }

    /**
     * Default resultset type.
     */
    public static final int DEFAULT_RESULTSE_TYPE = java.sql.ResultSet.TYPE_FORWARD_ONLY;

    /**
     * Default resultset concurrency.
     */
    public static final int DEFAULT_RESULTSET_CONCURRENCY = java.sql.ResultSet.CONCUR_READ_ONLY;

    /**
     * Default resultset holdability.
     */
    public static final int DEFAULT_RESULTSET_HOLDABILITY = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;

    /**
     * Default statement generated keys.
     */
    public static final int DEFAULT_STATEMENT_GENERATED_KEYS = java.sql.Statement.NO_GENERATED_KEYS;

    /**
     * Default connection transaction level.
     */
    public static final int DEFAULT_CONNECTION_TRANSACTION_LEVEL = java.sql.Connection.TRANSACTION_READ_COMMITTED;

    /**
     * Default max field size.
     */
    public static final int DEFAULT_MAX_FIELD_SIZE = 0;

    /**
     * Default maximum row num.
     */
    public static final int DEFAULT_RESULT_MAX_ROWS = 0;

    /**
     * Default forward num.
     */
    public static final int DEFAULT_FETCH_FORWARD = 1000;
}
