/*
 * A background thread repeatedly asks the cluster manager to detect all clusters and then refresh
 * their node statuses, pausing three seconds between rounds.
 */
package com.huawei.gauss.cluster.check;

import com.huawei.gauss.cluster.GaussClusterManager;
import com.huawei.gauss.exception.ExceptionUtil;

/**
 * GaussClusterHealthDetectorTimer for all clusters
 *
 */
public class GaussClusterHealthDetectorTimer extends Thread {
    private static final int SLEEP_INTERVAL_MS = 3000;

    @Override
    public void run() {
        while (true) {
            GaussClusterManager clusterManager = GaussClusterManager.getInstance();
            clusterManager.detectAllClusters();
            clusterManager.refreshAllClustersNodesStatus();

            try {
                // An interrupt is only logged and the loop goes on, so interrupting does not stop
                // this thread.
                sleep(SLEEP_INTERVAL_MS);
            } catch (InterruptedException ignore) {
                ExceptionUtil.handleUnThrowException("InterruptedException", ignore);
            }
        }
    }
}
