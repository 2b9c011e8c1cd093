package com.huawei.gauss.cluster.api;

import com.huawei.gauss.exception.ClusterException;

/**
 * CN集群服务
 */
public interface GaussClusterBuilder
{
    /**
     * 获取一个CN集群
     *
     * @param clusterUrl 集群url
     * @return 返回集群信息
     * @throws ClusterException 异常
     */
    GaussCluster build(String clusterUrl)
            throws ClusterException;
}
