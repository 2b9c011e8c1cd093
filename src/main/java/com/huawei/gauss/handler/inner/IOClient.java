/*
 * Declares the per-connection I/O object the driver talks through: opening and closing the socket,
 * optional SSL negotiation, raw buffer reads and writes, and the session state kept for the
 * connection, such as byte order, charset, session id, serial numbers, packet limit, versions,
 * time zones and SSL settings. In IOClientImpl, connect must run before read or write.
 * negotiateSSLConnection moves later traffic onto SSL streams, and after close, isClosed reports
 * true.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.jdbc.inner.UrlAddress;
import com.huawei.gauss.jdbc.inner.message.DynamicByteBuffer;
import com.huawei.gauss.om.ConfigManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * 
 * Class description:IO客户端
 */
public interface IOClient {
    void close() throws IOException;

    /**
     * In IOClientImpl the properties supply the timeouts and SSL options before the socket
     * connects.
     */
    void connect(Properties props) throws Exception;

    /**
     * In IOClientImpl this is null until connect succeeds.
     */
    ByteChannel getChannel();

    boolean isClosed();

    /**
     * 
     * Description: 写数据
     * @param byteBuffer 发送缓冲区
     * @param sendMsgLen 发送消息长度
     * @throws SQLException SQL异常
     */
    void write(DynamicByteBuffer byteBuffer, int sendMsgLen) throws SQLException;

    /**
     * 
     * Description: 写数据
     * @param buffer 缓冲区
     * @throws SQLException SQL异常
     */
    void write(ByteBuffer buffer) throws SQLException;

    /**
     * 
     * Description: 读取数据
     * @param byteBuffer 缓冲区
     * @throws SQLException SQL异常
     */
    void read(ByteBuffer byteBuffer) throws SQLException;

    /**
     * Advances and returns the request serial number; currentSerialNumber reads it without
     * advancing.
     */
    int nextSerialNumber();

    int currentSerialNumber();

    ByteOrder getByteOrder();

    void setByteOrder(ByteOrder order);

    /**
     * Encodes the byte order as one byte, 1 for big-endian and 0 otherwise in IOClientImpl.
     */
    byte getByteOrderEndian();

    boolean isBigEndian();

    String getZenithUrl();

    UrlAddress getUrlAddress();

    /**
     * IOClientImpl starts with -1 until this is called and attaches the id to each connection
     * exception it builds.
     */
    void setSessionId(int sessionId);

    int getSessionId();

    void setSessionSeqNo(int sessionSeqNo);
    
    public int getSessionSeqNo();

    ConfigManager getConfigManager();

    void setLocatorSize(int locatorSize);

    int getLocatorSize();

    void setCharset(Charset charast);

    Charset getCharset();

    void setMaxAllowedPacket(int maxAllowedPacket);
    
    int getDbRole();
    
    void setDbRole(int dbRole);

    int getMaxAllowedPacket();

    void setClientFlag(int flag);

    int getClientFlag();

    void setServerCapabilities(int serverCapabilities);

    int getServerCapabilities();

    void setUseSSL(boolean isUseSSL);

    boolean getUseSSL();

    void setRequireSSL(boolean isRequireSslForClient);

    boolean getRequireSSL();

    boolean isVerifyServerCert();

    /**
     * Upgrades the connected socket only when getUseSSL is true, so it has to follow connect.
     */
    void negotiateSSLConnection() throws Exception;

    void setCallVersion(int version);

    int getCallVersion();

    void setHandshakeVersion(int handshakeVersion);

    int getHandshakeVersion();

    void setEnabledSSLCipherSuites(String ciphers);

    String getEnabledSSLCipherSuites();

    void setServerDBTimezone(int tzValue);

    int getServerDBTimezone();

    void setClientSessionTZ(int tzValue);

    /**
     * IOClientImpl falls back to the JVM default zone's raw offset when no value was set.
     */
    int getClientSessionTZ();

    TimeZone getDefaultJVMTimeZone();

    Calendar getDefaultJVMCalendar();

    public String getLocalUsr();
    
    public void setLocalUsr(String localUsr);
    
    public SocketChannel getSocketChannel();

    boolean isAuth();
    
    void setAuth(boolean isAuth);

}
