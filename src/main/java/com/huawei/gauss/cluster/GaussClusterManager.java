/*
 * Process-wide registry that maps each cluster URL to a GaussCluster, created through
 * ClusterFactory the first time that URL is asked for. getConnection resolves the cluster and
 * leaves node choice and connection setup to it. detectAllClusters and
 * refreshAllClustersNodesStatus walk a copy of the registered clusters. Every access to the static
 * map in this class except toString locks the map object itself, and no code here removes an entry
 * once added.
 */
package com.huawei.gauss.cluster;

import com.huawei.gauss.cluster.api.GaussCluster;
import com.huawei.gauss.exception.ClusterException;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.jdbc.inner.UrlType;
import com.huawei.gauss.util.FormatTransfer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GaussClusterManager {

    /**
     * Keyed by the exact URL string, so two different spellings of one cluster produce two
     * separate entries.
     */
    private static volatile Map<String, GaussCluster> cnClusterInfos = new HashMap<String, GaussCluster>();

    private GaussClusterManager() {

    }

    /**
     * Holder class: the singleton is built when getInstance first touches this class.
     */
    private static class GaussClusterManagerInstance {
        private static final GaussClusterManager INSTANCE = new GaussClusterManager();
    }

    public static GaussClusterManager getInstance() {
        return GaussClusterManagerInstance.INSTANCE;
    }

    public GaussCluster getClusterInfo(String clusterUrl)
            throws ClusterException {
        GaussCluster clusterInfo = null;
        // Lookup and insert share one lock so concurrent first requests for a URL get the same
        // entry; if createClusterEntry throws, nothing is stored.
        synchronized (cnClusterInfos) {
            clusterInfo = cnClusterInfos.get(clusterUrl);
            if (null == clusterInfo) {
                clusterInfo = ClusterFactory.createClusterEntry(clusterUrl);
                cnClusterInfos.put(clusterUrl, clusterInfo);
            }
        }
        return clusterInfo;
    }

    public GaussConnectionImpl getConnection(GaussSubDriverAbstract driver,
            String clusterUrl, Properties props, UrlType urlType,
            List<String> excludedUrls) throws SQLException {
        GaussCluster clusterInfo = null;
        clusterInfo = this.getClusterInfo(clusterUrl);
        // Node selection, exclusion of the given URLs and error handling all happen inside the
        // cluster object.
        return clusterInfo.getConnection(driver, props, urlType, excludedUrls);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GaussClusterManager:");
        sb.append("CNClusterInfos").append("{").append(System.lineSeparator())
                .append(FormatTransfer.map2String(cnClusterInfos)).append('}');
        return sb.toString();
    }

    /**
     * Copies the registered clusters under the map's lock, so callers can walk them while other
     * threads register new clusters.
     */
    private List<GaussCluster> registeredClusters() {
        synchronized (cnClusterInfos) {
            return new ArrayList<GaussCluster>(cnClusterInfos.values());
        }
    }

    public void detectAllClusters() {
        // Detection runs on the copied list outside the lock, so slow probes do not hold up
        // registration of new clusters.
        for (GaussCluster gc : registeredClusters()) {
            gc.detect();
        }
    }

    public void refreshAllClustersNodesStatus() {
        // Same snapshot pattern as detectAllClusters, applied to the node status refresh.
        for (GaussCluster gc : registeredClusters()) {
            gc.refreshNodesStatus();
        }
    }
}
