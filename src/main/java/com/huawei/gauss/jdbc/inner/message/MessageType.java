/*
 * Holds the integer command codes placed in the message header's cmdType. Each request constant
 * and its matching response constant share one number, so a code alone does not tell the
 * direction. The private constructor keeps the class as a holder of constants only.
 */
package com.huawei.gauss.jdbc.inner.message;

public class MessageType {
    public static final int LOGIN_REQUEST = 1;
    public static final int LOGIN_RESPONSE = 1;
    public static final int CLOSE_STATEMENT_REQUEST = 2;
    public static final int CLOSE_STATEMENT_RESPONSE = 2;
    public static final int PREPARE_REQUEST = 3;
    public static final int PREPARE_RESPONSE = 3;
    public static final int MORE_DATA_REQUEST = 4;
    public static final int MORE_DATA_RESPONSE = 4;
    public static final int EXECUTE_REQUEST = 5;
    public static final int EXECUTE_RESPONSE = 5;
    public static final int FETCH_MORE_ROWS_REQUEST = 6;
    public static final int FETCH_MORE_ROWS_RESPONSE = 6;

    public static final int COMMIT_REQUEST = 7;
    public static final int COMMIT_RESPONSE = 7;

    public static final int ROLLBACK_REQUEST = 8;
    public static final int ROLLBACK_RESPONSE = 8;

    public static final int LOGOUT_REQUEST = 9;
    public static final int LOGOUT_RESPONSE = 9;

    public static final int CANCEL_REQUEST = 10;
    public static final int CANCEL_RESPONSE = 10;

    public static final int PREPARE_EXECUTE_REQUEST = 12;
    public static final int PREPARE_EXECUTE_RESPONSE = 12;

    public static final int LOB_FETCH_DATA_REQUEST = 13;
    public static final int LOB_FETCH_DATA_RESPONSE = 13;

    public static final int LOB_SAVE_DATA_REQUEST = 14;
    public static final int LOB_SAVE_DATA_RESPONSE = 14;

    /**
     * Cursor-row fetching uses 6, the same number as FETCH_MORE_ROWS, so the two commands cannot
     * be told apart by code.
     */
    public static final int FETCH_CURSOR_ROWS_REQUEST = 6;
    public static final int FETCH_CURSOR_ROWS_RESPONSE = 6;

    public static final int HANDSHAKE_REQUEST = 19;
    public static final int HANDSHAKE_RESPONSE = 19;

    public static final int AUTH_INIT_REQUEST = 21;
    public static final int AUTH_INIT_RESPONSE = 21;

    public static final int XA_START_REQUEST = 22;
    public static final int XA_START_RESPONSE = 22;

    public static final int XA_END_REQUEST = 23;
    public static final int XA_END_RESPONSE = 23;

    public static final int XA_STATUS_REQUEST = 24;
    public static final int XA_STATUS_RESPONSE = 24;

    /**
     * The XA prepare, commit and rollback codes are 15 to 17, below the XA start, end and status
     * codes of 22 to 24.
     */
    public static final int XA_PREPARE_REQUEST = 15;
    public static final int XA_PREPARE_RESPONSE = 15;

    public static final int XA_COMMIT_REQUEST = 16;
    public static final int XA_COMMIT_RESPONSE = 16;

    public static final int XA_ROLLBACK_REQUEST = 17;
    public static final int XA_ROLLBACK_RESPONSE = 17;

    // load data
    public static final int LOAD_DATA_REQUEST = 28;
    public static final int LOAD_DATA_RESPONSE = 28;

    /**
     * Only a request constant is defined here. MultiSqlExecuteResponse also stamps this number
     * into its header.
     */
    public static final int MULTI_SQL_REQUEST = 30;

    public static final int CLOSE_RESULT_REQUEST = 127;
    /**
     * The response code is defined as the request value, 127, in keeping with the shared-number
     * scheme.
     */
    public static final int CLOSE_RESULT_RESPONSE = CLOSE_RESULT_REQUEST;

    private MessageType() {

    }
}
