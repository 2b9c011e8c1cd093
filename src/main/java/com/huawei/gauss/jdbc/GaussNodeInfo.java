package com.huawei.gauss.jdbc;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.util.lang.StringUtils;

import java.sql.SQLException;
import java.util.Properties;

/**
 * GaussNodeInfo
 *
 */
public interface GaussNodeInfo {
    /**
     * 切出的IP和PORT的数组预设大小
     */
    int IP_PORT_ARR_LEN = 2;

    /**
     * 获取主机IP
     *
     * @return String
     */
    String getNodeIp();

    /**
     * 设置主机IP
     *
     * @param nodeIp nodeIp
     */
    void setNodeIp(String nodeIp);

    /**
     * 获取端口
     *
     * @return String
     */
    String getNodePort();

    /**
     * 设置端口
     *
     * @param nodePort nodePort
     */
    void setNodePort(String nodePort);

    /**
     * 获取IP&PORT
     *
     * @return String
     */
    String getIpAndPort();

    /**
     * 设置整合的IP PORT
     *
     * @param ipAndPort 整合的IP PORT
     */
    void setIpAndPort(String ipAndPort);

    /**
     * MD集群 or 分发集群
     *
     * @return true: MD集群 false:分发集群
     */
    boolean isCluster();

    /**
     * 设置当前连接属于md集群
     */
    void setCluster();

    /**
     * 根据目标连接，和SubDriver创建当面类型的连接
     */
    GaussConnectionImpl createConnection(GaussSubDriverAbstract subDriver, Properties info) throws SQLException;
    
    /**
     * parseUrl
     * @return IP和PORT组成的数组
     * @throws SQLException url格式非法
     */
    default String[] parseUrl(String url) throws SQLException {
        // The port follows the last ':', and the host lies between the last '@' and that ':'.
        // Example: "a@h:p" gives {"h", "p"}.
        int portIndex = StringUtils.lastIndexOf(url, ":");
        int prefixIndex = StringUtils.lastIndexOf(url, "@");
        // With no '@', prefixIndex is -1 and the host starts at index 0. A ':' before the last
        // '@', or no ':' at all, is invalid. The port is not checked and is empty when ':' ends
        // the url.
        if (prefixIndex < portIndex && portIndex != -1) {
            String[] ipAndPort = new String[IP_PORT_ARR_LEN];
            ipAndPort[0] = StringUtils.substring(url, prefixIndex + 1, portIndex);
            ipAndPort[1] = StringUtils.substring(url, portIndex + 1);
            return ipAndPort;
        }
        throw ExceptionUtil.processJDBCException("Invalid url [" + url + "].",
            "S1009", 503);
    }
}
