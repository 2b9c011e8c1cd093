/*
 * Decodes the server's login reply and checks that the server knows the password. It reads the
 * session id, sequence number, locator size and charset code into the shared I/O client in wire
 * order. It then checks the server's SCRAM-SHA-256 signature against one computed from the
 * originating LoginRequest's key material. Only after that does it read the fields that depend on
 * the protocol version. The charset has to be stored before verification, because
 * verifyScramSHA256Signature encodes its key label with the client's charset.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.EncryptUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

public class LoginResponse extends AbstractCommonResponse {
    /**
     * Source of the SCRAM key and encrypted password that the reply's signature is checked
     * against.
     */
    private final LoginRequest request;

    public LoginResponse(LoginRequest request, GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = MessageType.LOGIN_RESPONSE;
        this.request = request;
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGIN_RESPONSE;
    }

    @Override
    void decodeBodyMsg(ByteBuffer message, GaussInfo gaussInfo) throws SQLException {
        // int session_id
        ioClient.setSessionId(message.getInt());

        // int session_seq_no
        ioClient.setSessionSeqNo(message.getInt());

        // int len;
        ioClient.setLocatorSize(message.getInt());
        // DbCharset
        int charset = message.getInt();
        // Charset code 0 selects UTF-8 and 1 selects GBK. Any other code aborts the login before
        // the signature is read.
        if (charset == 0) {
            ioClient.setCharset(BytesUtil.UTF8_CHERSET);
        } else if (charset == 1) {
            ioClient.setCharset(BytesUtil.GBK_CHERSET);
        } else {
            throw new JDBCException("Gauss server charset is not utf8 or gbk.");
        }

        // ServerSignature
        byte[] serverSignature = decodeBytes4Align(message);

        // verify server scram sha256 signature
        if (!verifyScramSHA256Signature(serverSignature)) {
            throw new JDBCException("Verify server signature failed");
        }

        // Trailing fields exist only for newer call versions. For example, call version 12 reads
        // the max packet size but not the db role, and version 9 reads neither.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_10.getValue()) {
            // int max_var_len;
            ioClient.setMaxAllowedPacket(message.getInt());
        }

        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_15.getValue()) {
            // int dbrole
            ioClient.setDbRole(message.getInt());
        }
    }

    /**
     * Computes the expected signature as HMAC-SHA256(serverKey, first 64 bytes of the request's
     * scram key), where serverKey is HMAC-SHA256(encrypted password, label bytes in the session
     * charset). System.arraycopy throws IndexOutOfBoundsException if the scram key is shorter than
     * 64 bytes. Arrays.equals returns false when the lengths differ or only one side is null.
     */
    private boolean verifyScramSHA256Signature(byte[] serverSignature) throws SQLException {
        byte[] signKey = new byte[64];
        System.arraycopy(request.getScramKey(), 0, signKey, 0, signKey.length);

        byte[] serverKey = EncryptUtil
                .encryptHmacSHA256(request.getEncryptPasswd(),
                        "Zenith_Server_Key".getBytes(this.ioClient.getCharset()));
        byte[] expectedSignature = EncryptUtil.encryptHmacSHA256(serverKey, signKey);

        return Arrays.equals(expectedSignature, serverSignature);
    }

    @Override
    public String getMessageTypeName() {
        return "LoginResponse";
    }
}
