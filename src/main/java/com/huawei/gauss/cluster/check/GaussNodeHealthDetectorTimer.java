/*
 * Runs a daemon thread that calls GaussNodeHealthDetector.isOk for one node address every three
 * seconds and discards the returned value.
 */
package com.huawei.gauss.cluster.check;

import com.huawei.gauss.exception.ExceptionUtil;

/**
 * 节点检测 定时任务
 */
public class GaussNodeHealthDetectorTimer extends Thread
{
    /**
     * 检测线程的检测时间间隔，单位：毫秒
     */
    private static final int CHECK_INTERVAL_MS = 3000;

    private String nodeIpAndPort;

    /**
     * 构造器
     */
    public GaussNodeHealthDetectorTimer(String nodeIpAndPort)
    {
        this.nodeIpAndPort = nodeIpAndPort;
        setName("gauss.jdbc.nodeHealthDetector");
        // Daemon status keeps this endless loop from holding the JVM open at exit.
        setDaemon(true);
    }

    /**
     * 线程执行体
     */
    @Override
    public void run()
    {
        while (true)
        {
            // 每次检测间隔3s，否则CPU消耗太大
            try
            {
                sleep(CHECK_INTERVAL_MS);
            }
            catch (InterruptedException ignore)
            {
                ExceptionUtil.handleUnThrowException("InterruptedException", ignore);

                // An interrupt skips that round's check and the loop goes back to sleeping, so
                // interrupting never stops the thread.
                continue;
            }
            //判断节点健康状态，刷新缓存，检测结果通过指定接口获取
            GaussNodeHealthDetector.isOk(nodeIpAndPort);

        }

    }
}
