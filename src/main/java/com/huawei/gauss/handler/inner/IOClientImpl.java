/*
 * Owns one connection's socket and the session state that login code stores on it. connect reads
 * timeouts and SSL options from the properties, creates the socket through GaussSocketFactory,
 * connects it in blocking mode and wraps its input stream as a channel; negotiateSSLConnection may
 * then move traffic onto the SSL streams. Reads and writes choose the plain channel or the SSL
 * streams by whether sslSocket is set, and each I/O failure closes the client and becomes a
 * JDBCException carrying the server URL and session id. The other members hold negotiated values
 * for the message code to read.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.inner.UrlAddress;
import com.huawei.gauss.jdbc.inner.message.AbstractMessage;
import com.huawei.gauss.jdbc.inner.message.DynamicByteBuffer;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.om.OMConstants;
import com.huawei.gauss.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocket;

public class IOClientImpl implements IOClient, OMConstants {

    /**
     * Length of btBuffer, set by each constructor to the configured buffer segment size times
     * four, e.g. 8192 for a segment size of 2048; being static, the latest client's value is the
     * one held.
     */
    private static int maxOnceRwLen = 0;
    
    private ConfigManager configManager;

    private SocketAddress remoteAddress;

    private UrlAddress urlAddress;

    private SocketChannel socketChannel;
    
    /**
     * connect never sets the SSL fields; a non-null sslSocket switches read and write to sslInput
     * and sslOutput.
     */
    SSLSocket sslSocket; 
    /**
     * Created in connect; its channel serves plain writes and close, and its input stream backs
     * soInput.
     */
    Socket socket;
    InputStream sslInput;
    BufferedOutputStream sslOutput;
    /**
     * Channel view of the socket's input stream, used for plain reads instead of socketChannel.
     */
    private ReadableByteChannel soInput;
    
    // 线程锁
    private final ReentrantLock ioLock = new ReentrantLock();

    // 会话序列号
    private int sessionSeqNo;

    /**
     * nextSerialNumber increments before returning, so the first number handed out is 1.
     */
    private int serialNumber;

    /**
     * -1 until setSessionId is called.
     */
    private int sessionId = -1;

    // 大字节序or小字节序
    private boolean isBigEndian;

    /**
     * Defaults to little-endian; setByteOrder keeps isBigEndian in step with it.
     */
    private ByteOrder order = ByteOrder.LITTLE_ENDIAN;

    // 登录超时时间
    private int loginTimeout = 0;

    // 读取超时时间
    private int socketTimeout = 0;

    private int locatorSize = 0;

    /**
     * UTF-8 until setCharset replaces it.
     */
    private Charset charset = Charset.forName("UTF-8");

    // 最大数据包大小
    private int maxAllowedPacket = 0;

    private int dbRole = 0;

    // 客户端标识
    private int clientFlag;

    // 服务端能力
    private int serverCapabilities;

    // 是否使用SSL
    private boolean isUseSSL;

    /**
     * From the requireSSL property, default false.
     */
    private boolean isRequireSSL;

    /**
     * From the verifyServerCertificate property, default true.
     */
    private boolean isVerifyServerCert;

    /**
     * From the isUseEnvForSsl property, default true.
     */
    private boolean isUseEnvForSSL;

    /**
     * Starts at the current fixed-header version until setCallVersion overrides it.
     */
    private int callVersion = AbstractMessage.FixHeader.CURRENT_VERSION;

    private int handshakeVersion;

    private String sslCiphers;

    private int severDBTimezone = 0;

    /**
     * Null means unset; getClientSessionTZ then fills it from the JVM default zone.
     */
    private Integer clientSessionTimezone = null;

    /**
     * Filled on first use and cached, so later changes to the JVM default zone are not seen.
     */
    private TimeZone defaultJVMTimeZone =  null;
    
    private Calendar defaultJVMCalendar = null;
    
    private String localUsr = "";
    
    /**
     * Scratch array for SSL traffic when a ByteBuffer has no backing array; read and write share
     * it.
     */
    private byte[] btBuffer = null;
    
    /**
     * Set by close and never cleared, so isClosed stays true afterwards.
     */
    private boolean isSocketClosed = false;
    
    /**
     * Null until connect stores the properties it was given.
     */
    private Properties properties;
    
    private boolean isAuth=false;
    
    @Override
    public boolean isAuth() {
    	return isAuth;
    }

    @Override
    public void setAuth(boolean isAuth) {
    	this.isAuth=isAuth;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isUseEnvForSSL() {
        return isUseEnvForSSL;
    }
    
    public String getLocalUsr() {
        return localUsr;
    }

    public void setLocalUsr(String localUsr) {
        this.localUsr = localUsr;
    }

    /**
     * Resolves the remote address at construction from the URL's host and port, so a non-numeric
     * port fails here with NumberFormatException before any socket exists.
     */
    protected IOClientImpl(ConfigManager configManager, UrlAddress urlAddress) {
        this.urlAddress = urlAddress;
        this.configManager = configManager;
        remoteAddress = new InetSocketAddress(urlAddress.getAddress(), Integer.parseInt(urlAddress.getPort()));
        this.maxOnceRwLen = configManager.getBufferSegmentSize() * 4;
        this.btBuffer = new byte[maxOnceRwLen];
    }
   
    /**
     * 
     * Description: 销毁链接
     */
    public void close() {
        // The flag is set before the quiet closes, so isClosed reports true whatever closing does.
        this.isSocketClosed = true;
        IOUtils.closeQuietly(socketChannel);
        // sslSocket is only present after SSL negotiation, hence the null check.
        if(sslSocket != null){
            IOUtils.closeQuietly(sslSocket);
        }
    }

    /**
     * 
     * Description: 登录时建立链接
     * @param props 连接属性
     * @throws Exception 异常
     */
    public void connect(Properties props) throws Exception {
        // Stored before anything can fail, so getProperties returns them even after a failed
        // connect.
        this.properties = props;
        // 获取超时参数
        getTimeoutValue(props);
        try {
            // socketChannel is taken from this socket, so writes and close depend on the socket
            // having a channel.
            socket = GaussSocketFactory.createSocket(urlAddress, props);
            socketChannel = socket.getChannel();
            // Stream I/O on a channel's socket throws IllegalBlockingModeException unless the
            // channel blocks, and soInput reads through that stream.
            socketChannel.configureBlocking(true);
            // loginTimeout is already in milliseconds; 0 waits without limit.
            socket.connect(remoteAddress, loginTimeout);
            // Reading through the socket's input stream lets the SO_TIMEOUT set in configSocket
            // apply, which direct SocketChannel reads would ignore.
            soInput = Channels.newChannel(socket.getInputStream());
            // 配置socket参数
            configSocket(socket);

        } catch (Exception e) {
            // Only the channel is closed on failure, and the original exception is rethrown
            // unchanged.
            if (socketChannel != null) {
                IOUtils.closeQuietly(socketChannel);
                socketChannel = null;
            }
            throw e;
        }
    }

    /**
     * 
     * Description: 建立SSL链接
     * @throws Exception 异常
     */
    public void negotiateSSLConnection() throws Exception {
        // With useSSL false the call does nothing and traffic stays on the plain channel.
        if (getUseSSL()) {
            IOClientSSL.convertSocketToSSLSocket(this);
        }
    }

    public ByteChannel getChannel() {
        return socketChannel;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public boolean isClosed() {
        return isSocketClosed;
    }

    /**
     * Loops until every remaining byte is filled, since one pass may return fewer bytes; end of
     * stream makes doReadOnce throw, so the loop cannot spin on -1. For example, 100 remaining
     * bytes arriving as 60 then 40 finish after two passes.
     */
    public void read(ByteBuffer byteBuffer) throws SQLException {
        int readSize = byteBuffer.remaining();
        int onceReadSize;
        while (readSize > 0) {
            onceReadSize = doReadOnce(byteBuffer, readSize);
            readSize -= onceReadSize;
        }
    }

    public void write(DynamicByteBuffer byteBuffer , int sendMsgLen) throws SQLException {
        // Total bytes over all segments, which counts down in the plain gathering-write loop.
        long msgLen = byteBuffer.getDataLen();
        ByteBuffer[] buffers = byteBuffer.getAllBuffers();
        try {
            // UDS sockets write each segment until it is empty and return without using the SSL
            // path or the gathering write.
            if(urlAddress.getUrlType() == UrlAddress.UrlType.UDS){
                for(ByteBuffer bb : buffers){
                    while(bb.hasRemaining()){
                        socketChannel.write(bb);
                    }
                }
                return;
            }
            // Plain TCP repeats one gathering write over all segments until msgLen reaches 0, e.g.
            // a 10000-byte message written as 8192 then 1808 takes two calls.
            if(sslSocket == null){
                while (msgLen > 0) {
                    msgLen -= socketChannel.write(buffers);
                }
            }else{
                // With SSL each segment is written from index 0 up to its limit, copied through
                // btBuffer when it has no backing array; a single flush at the end sends the
                // buffered bytes.
                for(ByteBuffer bb : buffers){
                    if(bb.hasArray()){
                        sslOutput.write(bb.array(), 0, bb.limit());
                    }else{
                        bb.get(this.btBuffer, 0, bb.limit());
                        sslOutput.write(this.btBuffer, 0, bb.limit());
                    }
                }
                sslOutput.flush();
            }
            
        } catch (IOException e) {
            // The caller's sendMsgLen, not the computed length, is reported in the error.
            throw processIoException(e,false,sendMsgLen);
        }
    }

    public void write(ByteBuffer byteBuffer) throws SQLException {
        // The byte count is the buffer's limit, so callers pass a buffer flipped to position 0.
        int msgLen = byteBuffer.limit();
        try {
            if(sslSocket == null){
                while (msgLen > 0) {
                    msgLen -= socketChannel.write(byteBuffer);
                }
            }
            else{
                byte[] bb = null;
                // A backing array is written directly; otherwise the bytes are copied into a new
                // array of msgLen, which advances the buffer's position.
                if(byteBuffer.hasArray()){
                    bb = byteBuffer.array();
                }else{
                    bb = new byte[msgLen];
                    byteBuffer.get(bb, 0, msgLen);
                }
                sslOutput.write(bb, 0, msgLen);
                sslOutput.flush();
            }
            
        } catch (IOException e) {
            // On the plain path msgLen has already been reduced by the bytes written, so the error
            // reports what was left to send.
            throw processIoException(e,false,msgLen);
        }
    }

    /**
     * 
     * Description: 获取连接超时参数
     * @param props Properties
     * @throws SQLException SQL异常
     */
    private void getTimeoutValue(Properties props) throws SQLException {
        // Both timeouts are given in seconds and stored in milliseconds, e.g. socketTimeout=30
        // becomes 30000; a missing value falls back to ConfigManager. SSL flags default to useSSL
        // true, requireSSL false and verifyServerCertificate true, and the cipher list falls back
        // to ConfigManager when sslCipher is absent.
        try {
            // 获取连接超时时间
            String strLoginTimeout = props.getProperty("loginTimeout");
            if(strLoginTimeout == null){
                this.loginTimeout = this.configManager.getULoginTimeout();
            }
            else{
                this.loginTimeout = Integer.parseInt(strLoginTimeout);
            }
            this.loginTimeout = loginTimeout * 1000;
            
            // 获取IO读取超时时间
            String strSocketTimeout = props.getProperty("socketTimeout");
            if(strSocketTimeout == null){ 
                this.socketTimeout = this.configManager.getUSocketTimeout();
            }
            else{
                this.socketTimeout = Integer.parseInt(strSocketTimeout);
            }
            this.socketTimeout = socketTimeout * 1000;
            
            String strUseSSL = props.getProperty("useSSL","true");
            this.isUseSSL = Boolean.parseBoolean(strUseSSL);
            
            String strRequireSSL = props.getProperty("requireSSL","false");
            this.isRequireSSL = Boolean.parseBoolean(strRequireSSL);
            
            String strVerifySrvCert = props.getProperty("verifyServerCertificate","true");
            this.isVerifyServerCert = Boolean.parseBoolean(strVerifySrvCert);
            
            this.sslCiphers = props.getProperty("sslCipher");
            if(this.sslCiphers == null){
                this.sslCiphers = this.configManager.getEnabledSSLCipherSuites();
            }
            
            this.isUseEnvForSSL = Boolean.parseBoolean(props.getProperty("isUseEnvForSsl","true"));
            
        } catch (NumberFormatException e) {
            // Only number parsing is caught; the message names both timeouts because either may
            // have failed.
            throw new SQLException("invalid loginTimeout/socketTimeout value, " + e.toString());
        }

    }

    /**
     * 
     * Description: 配置socket参数
     * @param socket Socket
     * @throws SocketException Socket异常
     */
    private void configSocket(Socket socket) throws SocketException {
        // socketTimeout is already in milliseconds, and 0 means reads never time out; the
        // remaining options come from ConfigManager.
        socket.setKeepAlive(true);
        socket.setSoTimeout(socketTimeout);
        socket.setTcpNoDelay(configManager.getUSocketTCPNoDelay());
        socket.setReceiveBufferSize(configManager.getUSocketReceiveBufferSize());
        socket.setSendBufferSize(configManager.getUSocketSendBufferSize());
    }

    /**
     * 
     * Description: 向缓冲区读取数据
     * @param byteBuffer 接收缓冲区
     * @param readSize 读取数据长度
     * @return int 实际读取数据长度
     * @throws SQLException SQL异常
     */
    private int doReadOnce(ByteBuffer byteBuffer, int readSize) throws SQLException {
        // Performs one read and returns the bytes received, at most readSize. The plain path lets
        // soInput advance the buffer, while the SSL paths read into an array and then move the
        // position or put the bytes themselves.
        int onceReadSize = 0;
        try {
            if(sslSocket == null){
                onceReadSize = soInput.read(byteBuffer);
            }
            else if(byteBuffer.hasArray()){
                int off = byteBuffer.position();
                // Reads straight into the backing array at the current position, then advances the
                // position by the count read.
                onceReadSize = sslInput.read(byteBuffer.array(), off, readSize);
                if(onceReadSize > 0){
                    byteBuffer.position(off+onceReadSize);
                }
            }
            else{
                // Caps one read at btBuffer's length, e.g. 20000 wanted with an 8192-byte buffer
                // reads at most 8192 now and leaves the rest to the loop in read.
                int len = readSize > btBuffer.length ? btBuffer.length : readSize;
                onceReadSize = sslInput.read(btBuffer, 0, len);
                if(onceReadSize > 0){
                    byteBuffer.put(btBuffer, 0, onceReadSize);
                }
            }
            // -1 means the peer closed the stream, so the client is closed and an exception thrown
            // instead of a count returned.
            if (onceReadSize == -1) {
                throwSocketClosed();
            }
            return onceReadSize;
        } catch (SocketTimeoutException e) {
            throw processSocketTimeoutException(e);
        } catch (IOException e) {
            throw processIoException(e, true, 0);
        }
    }

    public int nextSerialNumber() {
        return ++serialNumber;
    }

    public int currentSerialNumber() {
        return serialNumber;
    }
    
    public ByteOrder getByteOrder() {
        return order;
    }

    public void setByteOrder(ByteOrder order) {
        this.order = order;
        // Any order other than BIG_ENDIAN, null included, leaves isBigEndian false.
        this.isBigEndian = ByteOrder.BIG_ENDIAN.equals(order) ? true : false;
    }

    public byte getByteOrderEndian() {
        // An identity comparison suffices because ByteOrder has only two constant instances.
        return (byte) ((order == ByteOrder.BIG_ENDIAN) ? 1 : 0);
    }

    public String getZenithUrl() {
        return urlAddress.getCompleteAddr();
    }

    public UrlAddress getUrlAddress() {
        return urlAddress;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public boolean isBigEndian() {
        return this.isBigEndian;
    }

    public void setSessionSeqNo(int sessionSeqNo) {
        this.sessionSeqNo = sessionSeqNo;
    }

    public int getSessionSeqNo() {
        return this.sessionSeqNo;
    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public void setLocatorSize(int locatorSize) {
        this.locatorSize = locatorSize;
    }

    public int getLocatorSize() {
        return locatorSize;
    }

    public void setCharset(Charset charast) {
        this.charset = charast;
    }

    public Charset getCharset() {
        return this.charset;
    }

    public void setMaxAllowedPacket(int maxAllowedPacket) {
        this.maxAllowedPacket = maxAllowedPacket;
    }
    
    public void setDbRole(int dbRole) {
        this.dbRole = dbRole;
    }
    
    public int getDbRole() {
        return this.dbRole;
    }

    public int getMaxAllowedPacket() {
        return maxAllowedPacket;
    }

    public void setClientFlag(int flag) {
        this.clientFlag = flag;
    }

    public int getClientFlag() {
        return clientFlag;
    }

    public void setServerCapabilities(int serverCapabilities) {
        this.serverCapabilities = serverCapabilities;
    }

    public int getServerCapabilities() {
        return serverCapabilities;
    }

    public void setUseSSL(boolean isUseSSL) {
        this.isUseSSL = isUseSSL;
    }

    public boolean getUseSSL() {
        return this.isUseSSL;
    }

    public void setRequireSSL(boolean isRequireSslForClient) {
        this.isRequireSSL = isRequireSslForClient;
    }

    public boolean getRequireSSL() {
        return this.isRequireSSL;
    }

    public boolean isVerifyServerCert() {
        return this.isVerifyServerCert;
    }

    public void setCallVersion(int version) {
        this.callVersion = version;
    }

    public int getCallVersion() {
        return callVersion;
    }

    public void setHandshakeVersion(int handshakeVersion) {
        this.handshakeVersion = handshakeVersion;
    }

    public int getHandshakeVersion() {
        return this.handshakeVersion;
    }

    public void setEnabledSSLCipherSuites(String ciphers) {
        this.sslCiphers = ciphers;
    }

    public String getEnabledSSLCipherSuites() {
        return this.sslCiphers;
    }

    /**
     * Each lockIOClient needs a matching unlockIOClient on the same thread; the lock counts nested
     * holds, and an unlock by a thread that does not hold it throws IllegalMonitorStateException.
     */
    protected void lockIOClient() {
        ioLock.lock();
    }

    protected void unlockIOClient() {
        ioLock.unlock();
    }

    public void setServerDBTimezone(int tzValue) {
        this.severDBTimezone = tzValue;
    }

    public int getServerDBTimezone() {
        return this.severDBTimezone;
    }

    public void setClientSessionTZ(int tzValue) {
        this.clientSessionTimezone = tzValue;
    }

    public int getClientSessionTZ() {
        // Uses the raw offset, so daylight saving is not included, and caches it so later calls
        // return the same value.
        if (this.clientSessionTimezone == null) {
            this.clientSessionTimezone = TimeZone.getDefault().getRawOffset();
        }
        return this.clientSessionTimezone;
    }

    public TimeZone getDefaultJVMTimeZone() {
        if (this.defaultJVMTimeZone == null) {
            this.defaultJVMTimeZone = TimeZone.getDefault();
        }
        return this.defaultJVMTimeZone;
    }
    
    public Calendar getDefaultJVMCalendar() {
        if (this.defaultJVMCalendar == null) {
            // Built once from the cached default zone; the same Calendar instance is returned on
            // every later call.
            this.defaultJVMCalendar = Calendar.getInstance(getDefaultJVMTimeZone());
        }
        return this.defaultJVMCalendar;
    }
    
    /**
     * 
     * Description: 数据库已经关闭socket连接异常
     * @throws JDBCException JDBC异常
     */
    private void throwSocketClosed() throws JDBCException {
        // Closes first so the client is already marked closed when the caller sees the exception,
        // which carries the server URL and session id.
        this.close();

        JDBCException ex =
                new JDBCException(
                        "Socket has been closed, the possible reason: the database may have closed the socket"
                                + " on the connection, please check the debug log of the database. ioClient:@"
                                + Integer.toHexString(this.hashCode()),
                        "08003", 514);
        ex.setZenithServerIp(this.getZenithUrl());
        ex.setSessionId(this.sessionId);
        throw ex;
    }

    /**
     * 
     * Description: socket读取超时异常处理
     * @param exp SocketTimeoutException
     * @return JDBCException JDBC异常
     * @throws JDBCException JDBC异常
     */
    private JDBCException processSocketTimeoutException(SocketTimeoutException exp) throws JDBCException {
        StringBuilder sb = new StringBuilder();
        sb.append("Socket read timeout, because sql execution timeout. The socketTimeout value=");
        int timeout = 0;
        try {
            // Reads the timeout back from the socket, writing unknow instead if the socket can no
            // longer be queried.
            timeout = this.socketChannel.socket().getSoTimeout();
            sb.append(timeout);
        } catch (Exception e2) {
            sb.append("unknow");
        }
        sb.append(",it is configured in the jdbc url.");
        sb.append(" ioClient:@");
        sb.append(Integer.toHexString(this.hashCode()));
        JDBCException ex =
                new JDBCException(
                        sb.toString(),
                        "08006", 305,
                        exp);
        ex.setZenithServerIp(this.getZenithUrl());
        ex.setSessionId(this.sessionId);
        // Closing comes after the message is built because getSoTimeout above reads from the
        // still-open socket.
        this.close();
        return ex;
    }

    /**
     * 
     * Description: socket通讯异常处理
     * @param exp IOException
     * @param isRead 是否为读操作
     * @param sendMsgLen 发送消息长度
     * @return JDBCException JDBC异常
     * @throws JDBCException JDBC异常
     */
    private JDBCException processIoException(IOException exp, boolean isRead, int sendMsgLen) throws JDBCException {
        // Closes the client, then returns the exception for the caller to throw.
        this.close();
        StringBuilder sBuilder = new StringBuilder();
        // Reads pass 0 for sendMsgLen because only writes report a length.
        if (isRead) {
            sBuilder.append("Failed to read data from socket,");
        } else {
            sBuilder.append("Failed to write data to socket, the msg len is ").append(sendMsgLen).append(',');
        }
        sBuilder.append(" the he socket to connect to the database may have been closed. ioClient:@");
        sBuilder.append(Integer.toHexString(this.hashCode())).append(", detail: ").append(exp.toString());
        JDBCException ex =
                new JDBCException(sBuilder.toString(), "08006",
                        304, exp);
        ex.setZenithServerIp(this.getZenithUrl());
        ex.setSessionId(this.sessionId);
        return ex;
    }
}
