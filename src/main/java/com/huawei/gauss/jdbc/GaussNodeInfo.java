package com.huawei.gauss.jdbc;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.jdbc.inner.UrlAddress;

import java.sql.SQLException;
import java.util.Properties;

/**
 * GaussNodeInfo
 *
 */
public interface GaussNodeInfo {
    /**
     * 获取IP&PORT
     *
     * @return String
     */
    String getIpAndPort();

    /**
     * 获取地址
     *
     * @return UrlAddress
     */
    UrlAddress getUrlAddress();

    /**
     * 设置地址
     *
     * @param urlAddress 地址
     */
    void setUrlAddress(UrlAddress urlAddress);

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
     * @return IP和PORT, or the path of a unix domain socket
     * @throws SQLException url格式非法
     */
    default UrlAddress parseUrl(String url) throws SQLException {
        // A url that starts with '/' is the path of a unix domain socket.
        if (url.startsWith("/")) {
            return new UrlAddress(url);
        }
        // The port follows the last ':', and the host lies between the last '@' and that ':'.
        // Example: "a@h:p" gives host "h" and port "p".
        int portIndex = url.lastIndexOf(':');
        int prefixIndex = url.lastIndexOf('@');
        // With no '@', prefixIndex is -1 and the host starts at index 0. A ':' before the last
        // '@', or no ':' at all, is invalid. The port is not checked and is empty when ':' ends
        // the url.
        if (prefixIndex < portIndex && portIndex != -1) {
            return new UrlAddress(url.substring(prefixIndex + 1, portIndex), url.substring(portIndex + 1));
        }
        throw ExceptionUtil.processJDBCException("Invalid url [" + url + "].",
            "S1009", 503);
    }
}
