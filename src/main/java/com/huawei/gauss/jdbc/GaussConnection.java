package com.huawei.gauss.jdbc;

import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.handler.inner.MessageProcessHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Gauss Connection.
 *
 */
public interface GaussConnection extends Connection {
    /**
     * zenith info
     *
     * @return zenith info
     */
    GaussInfo getZenithInfo();

    /**
     * get io client
     *
     * @return io client
     */
    IOClient getIOClient();

    /**
     * set message process helper
     *
     * @param messageProcessHelper message process helper
     */
    void setMessageProcessHelper(MessageProcessHelper messageProcessHelper);

    /**
     * get message process helper
     *
     * @return message process helper
     */
    MessageProcessHelper getMessageProcessHelper();

    /**
     * whether big endian.
     *
     * @return <code>true</code> big endian, <code>false</code> little endian.
     */
    boolean isBigEndianess();

    /**
     * get zenith driver.
     *
     * @return zenith driver.
     */
    IGaussDriver getZenithDriver();

    /**
     * get shard read-write flag.
     *
     * @return shard read-write flag.
     */
    int getShardRwFlag();

    /**
     * set session time zone,
     *
     * @param timeZone time zone
     * @throws SQLException SQLException
     */
    void setSessionTZ(String timeZone) throws SQLException;

    /**
     * reset shard socket timeout.
     *
     * @param dbTimeZone dbTimeZone
     * @throws SQLException SQLException
     */
    void setShdSocketTimeout(String dbTimeZone) throws SQLException;

    /**
     * check whether got CN connection
     *
     * @return true - got CN connection <br/>
     * false- got DN connection
     */
    boolean isCNConnection();

    /**
     * Set the session ID.
     *
     * @param sesstionId Need to set the session ID.
     */
    void setSessionId(int sesstionId);

    /**
     * Get the session ID.
     *
     * @return session ID.
     */
    int getSessionId();

    /**
     * Overload that takes no SQL text, unlike Connection.prepareStatement(String).
     */
    PreparedStatement prepareStatement() throws SQLException;
}
