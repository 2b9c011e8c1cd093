/*
 * Creates a cluster handle by wrapping the given URL in a new GaussClusterInfoCn, doing no checks
 * itself.
 */
package com.huawei.gauss.cluster.imp;

import com.huawei.gauss.cluster.api.GaussCluster;
import com.huawei.gauss.cluster.api.GaussClusterBuilder;
import com.huawei.gauss.exception.ClusterException;

public class CnBuilder implements GaussClusterBuilder {

    @Override
    public GaussCluster build(String clusterUrl) throws ClusterException {
        // The URL is passed on unchanged, with no null or format check in this method.
        return new GaussClusterInfoCn(clusterUrl);
    }
}
