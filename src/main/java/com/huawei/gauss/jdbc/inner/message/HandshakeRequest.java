/*
 * Opens the login exchange by announcing the client flags to the server; on older handshake
 * versions it also sends the user name and a freshly generated challenge key. The constructor
 * records the capability bits and creates the challenge. The same key is later passed to
 * AuthInitRequest through getAuthInitRequest, so the server's reply can be checked against it.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.EncryptUtil;

import java.sql.SQLException;

/**
 * Handshake Request
 */
public class HandshakeRequest extends AbstractCommonRequest {
    private String userName;

    private byte[] clientKey;

    /**
     * clients announce its capability to server
     */
    public HandshakeRequest(int clientFlag, GaussConnection gaussConnection, DefaultCHandlerContext<?> context)
        throws SQLException {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 19;
        // Only bit 0x200 of the client flag is carried over into the stored capabilities and every
        // other bit is dropped; for example, clientFlag 0x201 gives 0x200.
        int serverCapabilities = 0x0000;
        if ((clientFlag & 0x200) != 0) {
            serverCapabilities |= 0x200;
        }
        this.userName = gaussConnection.getClientInfo("user");
        ioClient.setServerCapabilities(serverCapabilities);
        this.clientKey = EncryptUtil.generateChallenge();
    }

    @Override
    public void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        if (ioClient.getHandshakeVersion() >= PacketVersion.CS_VERSION_9.getValue()) { // send client flags only
            buffer.putInt(ioClient.getClientFlag());
        } else { // for compatibility
            // Older servers expect the user name, then the flags, then the challenge, in this
            // order.
            encodeString4Align(buffer, this.userName);
            buffer.putInt(ioClient.getClientFlag());
            encodeBytes4Align(buffer, this.clientKey);
        }
    }

    @Override
    public int getMessageType() {
        return 19;
    }

    public byte[] getClientKey() {
        // Returns a copy, so callers cannot change the challenge that is kept for the
        // authentication step.
        return this.clientKey.clone();
    }

    /**
     * get init authentication request
     * 
     * @return request of authentication
     * @throws SQLException If fail
     */
    public AbstractCommonRequest getAuthInitRequest() throws SQLException {
        return new AuthInitRequest(this.clientKey, gaussConnection, context);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HandshakeRequest [clientFlag=");
        builder.append(ioClient.getClientFlag());
        builder.append(", userName=");
        builder.append(this.userName);
        builder.append(']');
        return builder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "HandshakeRequest";
    }
}
