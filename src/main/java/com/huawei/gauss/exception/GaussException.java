/*
 * An SQLException subtype whose getMessage renders one bracketed diagnostic line. The line holds a
 * zero-padded GS- code, the SQLState, the raw reason, and the session id and server IP once their
 * setters have run. It also holds the client IP and is followed by the message of every cause down
 * the chain. sessionId and serverIp are mutable and set after construction, so the text depends on
 * when getMessage is called.
 */
package com.huawei.gauss.exception;

import com.huawei.gauss.util.Constant;
import com.huawei.gauss.util.IOUtils;

import java.sql.SQLException;
import java.text.DecimalFormat;

/**
 * gauss异常类。
 */
public class GaussException extends SQLException {
    /**
     * -1 marks an unset session; getMessage prints the id only when it is greater than this, so 0
     * is printed but negatives are not.
     */
    private static final int INVALID_SESSION_ID = -1;
    private static final long serialVersionUID = 477816283856688396L;

    private int sessionId = INVALID_SESSION_ID;
    private String serverIp;

    public GaussException(String reason) {
        super(reason);
    }

    public GaussException(String reason, String sql, int vendorCode) {
        super(reason, sql, vendorCode);
    }

    public GaussException(String reason, String sql, int vendorCode, Throwable cause) {
        super(reason, sql, vendorCode, cause);
    }

    public GaussException(String reason, Throwable cause) {
        super(reason, cause);
    }

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder("[errorCode=");
        int errCode = getErrorCode();
        if (errCode == 0) {
            errCode = 500; // MULTIDB_ERROR_UNKNOWN
        }
        // Example: code 42 gives GS-00042, and code 0 gives GS-00500; longer codes print in full,
        // so 123456 gives GS-123456.
        builder.append("GS-").append(new DecimalFormat("00000").format(errCode));
        if (getSQLState() != null) {
            builder.append(", SQLState='").append(getSQLState()).append('\'');
        }
        builder.append(", reason='");
        // super.getMessage() yields the plain reason; calling this.getMessage here would recurse.
        builder.append(super.getMessage()).append('\'');
        if (sessionId > INVALID_SESSION_ID) {
            builder.append(", sessionId=").append(sessionId);
        }
        builder.append(getIpInfo());
        builder.append(']').append(Constant.LINE_SEPARATE);
        // Each cause contributes its own getMessage text after " <-- ", so a nested GaussException
        // adds its full formatted line.
        for (Throwable currentCause = getCause(); currentCause != null; currentCause = currentCause.getCause()) {
            builder.append(" <-- ");
            builder.append(currentCause.getMessage());
        }
        return builder.toString();
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setZenithServerIp(String serverIpIn) {
        this.serverIp = serverIpIn;
    }

    /**
     * 得到客户端和服务器端ip。
     *
     * @return String
     */
    protected String getIpInfo() {
        StringBuilder builder = new StringBuilder();
        if (serverIp != null) {
            builder.append(", serverIP=").append(serverIp);
        }
        // Ends with a period that getMessage follows directly with the closing bracket; the client
        // IP is fetched anew on every call.
        builder.append(", clientIP=").append(IOUtils.getLocalIp()).append('.');
        return builder.toString();
    }
}
