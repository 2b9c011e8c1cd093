/*
 * Integer codes for each wire message, grouped as request/response pairs. Most pairs use the same
 * value for request and response, so direction must come from context. The proxy connect pair and
 * the close-result pair instead differ in the lowest bit and use large values outside the 1-127
 * range.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

public class MessageType {
    // proxy internal connect msg type, should not used in 1-127.
    public static final int CONNECT_REQUEST = 0x0809_0100;

    public static final int CONNECT_RESPONSE = 0x0809_0101;

    // common msg type
    public static final int LOGIN_REQUEST = 0x01;

    public static final int LOGIN_RESPONSE = 0x01;

    public static final int CLOSE_STATEMENT_REQUEST = 0x02;

    public static final int CLOSE_STATEMENT_RESPONSE = 0x02;

    public static final int PREPARE_REQUEST = 0x03;

    public static final int PREPARE_RESPONSE = 0x03;

    public static final int MORE_DATA_REQUEST = 0x04;

    public static final int MORE_DATA_RESPONSE = 0x04;

    public static final int EXECUTE_REQUEST = 0x05;

    public static final int EXECUTE_RESPONSE = 0x05;

    public static final int FETCH_MORE_ROWS_REQUEST = 0x06;

    public static final int FETCH_MORE_ROWS_RESPONSE = 0x06;

    public static final int COMMIT_REQUEST = 0x07;

    public static final int COMMIT_RESPONSE = 0x07;

    public static final int ROLLBACK_REQUEST = 0x08;

    public static final int ROLLBACK_RESPONSE = 0x08;

    public static final int LOGOUT_REQUEST = 0x09;

    public static final int LOGOUT_RESPONSE = 0x09;

    public static final int CANCEL_REQUEST = 0x0a;

    public static final int CANCEL_RESPONSE = 0x0a;

    public static final int PREPARE_EXECUTE_REQUEST = 0x0c;

    public static final int PREPARE_EXECUTE_RESPONSE = 0x0c;

    public static final  int LOB_FETCH_DATA_REQUEST = 0x0d;
    public static final  int LOB_FETCH_DATA_RESPONSE = 0x0d;

    public static final  int LOB_SAVE_DATA_REQUEST = 0x0e;
    public static final  int LOB_SAVE_DATA_RESPONSE = 0x0e;

    /**
     * Shares 0x06 with FETCH_MORE_ROWS_REQUEST, so a lookup by code alone cannot tell the two
     * apart.
     */
    public static final int FETCH_CURSOR_ROWS_REQUEST = 0x06;

    public static final int FETCH_CURSOR_ROWS_RESPONSE = 0x06;

    /**
     * Like the connect codes, this sits far above the 1-127 range of the common types.
     */
    public static final int CLOSE_RESULT_REQUEST = 0x08091000;

    public static final int CLOSE_RESULT_RESPONSE = 0x08091001;

    public static final int HANDSHAKE_REQUEST = 0x13;

    public static final int HANDSHAKE_RESPONSE = 0x13;

    public static final int AUTH_INIT_REQUEST = 0x15;

    public static final int AUTH_INIT_RESPONSE = 0x15;

    public static final int XA_START_REQUEST = 0x16;

    public static final int XA_START_RESPONSE = 0x16;

    public static final int XA_END_REQUEST = 0x17;

    public static final int XA_END_RESPONSE = 0x17;

    public static final int XA_STATUS_REQUEST = 0x18;

    public static final int XA_STATUS_RESPONSE = 0x18;

    public static final int XA_PREPARE_REQUEST = 0x0F;

    public static final int XA_PREPARE_RESPONSE = 0x0F;

    public static final int XA_COMMIT_REQUEST = 0x10;

    public static final int XA_COMMIT_RESPONSE = 0x10;

    public static final int XA_ROLLBACK_REQUEST = 0x11;

    public static final int XA_ROLLBACK_RESPONSE = 0x11;

    /**
     * Private constructor; the class only holds constants and is never instantiated.
     */
    private MessageType() {

    }
}
