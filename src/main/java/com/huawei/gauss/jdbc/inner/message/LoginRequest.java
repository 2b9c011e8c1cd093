/*
 * Builds the login message sent after the handshake. It carries the user name, a SCRAM-style proof
 * built from the password and the server's scramble key, the local host, fixed client names, the
 * process id and the time-zone offset, then extra fields that depend on the negotiated call
 * version. The constructor takes the scramble key and iteration count from the HandshakeResponse.
 * encodeBody computes the proof and, as a side effect, stores the salted password that
 * getEncryptPasswd returns, so that getter works only after encoding.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.EncryptUtil;
import com.huawei.gauss.util.ProcessIDHelper;

import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.Date;
import java.util.TimeZone;

/**
 * LoginRequest
 */
public class LoginRequest extends AbstractCommonRequest {
    /**
     * Client kind code, sent only from CS_VERSION_6 onwards.
     */
    private static final short GS_CLIENT_KIND = 2;

    private final String userName;

    private final String passWord;

    private final String osHost;

    private final String osUser;

    private final String osProg;

    private final byte[] scrambleKey;

    /**
     * Set only by encryptScramSHA256 during encodeBody and null before that.
     */
    private byte[] saltedPwd;

    private final int iteration;

    private final int shdRwSplit;

    private final String tenant;

    /**
     * LoginRequest
     *
     * @param userName user name
     * @param passWord user password
     * @param ack handshake response
     * @param gaussConnection connection
     * @param context context
     * @param tenant tenant name
     */
    public LoginRequest(String userName, String passWord, HandshakeResponse ack, GaussConnection gaussConnection,
        DefaultCHandlerContext<?> context, String tenant) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 1;
        IOClient ioClient = gaussConnection.getIOClient();

        // The socket's local address as InetAddress.toString renders it, in the form hostname/ip.
        this.osHost = ((SocketChannel) ioClient.getChannel()).socket().getLocalAddress().toString();
        this.osUser = "os_User";

        this.osProg = "gsql-jdbc";

        this.userName = userName;
        this.passWord = passWord;
        this.scrambleKey = ack.getScrambleKey();
        this.iteration = ack.getIteration();
        this.shdRwSplit = gaussConnection.getShardRwFlag();
        this.tenant = tenant;
    }

    /**
     * get default timeZone offset
     *
     * @return default timeZone offset
     */
    public static int getDefaultTimeZoneOffSet() {
        // Returns minutes east of UTC for the JVM default zone, adding daylight saving when it is
        // in effect right now. For example, a raw offset of 3600000 ms plus 3600000 ms of DST
        // gives 7200000 ms, which is 120 minutes.
        TimeZone tz = TimeZone.getDefault();
        long offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            // these zones get a fixed one-hour shift instead of the reported DST savings
            if (tz.getID().equals("Africa/Casablanca") || tz.getID().equals("Africa/El_Aaiun")) {
                offset += 3600 * 1000;
            } else {
                offset += tz.getDSTSavings();
            }
        }

        return (int) (offset / (1000 * 60));
    }

    @Override
    public void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        encodeString4Align(buffer, this.userName);

        encodeString4Align(buffer, encryptScramSHA256(this.passWord, this.scrambleKey, this.iteration));
        encodeString4Align(buffer, this.osHost);
        encodeString4Align(buffer, this.osUser);

        // If the process id lookup throws, the error is handed to
        // ExceptionUtil.handleUnThrowException instead of propagating here and the id stays 0. A
        // found id of 4242 gives the program field [4242]gsql-jdbc.
        long proceeId = 0;
        try {
            ProcessIDHelper processIDHelper = new ProcessIDHelper();
            proceeId = processIDHelper.getProcessID();
        } catch (Throwable e) {
            ExceptionUtil.handleUnThrowException("get processId failed.", e);
        }

        String prog = "[" + proceeId + "]" + this.osProg;
        encodeString4Align(buffer, prog);
        buffer.putShort((short) 0); // osVersion
        buffer.putShort((short) 0); // osWordBit
        buffer.putShort((short) getDefaultTimeZoneOffSet()); // utc number of minutes
        buffer.putShort((short) 0); // reserved

        // Each later field group is appended only when the call version set during the handshake
        // reaches its threshold, so the body grows with the negotiated version.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_6.getValue()) {
            buffer.putShort(GS_CLIENT_KIND);
            buffer.putShort((short) 0); // for aglin
        }

        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_12.getValue()) {
            buffer.putShort((short) this.shdRwSplit);
            buffer.putShort((short) 0); // reserver
        }

        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_18.getValue()) {
            // Without a tenant, four zero bytes are written in place of the string.
            if (this.tenant == null) {
                buffer.putInt(0); // reserver
            } else {
                encodeString4Align(buffer, this.tenant);
            }
        }
    }

    public byte[] getEncryptPasswd() {
        return this.saltedPwd.clone();
    }

    public byte[] getScramKey() {
        return this.scrambleKey.clone();
    }

    private String encryptScramSHA256(String password, byte[] scrambleKey, int iteration) throws SQLException {
        // Splits the 80-byte scramble key into a 64-byte sign key and a 16-byte salt; any other
        // length is rejected.
        byte[] signKey = new byte[64];
        byte[] saltKey = new byte[16];
        if (scrambleKey.length != signKey.length + saltKey.length) {
            throw new SQLException("Invalid scramble data");
        }
        System.arraycopy(scrambleKey, 0, signKey, 0, signKey.length);
        System.arraycopy(scrambleKey, signKey.length, saltKey, 0, saltKey.length);

        // Derives the salted password with PBKDF2 using the server's salt and iteration count.
        // Then the client key is HMAC-SHA256 of that with a fixed label, the stored key is SHA-256
        // of the client key, and the signature is HMAC-SHA256 of the stored key over the sign key.
        this.saltedPwd = EncryptUtil.encryptPBKDF2(password, saltKey, iteration);
        byte[] clientKey = EncryptUtil.encryptHmacSHA256(this.saltedPwd,
            "Zenith_Client_Key".getBytes(this.ioClient.getCharset()));
        byte[] storedKey = EncryptUtil.generateSHA256(clientKey);
        byte[] signature = EncryptUtil.encryptHmacSHA256(storedKey, signKey);
        // The proof is the sign key followed by client key XOR signature, then Base64-encoded;
        // with 32-byte HMAC-SHA256 output that is 64 + 32 = 96 bytes before encoding.
        byte[] scramData = new byte[signKey.length + signature.length];
        System.arraycopy(signKey, 0, scramData, 0, signKey.length);
        for (int i = 0; i < signature.length; i++) {
            scramData[i + signKey.length] = (byte) ((clientKey[i] ^ signature[i]) & 0xff);
        }

        return BytesUtil.toString(EncryptUtil.encodeBase64(scramData), this.ioClient.getCharset());
    }

    @Override
    public int getMessageType() {
        return 1;
    }

    @Override
    public String toString() {
        // The password is masked and no key material is printed.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("LoginRequest [user=");
        strBuilder.append(this.userName);
        strBuilder.append(", passwd=");
        strBuilder.append("******");
        strBuilder.append(", osHost=");
        strBuilder.append(this.osHost);
        strBuilder.append(", osUser=");
        strBuilder.append(this.osUser);
        strBuilder.append(", osProg=");
        strBuilder.append(this.osProg);
        appendToString(strBuilder);
        strBuilder.append(']');
        return strBuilder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "LoginRequest";
    }
}
