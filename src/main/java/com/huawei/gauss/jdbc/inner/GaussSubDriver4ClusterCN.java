/*
 * Obtains cluster connections through the GaussClusterManager singleton and, after the first
 * successful connection, starts one daemon health-detector thread shared by all instances of this
 * class. The thread is started at most once, using a volatile flag checked twice around a static
 * lock.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.cluster.GaussClusterManager;
import com.huawei.gauss.cluster.NodeInfoForRole;
import com.huawei.gauss.cluster.check.GaussClusterHealthDetectorTimer;
import com.huawei.gauss.exception.ExceptionUtil;

import java.sql.SQLException;
import java.util.Properties;

public class GaussSubDriver4ClusterCN extends GaussSubDriverAbstract
{
    private static final String CLUSTER_DETECTOR_NAME = "gauss.jdbc.ClusterHealthDetector";

    private static final byte[] HEALTH_DETECTOR_LOCK = new byte[0];

    /**
     * Volatile so the unlocked fast-path read in startHealthDetectorThread sees the value written
     * under the lock.
     */
    private static volatile boolean isInit = false;

    // 集群健康状态检查线程
    private static Thread healthDetectorThread = new GaussClusterHealthDetectorTimer();

    public GaussSubDriver4ClusterCN(GaussDriver gaussDriver, String url, Properties properties)
    {
        super(gaussDriver, url, properties);
    }

    @Override
    public GaussConnectionImpl getConnection(Properties props, UrlType urlType) throws SQLException
    {
        GaussConnectionImpl conn = null;
        // The password is removed in finally whether or not the connection succeeds, so the
        // caller's Properties no longer holds it afterwards.
        try
        {
            NodeInfoForRole.initMaxReplayLagAndCheckStatus(props.getProperty("maxReplayLag"));
            conn = GaussClusterManager.getInstance().getConnection(this, url, props,
                urlType, excludedUrls);
            // The detector starts only after a connection is obtained; a failing getConnection
            // skips it.
            startHealthDetectorThread();
        }
        finally
        {
            // 不用再保存密码
            props.remove("password");
        }

        return conn;
    }

    private void startHealthDetectorThread()
    {
        if (isInit)
        {
            return;
        }

        synchronized (HEALTH_DETECTOR_LOCK)
        {
            // Checked again under the lock so only one caller starts the thread, since a second
            // start on the same Thread would throw IllegalThreadStateException.
            if (isInit)
            {
                return;
            }

            healthDetectorThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
            {
                @Override
                public void uncaughtException(Thread thread, Throwable exception)
                {
                    ExceptionUtil.handleUnThrowException("Health Detector thread exception", exception);
                }
            });

            healthDetectorThread.setName(CLUSTER_DETECTOR_NAME);

            healthDetectorThread.setDaemon(true);
            healthDetectorThread.start();

            isInit = true;
        }
    }

}
