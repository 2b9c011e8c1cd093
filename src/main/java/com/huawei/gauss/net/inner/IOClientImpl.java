/*
 * Implements a blocking TCP client for the database protocol over a SocketChannel, with an
 * optional switch to SSL streams. connect reads timeouts and SSL options from the properties,
 * falling back to ConfigManager, then opens the channel and tunes the socket;
 * negotiateSSLConnection may then hand the client to IOClientSSL. From then on read and write pick
 * their path by whether sslSocket is null: plain writes go through the channel, plain reads
 * through a stream-backed channel, and SSL traffic through sslInput and sslOutput. The other
 * members hold per-connection state set by the protocol layer, and ioLock lets callers serialize
 * exchanges.
 */
package com.huawei.gauss.net.inner;

import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.inner.message.gmdb.DynamicByteBuffer;
import com.huawei.gauss.net.IOClient;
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
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocket;

public class IOClientImpl implements IOClient, OMConstants {
    private ConfigManager configManager;
    private java.net.SocketAddress remoteAddress;
    private int port;

    private String ipaddr;
    private SocketChannel socketChannel;
    private ReadableByteChannel soInput;
    /**
     * Non-null only while SSL is in use; read and write test it to choose the SSL streams over the
     * channel, and close and closeQuitely set it back to null.
     */
    public SSLSocket sslSocket;
    public InputStream sslInput;
    public BufferedOutputStream sslOutput;
    /**
     * Reentrant, so the owning thread may lock again but must unlock as many times.
     */
    private ReentrantLock ioLock = new ReentrantLock();
    private int sessionSeqNo;
    /**
     * Starts at 0, so the first nextSerialNumber returns 1.
     */
    private int serialNumber;
    private int ddsConnectionId;

    /**
     * Stays -1 until setSessionId is called; every JDBCException raised here carries whatever
     * value is current.
     */
    private int sessionId = -1;
    private boolean isBigEndian;
    /**
     * Defaults to little-endian, matching isBigEndian's initial false.
     */
    private ByteOrder order = ByteOrder.LITTLE_ENDIAN;
    private boolean isActiveCloseConn = false;

    /**
     * Both timeouts hold milliseconds once getTimeoutValue has run; 0 means connect and reads wait
     * without limit.
     */
    private int loginTimeout = 0;
    private int socketTimeout = 0;
    private int locatorSize = 0;
    private int charset = 0;
    private int clientFlag;
    private int serverCapabilities;
    private boolean useSSL;
    private boolean requireSSL;
    private boolean verifyServerCert;
    private byte callVersion;
    private byte serverVersion;
    private String sslCiphers;

