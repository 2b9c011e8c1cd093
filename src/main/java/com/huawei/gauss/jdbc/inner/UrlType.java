package com.huawei.gauss.jdbc.inner;

/**
 * Passed to GaussSubDriverAbstract.getConnection along with the properties. Each constant's own
 * comment shows the URL form it stands for.
 */
public enum UrlType {

    /**
     * direct type, use url: gaussdb://ip:port/database
     */
    DIRECT,

    /**
     * balance type, use url: gaussdb://ip:port,ip:port../database?type=balance
     */
    BALANCE,

    /**
     * etcd type, use url: gaussdb://etcdAddress/database
     * etcdAddress: ip:port,ip:port../etcdPathString
     */
    ETCD,

    /**
     * rw separation type, use url: gaussdb://ip:port,ip:port../database?type=rw_separation
     */
    RW_SEPARATION,

    /**
     * unix domain socket type, use url: gaussdb://path/database
     * path is unixDomainSocket's Path
     */
    DIRECT_UDS,

    EXCEPT;
}
