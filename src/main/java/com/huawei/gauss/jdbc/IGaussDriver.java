package com.huawei.gauss.jdbc;

import com.huawei.gauss.om.ConfigManager;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Timer;
import java.util.regex.Pattern;

/**
 * Gauss Driver.
 *
 * The URL forms, matched against the URL without its '?' parameters:
 * <ul>
 * <li>direct: jdbc:zenith:@host:port</li>
 * <li>balance: jdbc:zenith:@host:port,host:port[,...]</li>
 * <li>etcd: jdbc:zenith:@etcdHost:etcdPort[,etcdHost:etcdPort...]/etcdPath</li>
 * <li>read/write separation: jdbc:zenith:rw:@host:port[,host:port...]</li>
 * <li>unix domain socket: jdbc:zenith:@/path/of/socket</li>
 * </ul>
 */
public interface IGaussDriver extends Driver {
    /**
     * one address, host and port
     */
    Pattern DIRECT_URL_PATTERN = Pattern.compile("jdbc:zenith:@[^,/@\\s]+:\\d+");

    /**
     * a list of two or more addresses
     */
    Pattern BALANECE_URL_PATTERN = Pattern.compile("jdbc:zenith:@[^,/@\\s]+:\\d+(,[^,/@\\s]+:\\d+)+");

    /**
     * the etcd addresses, then the path of the cluster in etcd
     */
    Pattern ETCD_URL_PATTERN = Pattern.compile("jdbc:zenith:@[^,/@\\s]+:\\d+(,[^,/@\\s]+:\\d+)*/\\S+");

    /**
     * a list of addresses after the rw marker
     */
    Pattern READ_WRITE_SEPARATION_URL_PATTERN = Pattern.compile("jdbc:zenith:rw:@[^,/@\\s]+:\\d+(,[^,/@\\s]+:\\d+)*");

    /**
     * the absolute path of a unix domain socket
     */
    Pattern UNIX_DOMAIN_SOCKET_URL_PATTERN = Pattern.compile("jdbc:zenith:@/[^,\\s]+");

    /**
     * get config manager
     *
     * @return config manager
     */
    ConfigManager getConfigManager();

    /**
     * send cancel to the DB node
     *
     * @param gaussNode the DB node
     * @param cancelSessionId session id
     * @param cancelSerialNumber serial number
     * @param cancelSeqNo sequence number
     * @param localUsr user
     * @throws SQLException exception
     */
    void cancel(String gaussNode, int cancelSessionId, int cancelSerialNumber, int cancelSeqNo, String localUsr)
        throws SQLException;

    /**
     * get cancel timer
     *
     * @return timer
     */
    Timer getCancelTimer();
}