    /**
     * Only an InetSocketAddress is accepted, as other SocketAddress types fail the cast; a null
     * address leaves ipaddr null, so getZenithUrl then returns null.
     */
    protected IOClientImpl(ConfigManager configManager,
            SocketAddress remoteAddress) {
        this.configManager = configManager;
        this.remoteAddress = remoteAddress;
        if (this.remoteAddress != null) {
            InetSocketAddress socketAddress = (InetSocketAddress) remoteAddress;
            ipaddr = socketAddress.getAddress().getHostAddress();
            port = socketAddress.getPort();
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the channel first, then the SSL socket and its streams; clearing sslSocket sends
        // any later read or write down the plain-channel path.
        if (socketChannel != null) {
            socketChannel.close();
        }
        if (sslSocket != null) {
            sslSocket.close();
            sslSocket = null;
            IOUtils.closeQuietly(sslInput);
            IOUtils.closeQuietly(sslOutput);
        }
    }

    // It's used for error process, we don't care the exceptions anymore
    private void closeQuitely() {
        // Each close is wrapped on its own, so a failure on the channel still lets the SSL socket
        // close, and a NullPointerException from a field never set is swallowed as well.
        try {
            socketChannel.close();
        } catch (Exception ignored) {
        }

        try {
            sslSocket.close();
        } catch (Exception ignored) {
        }
        sslSocket = null;
    }

    @Override
    public void connect(Properties props) throws Exception {
        // An already connected client is reused as is, and the properties passed on that call are
        // ignored.
        if (null != socketChannel && socketChannel.isConnected()) {
            return;
        }
        // Must run before the socket opens: socket.connect uses loginTimeout and configSocket uses
        // socketTimeout.
        getTimeoutValue(props);
        try {
            socketChannel = SocketChannel.open();
            // Blocking mode is required here, since Socket.connect with a timeout and reads from
            // the socket's InputStream throw IllegalBlockingModeException on a non-blocking
            // channel.
            socketChannel.configureBlocking(true);
            Socket socket = socketChannel.socket();
            socket.connect(this.remoteAddress, loginTimeout);
            // Plain reads go through the socket's InputStream rather than the channel because
            // SO_TIMEOUT, set in configSocket, bounds stream reads but not SocketChannel reads.
            soInput = Channels.newChannel(socket.getInputStream());
            configSocket(socket);
        } catch (Exception e) {
            // A half-open channel is closed and cleared so the next connect starts from scratch;
            // the original exception is rethrown unchanged.
            if (null != this.socketChannel) {
                IOUtils.closeQuietly(this.socketChannel);
                this.socketChannel = null;
            }
            throw e;
        }
    }

    @Override
    public void negotiateSSLConnection() throws Exception {
        // useSSL is read from the properties in getTimeoutValue with a default of true, so this
        // call sees the configured value only after connect.
        if (getUseSSL()) {
            IOClientSSL.convertSocketToSSLSocket(this);
        }
    }

    @Override
    public ByteChannel getChannel() {
        return socketChannel;
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    @Override
    public boolean isConnected() {
        return socketChannel.isConnected();
    }

    @Override
    public void lockIOClient() {
        ioLock.lock();
    }

    @Override
    public void read(ByteBuffer byteBuffer) throws SQLException {
        // Calls doReadOnce until the remaining space is full; for example, with 100 bytes
        // remaining, reads of 60 and then 40 end the loop. A read of 0 just loops again, and end
        // of stream throws from doReadOnce.
        int readSize = byteBuffer.remaining();

        while (readSize > 0) {
            int onceReadSize = doReadOnce(byteBuffer, readSize);
            readSize -= onceReadSize;
        }
    }

    @Override
    public void unlockIOClient() {
        ioLock.unlock();
    }

    @Override
    public void write(DynamicByteBuffer byteBuffer) throws SQLException {
        // Gathering write: the channel takes the whole buffer array and may write only part per
        // call, so the loop subtracts each count until getDataLen bytes have gone out.
        long msgLen = byteBuffer.getDataLen();
        ByteBuffer[] buffers = byteBuffer.getAllBuffers();
        try {
            if (sslSocket == null) {
                while (msgLen > 0) {
                    msgLen -= socketChannel.write(buffers);
                }
            } else {
                // On the SSL path each segment is sent from its backing array when it has one,
                // otherwise copied through a scratch array of one buffer-segment size; a single
                // flush follows all segments.
                byte[] ba = new byte[configManager.getBufferSegmentSize()];
                for (ByteBuffer bb : buffers) {
                    if (bb.hasArray()) {
                        sslOutput.write(bb.array(), 0, bb.limit());
                    } else {
                        bb.get(ba, 0, bb.limit());
                        sslOutput.write(ba, 0, bb.limit());
                    }
                }
                sslOutput.flush();
                ba = null;
            }
        } catch (IOException e) {
            // The exception carries the server address and current session id; SQLState 08006 is
            // the standard connection-failure class.
            JDBCException ex = new JDBCException(
                    "Failed to write data to socket. ioClient:@" + Integer.toHexString(hashCode()) + ", reason: "
                            + e.toString(), "08006",
                    304, e);
            ex.setZenithServerIp(getZenithUrl());
            ex.setSessionId(sessionId);
            throw ex;
        }
    }

    @Override
    public void write(ByteBuffer buffer) throws SQLException {
        // The byte count comes from limit, so the buffer is expected at position 0, as after flip;
        // the channel loop subtracts each partial write.
        int msgLen = buffer.limit();
        try {
            if (sslSocket == null) {
                while (msgLen > 0) {
                    msgLen -= socketChannel.write(buffer);
                }
            } else {
                byte[] bb = null;
                // A backing array is written straight out; otherwise the bytes are copied out
                // first, which advances the buffer's position.
                if (buffer.hasArray()) {
                    bb = buffer.array();
                } else {
                    bb = new byte[msgLen];
                    buffer.get(bb, 0, msgLen);
                }
                sslOutput.write(bb, 0, msgLen);
                sslOutput.flush();
            }
        } catch (IOException e) {
            JDBCException ex = new JDBCException(
                    "Failed to write data to socket. ioClient:@" + Integer.toHexString(hashCode()) + ", reason: "
                            + e.toString(), "08006",
                    304, e);
            ex.setZenithServerIp(getZenithUrl());
            ex.setSessionId(sessionId);
            throw ex;
        }
    }

    /**
     * Timeout properties are seconds, so loginTimeout=10 becomes 10000 ms; a missing one falls
     * back to ConfigManager and a non-numeric one ends as an SQLException. Boolean options count
     * anything but a case-insensitive "true" as false, with useSSL and verifyServerCertificate
     * defaulting to true and requireSSL to false.
     */
    private void getTimeoutValue(Properties props) throws SQLException {
        try {
            String strLoginTimeout = props.getProperty("loginTimeout");
            if (strLoginTimeout == null) {
                loginTimeout = configManager.getULoginTimeout();
            } else {
                loginTimeout = Integer.parseInt(strLoginTimeout);
            }
            loginTimeout *= 1000;

            String strSocketTimeout = props.getProperty("socketTimeout");
            if (strSocketTimeout == null) {
                socketTimeout = configManager.getUSocketTimeout();
            } else {
                socketTimeout = Integer.parseInt(strSocketTimeout);
            }
            socketTimeout *= 1000;

            String strUseSSL = props.getProperty("useSSL", "true");
            useSSL = Boolean.valueOf(strUseSSL);

            String strRequireSSL = props.getProperty("requireSSL", "false");
            requireSSL = Boolean.valueOf(strRequireSSL);

            String strVerifySrvCert = props.getProperty("verifyServerCertificate", "true");
            verifyServerCert = Boolean.valueOf(strVerifySrvCert);

            sslCiphers = props.getProperty("sslCipher");
            if (sslCiphers == null) {
                sslCiphers = configManager.getEnabledSSLCipherSuites();
            }
        } catch (NumberFormatException e) {
            throw new SQLException("invalid loginTimeout/socketTimeout value, " + e.toString());
        }
    }

    private void configSocket(Socket socket) throws SocketException {
        // SO_TIMEOUT bounds each blocking stream read, which doReadOnce turns into a timeout
        // error; TCP_NODELAY and buffer sizes come from ConfigManager.
        socket.setKeepAlive(true);
        socket.setSoTimeout(socketTimeout);
        socket.setTcpNoDelay(configManager.getUSocketTCPNoDelay());
        socket.setReceiveBufferSize(configManager.getUSocketReceiveBufferSize());
        socket.setSendBufferSize(configManager.getUSocketSendBufferSize());
    }

    /**
     * Performs a single read and returns its byte count, which may be below readSize; a result of
     * -1, end of stream, becomes a JDBCException reporting the socket closed.
     */
    private int doReadOnce(ByteBuffer byteBuffer, int readSize) throws SQLException {
        try {
            int onceReadSize = 0;
            if (sslSocket == null) {
                onceReadSize = soInput.read(byteBuffer);
            } else {
                if (byteBuffer.hasArray()) {
                    // Reading straight into the backing array bypasses the buffer, so its position
                    // is advanced by hand; for example, position 20 with 30 bytes read leaves
                    // position 50.
                    int off = byteBuffer.position();
                    onceReadSize = sslInput.read(byteBuffer.array(), off, readSize);
                    if (onceReadSize > 0) {
                        byteBuffer.position(off + onceReadSize);
                    }
                } else {
                    // A direct buffer has no array, so data lands in a temporary array of readSize
                    // bytes and is then put into the buffer, which moves its position.
                    byte[] bb = new byte[readSize];
                    onceReadSize = sslInput.read(bb, 0, readSize);
                    if (onceReadSize > 0) {
                        byteBuffer.put(bb, 0, onceReadSize);
                    }
                    bb = null;
                }
            }
            if (onceReadSize == -1) {
                JDBCException ex = new JDBCException(
                        "Socket has been closed. ioClient:@" + Integer.toHexString(hashCode()),
                        "08003",
                        514);
                ex.setZenithServerIp(getZenithUrl());
                ex.setSessionId(sessionId);
                throw ex;
            }
            return onceReadSize;
        } catch (SocketTimeoutException e) {
            JDBCException ex = new JDBCException(
                    "Socket read timeout. ioClient:@" + Integer.toHexString(hashCode()),
                    "08006", 305,
                    e);
            ex.setZenithServerIp(getZenithUrl());
            ex.setSessionId(sessionId);
            closeQuitely();
            throw ex;
        } catch (IOException e) {
            JDBCException ex = new JDBCException(
                    "Failed to read data from socket. ioClient:@" + Integer.toHexString(hashCode()) + ", detail: "
                            + e.toString(), "08006",
                    304, e);
            ex.setZenithServerIp(getZenithUrl());
            ex.setSessionId(sessionId);
            throw ex;
        }
    }

    @Override
    public int nextSerialNumber() {
        // Pre-increments: a counter at 0 yields 1, and currentSerialNumber then reports that same
        // value without advancing it.
        return ++serialNumber;
    }

    @Override
    public int currentSerialNumber() {
        return serialNumber;
    }

    @Override
    public ByteOrder getByteOrder() {
        return order;
    }

    @Override
    public void setByteOrder(ByteOrder order) {
        // Keeps isBigEndian in step with order, so isBigEndian needs no comparison.
        this.order = order;
        isBigEndian = ByteOrder.BIG_ENDIAN.equals(order);
    }

    @Override
    public byte getByteOrderEndian() {
        // Encodes the order as one byte: 1 for big-endian, 0 otherwise.
        return (byte) ((this.order == ByteOrder.BIG_ENDIAN) ? 1 : 0);
    }

    @Override
    public String getZenithUrl() {
        // Joins the host address and port with a colon; null when the client was built without an
        // address.
        if (ipaddr != null) {
            return ipaddr + ":" + port;
        } else {
            return null;
        }
    }

    @Override
    public String getZenithIp() {
        return ipaddr;
    }

    @Override
    public int getZenithPort() {
        return port;
    }

    @Override
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getSessionId() {
        return this.sessionId;
    }

    @Override
    public int getZenithConnectionId() {
        return ddsConnectionId;
    }

    @Override
    public void setZenithConnectionId(int ddsConnectionId) {
        this.ddsConnectionId = ddsConnectionId;
    }

    @Override
    public boolean isBigEndian() {
        return isBigEndian;
    }

    @Override
    public void setSessionSeqNo(int sessionSeqNo) {
        this.sessionSeqNo = sessionSeqNo;
    }

    @Override
    public int getSessionSeqNo() {
        return sessionSeqNo;
    }

    @Override
    public boolean getIsActiveCloseConn() {
        return isActiveCloseConn;
    }

    @Override
    public void setIsActiveCloseConn(boolean isActiveCloseConn) {
        this.isActiveCloseConn = isActiveCloseConn;
    }

    @Override
    public ConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public void setLocatorSize(int locatorSize) {
        this.locatorSize = locatorSize;
    }

    @Override
    public int getLocatorSize() {
        return locatorSize;
    }

    @Override
    public void setCharset(int charset) {
        this.charset = charset;
    }

    @Override
    public int getCharset() {
        return charset;
    }

    @Override
    public void setClientFlag(int flag) {
        this.clientFlag = flag;
    }

    @Override
    public int getClientFlag() {
        return clientFlag;
    }

    @Override
    public void setServerCapabilities(int flag) {
        this.serverCapabilities = flag;
    }

    @Override
    public int getServerCapabilities() {
        return serverCapabilities;
    }

    @Override
    public void setUseSSL(boolean flag) {
        this.useSSL = flag;
    }

    @Override
    public boolean getUseSSL() {
        return this.useSSL;
    }

    @Override
    public void setRequireSSL(boolean flag) {
        this.requireSSL = flag;
    }

    @Override
    public boolean getRequireSSL() {
        return requireSSL;
    }

    @Override
    public void setVerifyServerCertificate(boolean flag) {
        this.verifyServerCert = flag;
    }

    @Override
    public boolean getVerifyServerCertificate() {
        return verifyServerCert;
    }

    @Override
    public void setCallVersion(byte version) {
        this.callVersion = version;
    }

    @Override
    public byte getCallVersion() {
        return callVersion;
    }

    @Override
    public void setServerVersion(byte version) {
        this.serverVersion = version;
    }

    @Override
    public byte getServerVersion() {
        return serverVersion;
    }

    @Override
    public void setEnabledSSLCipherSuites(String ciphers) {
        // A later connect on a client not yet connected re-reads this from the properties in
        // getTimeoutValue and overwrites it, as it does for useSSL, requireSSL and
        // verifyServerCertificate.
        this.sslCiphers = ciphers;
    }

    @Override
    public String getEnabledSSLCipherSuites() {
        return sslCiphers;
    }

}
