/*
 * Builds the first authentication request, command 21, carrying the user name, the client key and,
 * for newer handshakes, the tenant. The constructor reads user and tenant from the connection's
 * client info. encodeBody writes them as 4-aligned fields after the fixed header laid out by the
 * base class's encode.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * The type Auth init request.
 */
class AuthInitRequest extends AbstractCommonRequest {
    private String userName;

    private byte[] clientKey;

    private String tenant;

    /**
     * Instantiates a new Auth init request.
     *
     * @param clientKey the client key
     * @param gaussConnection the gauss connection
     * @param context the context
     * @throws SQLException the sql exception
     */
    public AuthInitRequest(final byte[] clientKey, GaussConnection gaussConnection,
        DefaultCHandlerContext<?> context) throws SQLException {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 21;
        this.userName = gaussConnection.getClientInfo("user");
        this.clientKey = clientKey;

        tenant = gaussConnection.getClientInfo("tenantName");
    }

    @Override
    public void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeString4Align(buffer, userName);
        encodeBytes4Align(buffer, clientKey);
        // The tenant field is sent only when the negotiated handshake version is at least
        // CS_VERSION_18. A null tenant is written as a bare zero length, the same bytes
        // encodeString4Align produces for an empty string.
        if (ioClient.getHandshakeVersion() >= PacketVersion.CS_VERSION_18.getValue()) {
            if (tenant == null) {
                // no tenant: zero length
                buffer.putInt(0);
            } else {
                encodeString4Align(buffer, tenant);
            }
        }
    }

    @Override
    public int getMessageType() {
        return 21;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AuthInitRequest [userName=");
        builder.append(userName);
        builder.append(']');
        return builder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "AuthInitRequest";
    }
}
