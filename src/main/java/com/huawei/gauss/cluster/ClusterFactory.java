/*
 * Chooses how a cluster URL is resolved: a URL with no '/' past its first character goes to
 * CnBuilder, and any other goes to an etcd builder loaded by reflection. The etcd builder is
 * created lazily with double-checked locking on a volatile field, then shared by all later calls.
 */
package com.huawei.gauss.cluster;

import com.huawei.gauss.cluster.api.GaussCluster;
import com.huawei.gauss.cluster.api.GaussClusterBuilder;
import com.huawei.gauss.cluster.imp.CnBuilder;
import com.huawei.gauss.exception.ClusterException;
import com.huawei.gauss.exception.ExceptionUtil;

public class ClusterFactory {

    private static final Object LOCK_OBJECT = new Object();

    private static final String CLS_ETCD_BUD = "com.huawei.gauss.etcd.EtcdClusterBuilder";

    private static volatile GaussClusterBuilder etcdBuiler = null;

    public static GaussCluster createClusterEntry(String clusterUrl) throws ClusterException {
        int idx = clusterUrl.indexOf('/');
        // indexOf gives -1 with no '/' and 0 for a leading one, and both go to CnBuilder; "a/b"
        // gives 1 and goes to etcd.
        if (idx <= 0) {
            return createCn(clusterUrl);
        } else {
            return createEtcd(clusterUrl);
        }
    }

    private static GaussCluster createEtcd(String clusterUrl) throws ClusterException {
        if (null == etcdBuiler) {
            synchronized (LOCK_OBJECT) {
                if (etcdBuiler == null) {
                    try {
                        Class<?> etcdBuilderClz = Class.forName(CLS_ETCD_BUD);
                        // Needs an accessible no-argument constructor. A missing class or a failed
                        // instantiation becomes a ClusterException, and since etcdBuiler stays
                        // null, the next call tries again.
                        etcdBuiler = (GaussClusterBuilder) etcdBuilderClz.newInstance();
                    } catch (ClassNotFoundException e) {
                        throw ExceptionUtil.processClusterException(
                            "can't load etcd builder, may etcd jar not in classpath, builder class: [" + CLS_ETCD_BUD + "]", e);
                    } catch (IllegalAccessException | InstantiationException e) {
                        throw ExceptionUtil.processClusterException("get etcdBuilder object failed", e);
                    }
                }
            }
        }
        return etcdBuiler.build(clusterUrl);
    }

    private static GaussCluster createCn(String clusterUrl) throws ClusterException {
        return new CnBuilder().build(clusterUrl);
    }

}
