/*
 * Groups the driver's numeric vendor error codes and five-character SQLState strings as interface
 * constants, which are implicitly public static final, plus one classification helper.
 * ExceptionUtil and GaussException write several of these values as literals (S1009, 0A000, 500,
 * 512, 513, 514) instead of referring to the names. Changing a constant here therefore does not
 * change what those classes produce. SQLState.isConnError maps a state string to whether it counts
 * as a connection failure.
 */
package com.huawei.gauss.exception;

/**
 * 错误码
 */
public interface SQLErrorCode {
    /**
     * Defines the ZenithErrorCode.
     */
    interface ZenithErrorCode {
        /**
         * These ints become the vendorCode of the exceptions; GaussException prints them as GS-
         * plus five digits, so 303 shows as GS-00303.
         */
        int MULTIDB_ERROR_CONNECTION_STEMENT_FAILED = 303;
        int MULTIDB_ERROR_SOCKET_CONNECT_FAILED = 304;
        int MULTIDB_ERROR_SOCKET_TIMEOUT = 305;
        /**
         * GaussException.getMessage substitutes this value when an exception's code is 0.
         */
        int MULTIDB_ERROR_UNKNOWN = 500;
        int MULTIDB_ERROR_STMT_STATUS_ILLEGAL = 501;
        int MULTIDB_ERROR_INVALID_URL = 503;
        int MULTIDB_ERROR_BIND_PARAMETER_FAILED = 504;
        int MULTIDB_ERROR_MISS_BINDING = 506;
        int MULTIDB_ERROR_TOO_MANY_BINDS = 507;
        int MULTIDB_ERROR_PACKET_SIZE_TOO_LARGE = 510;
        int MULTIDB_ERROR_MSG_PARAMETER_ILLEGAL = 512;
        int MULTIDB_ERROR_UNSUPPORTED_METHOD = 513;
        int MULTIDB_ERROR_CONN_CLOSED = 514;
        int MULTIDB_ERROR_STATEMENT_CLOSED = 515;
        int MULTIDB_ERROR_COLUMN_NOT_EXIST = 618;
        int MULTIDB_ERROR_RESULT_GET_VALUE_FAILED = 635;
        int MULTIDB_ERROR_BLOB = 666;
        /**
         * The codes are not kept in numeric order, and nothing here enforces unique values, so
         * check existing numbers before adding one.
         */
        int MULTIDB_ERROR_SSL_ERROR = 333;
        int MULTIDB_ERROR_SESSION_KILLED = 719;
    }

