package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.util.Constant;

/**
 * The address of one database node, as written in the URL: a host and a port, or the path of a unix
 * domain socket.
 */
public class UrlAddress {
    /**
     * How the node is reached.
     */
    public enum UrlType {
        /**
         * host and port over TCP
         */
        TCP,

        /**
         * unix domain socket, the address is its path
         */
        UDS
    }

    private final String address;

    private final String port;

    private final String completeAddr;

    private final UrlType urlType;

    /**
     * Constructs the address of a TCP node.
     *
     * @param address host or ip
     * @param port port
     */
    public UrlAddress(String address, String port) {
        this.address = address;
        this.port = port;
        this.completeAddr = address + ":" + port;
        this.urlType = UrlType.TCP;
    }

    /**
     * Constructs the address of a unix domain socket. Host and port keep their defaults, for the
     * socket address that IOClientImpl builds.
     *
     * @param path path of the socket
     */
    public UrlAddress(String path) {
        this.address = Constant.Connection.UDS_DOMAIN;
        this.port = Constant.Connection.UDS_DEFAULT_PORT;
        this.completeAddr = path;
        this.urlType = UrlType.UDS;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    /**
     * get the address as written in the url: host:port, or the socket path
     *
     * @return address
     */
    public String getCompleteAddr() {
        return completeAddr;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    @Override
    public String toString() {
        return completeAddr;
    }
}
