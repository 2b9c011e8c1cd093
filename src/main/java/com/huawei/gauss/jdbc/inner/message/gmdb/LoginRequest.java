/*
 * Builds the login message body: the user name, a SCRAM-style SHA-256 client proof made from the
 * password and the server's scramble data, the local host address, fixed OS user and program
 * labels with the process id in front, and fixed-width flags that include the local time-zone
 * offset. The password salted by encryptScramSHA256 is kept in saltedPwd. LoginResponse later
 * reads it through getEncryptPasswd to check the server's signature, so encodeBody must run before
 * the response is verified. Trailing client-kind fields are added only when the call version is 6
 * or higher.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.EncryptUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.Date;
import java.util.TimeZone;

/**
 * login 报文： 包括用户名、密码、报文与正文的编码功能。
 */

public class LoginRequest extends AbstractCommonRequest {
    /**
     * Written as a short only when the call version is at least 6.
     */
    private static final short GS_CLIENT_KIND = 2;

    private final String userName;

    private final String passWord;

    private final String osHost;

    private final String osUser;

    private final String osProg;

    /**
     * Server-supplied scramble data; encryptScramSHA256 requires exactly 80 bytes, a 64-byte sign
     * key followed by a 16-byte salt.
     */
    private final byte[] scrambleKey;

    // 加盐后的密码
    private byte[] saltedPwd;

    /**
     * PBKDF2 iteration count, passed unchanged to EncryptUtil.encryptPBKDF2.
     */
    private final int iteration;

    public LoginRequest(String userName, String passWord, byte[] scrambleKey, int iteration,
        GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);

        IOClient ioClient = gaussConnection.getIOClient();
        SocketChannel socketChannel = (SocketChannel) ioClient.getChannel();
        // The host field is the local socket address as text, so the channel must already be a
        // connected SocketChannel when the request is built.
        this.osHost = socketChannel.socket().getLocalAddress().toString();

        this.osUser = "os_User";

        this.osProg = "gsql-jdbc";

        this.userName = userName;
        this.passWord = passWord;
        this.scrambleKey = scrambleKey;
        this.iteration = iteration;
    }

    /**
     * Returns the default zone's offset from UTC in minutes, adding DST savings when the current
     * instant is in daylight time; e.g. a raw offset of -18,000,000 ms plus 3,600,000 ms DST gives
     * -240, and a zone 8 hours ahead without DST gives 480.
     */
    public static int getDefaultTimeZoneOffSet() {
        TimeZone tz = TimeZone.getDefault();
        int rawTimeZoneOff = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            rawTimeZoneOff += tz.getDSTSavings();
        }
        return (rawTimeZoneOff / (1000 * 60));
    }

    @Override
    public void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeString4Align(buffer, userName);

        // 密码认证
        encodeString4Align(buffer, encryptScramSHA256(passWord, scrambleKey, iteration));

        encodeString4Align(buffer, osHost);
        encodeString4Align(buffer, osUser);

        // 附加JDBC连接的标识
        String sendProgName = "[" + getProcessID() + "]" + osProg;
        // For process id 12345 the program field becomes "[12345]gsql-jdbc"; a failed id lookup
        // gives "[0]gsql-jdbc".
        encodeString4Align(buffer, sendProgName);
        buffer.putShort((short) 0); // client_isWebClient

        buffer.putShort((short) 0); // reserved2

        // Minute offsets fit easily in a short, since real zone offsets stay within about ±840
        // minutes.
        buffer.putShort((short) getDefaultTimeZoneOffSet());  // time zone

        buffer.putShort((short) 0); // online_type
        
        // 只有在version>=6的时候我们将消息长度加长
        if ( ioClient.getCallVersion() >= 6) {
            // 标识JDBC客户端
            buffer.putShort(GS_CLIENT_KIND);
            buffer.putShort((short) 0);// RESERVED3
        }
    }

    /**
     * Returns a copy so callers cannot change the stored salted password; saltedPwd is set only
     * once encodeBody has run encryptScramSHA256, and before that the clone call throws
     * NullPointerException.
     */
    public byte[] getEncryptPasswd() {
        return saltedPwd.clone();
    }

    public byte[] getScramKey() {
        return scrambleKey.clone();
    }

    /**
     * Splits the 80-byte scramble data into sign key and salt and derives saltedPwd by PBKDF2. It
     * then computes clientKey = HMAC(saltedPwd, client label), storedKey = SHA-256(clientKey) and
     * signature = HMAC(storedKey, signKey). The result is Base64 of signKey followed by clientKey
     * XOR signature, as text in the connection charset. Storing saltedPwd here is a side effect
     * that the response check depends on.
     */
    private String encryptScramSHA256(String password, byte[] scrambleKey, int iteration) throws SQLException {
        // 解析auth sha256Secret
        byte[] signKey = new byte[64];
        byte[] saltKey = new byte[16];
        if (scrambleKey.length != signKey.length + saltKey.length) {
            throw new SQLException("Invalid scramble data");
        }
        System.arraycopy(scrambleKey, 0, signKey, 0, signKey.length);
        System.arraycopy(scrambleKey, signKey.length, saltKey, 0, saltKey.length);

        // 在原密码增加盐值，使用HMAC算法
        // encrypt passwd
        saltedPwd = EncryptUtil.encryptPBKDF2(password, saltKey, iteration);
        // genate client key
        byte[] clientKey = EncryptUtil.encryptHmacSHA256(saltedPwd, "Zenith_Client_Key".getBytes(
            ioClient.getCharset()));
        byte[] storedKey = EncryptUtil.generateSHA256(clientKey);

        byte[] signature = EncryptUtil.encryptHmacSHA256(storedKey, signKey);
        byte[] scramData = new byte[signKey.length + signature.length];
        System.arraycopy(signKey, 0, scramData, 0, signKey.length);
        // Each proof byte is clientKey[i] XOR signature[i], so clientKey must be at least as long
        // as signature.
        for (int i = 0; i < signature.length; i++) {
            scramData[i + signKey.length] = (byte) ((clientKey[i] ^ signature[i]) & 0xff);
        }
        return BytesUtil.toString(EncryptUtil.encodeBase64(scramData), ioClient.getCharset());
    }

    @Override
    public int getMessageType() {
        return MessageType.LOGIN_REQUEST;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LoginRequest [userName=");
        builder.append(this.userName);
        builder.append(", passWord=");
        // The password is masked, so this text never contains it.
        builder.append("******");
        builder.append(", osHost=");
        builder.append(this.osHost);
        builder.append(", osUser=");
        builder.append(this.osUser);
        builder.append(", osProg=");
        builder.append(this.osProg);

        appendToString(builder);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "LoginRequest";
    }

    /**
     * Takes the part before '@' of the runtime MXBean name, which on common JVMs is the pid; e.g.
     * "4242@host" gives 4242. Any lookup or parse failure is reported through ExceptionUtil and 0
     * is returned.
     */
    private long getProcessID() {
        // 获取进程号
        long processId = 0L;
        try {
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            processId = Long.parseLong(runtimeMXBean.getName().split("@")[0]);
        } catch (Exception e) {
            ExceptionUtil.handleUnThrowException("get processId failed.", e);
        }
        return processId;
    }
}
