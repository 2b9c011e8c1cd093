/*
 * Decodes the login reply. Session id, sequence number and locator size are stored in the shared
 * IOClient, and the server's charset code is mapped to UTF-8 or GBK. The server signature is then
 * checked against one recomputed from the request's salted password, and a mismatch aborts the
 * login. Fields must be read in exactly this order, and the maximum packet size is read only for
 * call version 10 or higher.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.EncryptUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * login 返回报文： 包括报文解码功能。
 */

public class LoginResponse extends AbstractCommonResponse {
    private final LoginRequest request;

    public LoginResponse(LoginRequest loginRequest, GaussConnection gaussConnection,
        DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.request = loginRequest;
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGIN_RESPONSE;
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        ioClient.setSessionId(buffer.getInt());
        ioClient.setSessionSeqNo(buffer.getInt());
        ioClient.setLocatorSize(buffer.getInt());

        // GS端返回的为charSet码字表定义，需要匹配成字符集
        int encoding = buffer.getInt();
        // The charset must be set before the signature check, because the server key label is
        // encoded with ioClient.getCharset(); any code other than 0 or 1 aborts the login.
        if (encoding == 0) {
            ioClient.setCharset(BytesUtil.UTF8_CHERSET);
        } else if (encoding == 1) {
            ioClient.setCharset(BytesUtil.GBK_CHERSET);
        } else {
            throw new JDBCException("Gauss server charset is not utf8 or gbk.");
        }

        // 验证服务端的签名
        byte[] serverSignature = decodeBytes4Align(buffer);
        if (!verifyScramSHA256Signature(serverSignature)) {
            throw new JDBCException("Verify server signature failed");
        }
        
        //只有在version>=10的时候我们将消息长度加长
        if ( ioClient.getCallVersion() >= 10) {
            ioClient.setMaxAllowedPacket(buffer.getInt());
        }
    }

    /**
     * Recomputes serverKey = HMAC(saltedPwd, server label) and expected = HMAC(serverKey, first 64
     * bytes of the scramble data), then compares the byte arrays. The LoginRequest must already
     * have been encoded so that its salted password exists.
     */
    private boolean verifyScramSHA256Signature(byte[] serverSignature) throws SQLException {
        // 解析auth sha256Secret
        byte[] signKey = new byte[64];
        System.arraycopy(request.getScramKey(), 0, signKey, 0, signKey.length); // 获取sha256Secret中的signKey

        // 验证服务端签名
        byte[] serverKey = EncryptUtil.encryptHmacSHA256(request.getEncryptPasswd(),
            "Zenith_Server_Key".getBytes(ioClient.getCharset()));
        byte[] expectedSignature = EncryptUtil.encryptHmacSHA256(serverKey, signKey);

        return Arrays.equals(expectedSignature, serverSignature);
    }

    @Override
    public String getMessageTypeName() {
        return "LoginResponse";
    }
}