    /**
     * Defines the SQL State
     */
    interface SQLState {
        /**
         * isConnError matches these by exact, case-sensitive string equality, so a lowercase or
         * padded state never matches.
         */
        String SQLSTATE_WARNING = "01000";
        String SQLSTATE_DISCONNECT_ERROR = "01002";
        String SQLSTATE_DATE_TRUNCATED = "01004";
        String SQLSTATE_PRIVILEGE_NOT_REVOKED = "01006";
        String SQLSTATE_NO_DATA = "02000";
        String SQLSTATE_WRONG_NO_OF_PARAMETERS = "07001";
        String SQLSTATE_UNABLE_TO_CONNECT_TO_DATASOURCE = "08001";
        String SQLSTATE_CONNECTION_IN_USE = "08002";
        String SQLSTATE_CONN_NOT_OPEN = "08003";
        String SQLSTATE_CONNECTION_REJECTED = "08004";
        String SQLSTATE_CONNECTION_FAILURE = "08006";
        String SQLSTATE_TRANSACTION_RESOLUTION_UNKNOWN = "08007";
        /**
         * 08S01 is not among the states isConnError accepts, so a communication-link failure
         * yields false there.
         */
        String SQLSTATE_COMMUNICATION_LINK_FAILURE = "08S01";
        String SQLSTATE_FEATURE_NOT_SUPPORTED = "0A000";
        String SQLSTATE_CARDINALITY_VIOLATION = "21000";
        String SQLSTATE_INSERT_VALUE_LIST_NO_MATCH_COL_LIST = "21S01";
        String SQLSTATE_STRING_DATA_RIGHT_TRUNCATION = "22001";
        String SQLSTATE_NUMERIC_VALUE_OUT_OF_RANGE = "22003";
        String SQLSTATE_INVALID_DATETIME_FORMAT = "22007";
        String SQLSTATE_DATETIME_FIELD_OVERFLOW = "22008";
        String SQLSTATE_DIVISION_BY_ZERO = "22012";
        String SQLSTATE_INVALID_CHARACTER_VALUE_FOR_CAST = "22018";
        String SQLSTATE_INTEGRITY_CONSTRAINT_VIOLATION = "23000";
        String SQLSTATE_INVALID_CURSOR_STATE = "24000";
        String SQLSTATE_INVALID_TRANSACTION_STATE = "25000";
        String SQLSTATE_INVALID_AUTH_SPEC = "28000";
        String SQLSTATE_INVALID_TRANSACTION_TERMINATION = "2D000";
        String SQLSTATE_INVALID_CONDITION_NUMBER = "35000";
        String SQLSTATE_INVALID_CATALOG_NAME = "3D000";
        String SQLSTATE_ROLLBACK_SERIALIZATION_FAILURE = "40001";
        String SQLSTATE_SYNTAX_ERROR = "42000";
        String SQLSTATE_ER_TABLE_EXISTS_ERROR = "42S01";
        String SQLSTATE_BASE_TABLE_OR_VIEW_NOT_FOUND = "42S02";
        String SQLSTATE_ER_NO_SUCH_INDEX = "42S12";
        String SQLSTATE_ER_DUP_FIELDNAME = "42S21";
        String SQLSTATE_ER_BAD_FIELD_ERROR = "42S22";
        String SQLSTATE_OBJECT_NOT_IN_STATE = "55000";
        String SQLSTATE_UNDEFINED_OBJECT = "42704";
        String SQLSTATE_INVALID_CONNECTION_ATTRIBUTE = "01S00";
        String SQLSTATE_ERROR_IN_ROW = "01S01";
        String SQLSTATE_NO_ROWS_UPDATED_OR_DELETED = "01S03";
        String SQLSTATE_MORE_THAN_ONE_ROW_UPDATED_OR_DELETED = "01S04";
        String SQLSTATE_RESIGNAL_WHEN_HANDLER_NOT_ACTIVE = "0K000";
        String SQLSTATE_STACKED_DIAGNOSTICS_ACCESSED_WITHOUT_ACTIVE_HANDLER = "0Z002";
        String SQLSTATE_CASE_NOT_FOUND_FOR_CASE_STATEMENT = "20000";
        String SQLSTATE_NULL_VALUE_NOT_ALLOWED = "22004";
        String SQLSTATE_INVALID_LOGARITHM_ARGUMENT = "2201E";
        String SQLSTATE_ACTIVE_SQL_TRANSACTION = "25001";
        String SQLSTATE_READ_ONLY_SQL_TRANSACTION = "25006";
        String SQLSTATE_SRE_PROHIBITED_SQLSTATEMENT_ATTEMPTED = "2F003";
        String SQLSTATE_SRE_FUNCTION_EXECUTED_NO_RETURN_STATEMENT = "2F005";
        String SQLSTATE_DEADLOCK = "41000";
        String SQLSTATE_ER_QUERY_INTERRUPTED = "70100";
        String SQLSTATE_BASE_TABLE_OR_VIEW_ALREADY_EXISTS = "S0001";
        String SQLSTATE_BASE_TABLE_NOT_FOUND = "S0002";
        String SQLSTATE_INDEX_ALREADY_EXISTS = "S0011";
        String SQLSTATE_INDEX_NOT_FOUND = "S0012";
        String SQLSTATE_COLUMN_ALREADY_EXISTS = "S0021";
        String SQLSTATE_COLUMN_NOT_FOUND = "S0022";
        String SQLSTATE_NO_DEFAULT_FOR_COLUMN = "S0023";
        String SQLSTATE_GENERAL_ERROR = "S1000";
        String SQLSTATE_MEMORY_ALLOCATION_FAILURE = "S1001";
        String SQLSTATE_INVALID_COLUMN_NUMBER = "S1002";
        /**
         * This is in isConnError's list, so the S1009 state used by ExceptionUtil's
         * illegal-argument, null-object and closed-connection helpers yields true.
         */
        String SQLSTATE_ILLEGAL_ARGUMENT = "S1009";
        String SQLSTATE_DRIVER_NOT_CAPABLE = "S1C00";
        String SQLSTATE_TIMEOUT_EXPIRED = "S1T00";
        String SQLSTATE_CLI_SPECIFIC_CONDITION = "HY000";
        String SQLSTATE_MEMORY_ALLOCATION_ERROR = "HY001";
        String SQLSTATE_XA_RBROLLBACK = "XA100";
        String SQLSTATE_XA_RBDEADLOCK = "XA102";
        String SQLSTATE_XA_RBTIMEOUT = "XA106";
        String SQLSTATE_XA_RMERR = "XAE03";
        String SQLSTATE_XAER_NOTA = "XAE04";
        String SQLSTATE_XAER_INVAL = "XAE05";
        String SQLSTATE_XAER_RMFAIL = "XAE07";
        String SQLSTATE_XAER_DUPID = "XAE08";
        String SQLSTATE_XAER_OUTSIDE = "XAE09";

        /**
         * Interface static methods are implicitly public. A String switch compares with equals,
         * and a null argument throws NullPointerException instead of returning false. Example:
         * "08003" reaches the grouped labels and returns true, while "08002" (connection in use)
         * and "08S01" fall to default and return false.
         */
        static boolean isConnError(String sqlError) {
            boolean isConnError = false;
            switch (sqlError) {
                case SQLSTATE_UNABLE_TO_CONNECT_TO_DATASOURCE:
                case SQLSTATE_CONN_NOT_OPEN:
                case SQLSTATE_CONNECTION_REJECTED:
                case SQLSTATE_CONNECTION_FAILURE:
                case SQLSTATE_TRANSACTION_RESOLUTION_UNKNOWN:
                case SQLSTATE_ILLEGAL_ARGUMENT:
                    // Six states fall through to this single assignment; a new connection state
                    // needs only another case label above it.
                    isConnError = true;
                    break;
                default:
                    break;
            }
            return isConnError;
        }
    }
}
