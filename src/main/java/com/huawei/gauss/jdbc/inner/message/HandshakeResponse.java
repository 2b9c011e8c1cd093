/*
 * Decodes the server's handshake reply. At handshake version CS_VERSION_9 or later, a reply with
 * command 19 carries nothing more. Otherwise the decoder reads the server capabilities, version,
 * scramble key and iteration count, and checks the scramble key against the client challenge. It
 * then sets the negotiated call version and the auth flag on the I/O client. LoginRequest later
 * reads the scramble key and iteration count from here.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.EncryptUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * Handshake Response
 */
public class HandshakeResponse extends AbstractCommonResponse {
    private byte[] clientKey;

    private byte[] scrambleKey;

    private int iteration;

    private int msgType; // the response message type

    /**
     * response of handshake
     *
     */
    public HandshakeResponse(byte[] clientKey, GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.clientKey = clientKey;
        this.fixHeader.cmdType = 19;
        this.msgType = 19;
    }

    @Override
    public int getMessageType() {
        return this.msgType;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        // Takes the command code that actually arrived, so getMessageType reports that code
        // instead of 19 if the server answered with a different message.
        this.msgType = this.fixHeader.cmdType;
        if (this.msgType == 19
            && ioClient.getHandshakeVersion() >= PacketVersion.CS_VERSION_9.getValue()) {
            return; // a handshake reply carries no further data from this version on
        }
        ioClient.setServerCapabilities(buffer.getInt());
        int serverVersion = buffer.getInt();
        this.scrambleKey = decodeBytes4Align(buffer);
        // for compatibility
        this.iteration = (buffer.hasRemaining()) ? buffer.getInt() : 10000;
        // A failed check throws before the call version or auth flag is set, so a rejected
        // handshake leaves the client unauthenticated.
        if (!EncryptUtil.verifyChallenge(this.scrambleKey, this.clientKey)) {
            throw new JDBCException("Verify client challenge key failed");
        }
        // The call version is the lower of the server's version and the client's own; for example,
        // server 20 against client 15 gives 15.
        int callVersion = (serverVersion > FixHeader.CURRENT_VERSION) ? FixHeader.CURRENT_VERSION : serverVersion;
        ioClient.setCallVersion(callVersion);
        ioClient.setAuth(true);
    }

    /**
     * get scrambleKey
     * 
     * @return byte array
     */
    public byte[] getScrambleKey() {
        return this.scrambleKey.clone();
    }

    /**
     * get iteration
     * 
     * @return iteration count
     */
    public int getIteration() {
        return iteration;
    }

    @Override
    public String getMessageTypeName() {
        return "HandshakeResponse";
    }
}
