package com.huawei.gauss.cluster.check;

import com.huawei.gauss.exception.ExceptionUtil;

/**
 * DB state check, if the status fails to be checked for 3 consecutive times,
 * the conn will be released and rebuild when the user connects again
 *
 */
public class GaussNodeHealthDetector {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 100L;

    private GaussNodeHealthDetector() {
    }

    /**
     * check if DB is ok
     *
     * @param nodeIpAndPort nodeIpAndPort
     * @return boolean
     */
    public static boolean isOk(String nodeIpAndPort) {
        // Up to 3 attempts, returning true on the first success. A false result sleeps 100 ms
        // before the next try, so three falses cost about 300 ms. An exception skips the sleep and
        // retries at once.
        for (int i = 0; i < MAX_RETRIES; i++) {
            try {
                if (CheckConnectionPool.isNodeOk(nodeIpAndPort)) {
                    return true;
                }
            } catch (Throwable ex) {
                ExceptionUtil.handleUnThrowException("SQLException occur when check", ex);
                continue;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException ex) {
                ExceptionUtil.handleUnThrowException("InterruptedException", ex);
            }
        }
        return false;
    }
}
