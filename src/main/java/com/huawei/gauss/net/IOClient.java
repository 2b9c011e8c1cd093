/*
 * Declares the contract for one client connection to the database server: opening a socket from
 * connection properties, optionally switching it to SSL, moving raw bytes both ways, and holding
 * per-connection protocol state such as byte order, session and sequence numbers, charset, flags
 * and versions. Callers bracket their I/O with lockIOClient and unlockIOClient, and number
 * requests through nextSerialNumber and currentSerialNumber.
 */
package com.huawei.gauss.net;

import com.huawei.gauss.jdbc.inner.message.gmdb.DynamicByteBuffer;
import com.huawei.gauss.om.ConfigManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.sql.SQLException;
import java.util.Properties;

public abstract interface IOClient
{
    public abstract void connect(Properties props)
            throws Exception;

    public abstract ByteChannel getChannel();

    public abstract boolean isConnected();

    /**
     * Pair each call with unlockIOClient on the same thread; the implementation in this package
     * backs these with a ReentrantLock.
     */
    public abstract void lockIOClient();

    public abstract void write(DynamicByteBuffer byteBuffer)
            throws SQLException;

    public abstract void write(ByteBuffer buffer)
            throws SQLException;

    /**
     * Returns only once the buffer's remaining space is full, or throws.
     */
    public abstract void read(ByteBuffer byteBuffer)
            throws SQLException;

    public abstract void unlockIOClient();

    public abstract int nextSerialNumber();

    public abstract int currentSerialNumber();

    public abstract ByteOrder getByteOrder();

    public abstract void setByteOrder(ByteOrder order);

    public abstract byte getByteOrderEndian();

    public abstract boolean isBigEndian();

    public abstract String getZenithUrl();

    public abstract String getZenithIp();

    public abstract int getZenithPort();

    public abstract void setSessionId(int sessionId);

    public abstract int getSessionId();

    public abstract int getZenithConnectionId();

    public abstract void setZenithConnectionId(int connectionId);

    public abstract void setSessionSeqNo(int sessionSeqNo);

    public abstract int getSessionSeqNo();

    public abstract boolean getIsActiveCloseConn();

    public abstract void setIsActiveCloseConn(boolean isActiveCloseConn);

    public abstract ConfigManager getConfigManager();

    public abstract void setLocatorSize(int locatorSize);

    public abstract int getLocatorSize();

    public abstract void setCharset(int charset);

    public abstract int getCharset();

    public abstract void setClientFlag(int flag);

    public abstract int getClientFlag();

    public abstract void setServerCapabilities(int flag);

    public abstract int getServerCapabilities();

    public abstract void setUseSSL(boolean flag);

    public abstract boolean getUseSSL();

    public abstract void setRequireSSL(boolean flag);

    public abstract boolean getRequireSSL();

    public abstract void setVerifyServerCertificate(boolean flag);

    public abstract boolean getVerifyServerCertificate();

    /**
     * Works on the socket that connect opened, so it follows connect; the implementation does
     * nothing unless useSSL is set.
     */
    public abstract void negotiateSSLConnection() throws Exception;

    public abstract void setCallVersion(byte version);

    public abstract byte getCallVersion();

    public abstract void setServerVersion(byte version);

    public abstract byte getServerVersion();

    public abstract void setEnabledSSLCipherSuites(String ciphers);

    public abstract String getEnabledSSLCipherSuites();

    public abstract void close() throws IOException;
}
