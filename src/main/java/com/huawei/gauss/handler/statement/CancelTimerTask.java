/*
 * A timer task that, when it fires, asks the driver to cancel one running statement, identified by
 * node, session id, serial number, sequence number and user. Cancelling the task bumps a counter
 * shared by every instance, and the driver's cancel timer is purged once per 1000 such
 * cancellations.
 */
package com.huawei.gauss.handler.statement;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class CancelTimerTask extends TimerTask {
    // 上一次purge结束以后cancel的次数
    private static final AtomicInteger CANCELED_TASKES_NUM = new AtomicInteger(0);
    // cancle超过1000个触发一次purge
    private static final int NEED_PURGE_NUM = 1000;

    final IGaussDriver gaussDriver;
    final String gaussNode;
    final int sessionId;
    final int serialNumber;
    final int seqNo;
    final String usr;

    public CancelTimerTask(IGaussDriver gaussDriver, String gaussNode, int sessionId, int serialNumber, int seqNo,
            String usr) {
        super();
        this.gaussDriver = gaussDriver;
        this.gaussNode = gaussNode;
        this.sessionId = sessionId;
        this.serialNumber = serialNumber;
        this.seqNo = seqNo;
        this.usr = usr;
    }

    @Override
    public void run() {
        try {
            // Any Throwable, Errors included, is passed to ExceptionUtil instead of being
            // rethrown, so nothing escapes from the timer callback.
            gaussDriver.cancel(gaussNode, sessionId, serialNumber, seqNo, usr);
        } catch (Throwable ignore) {
            ExceptionUtil.handleUnThrowException("Exception occur when execute timeout cancle", ignore);
        }
    }

    @Override
    public boolean cancel() {
        // 避免频繁purge，cancle超过1000个触发一次purge
        if (CANCELED_TASKES_NUM.incrementAndGet() >= NEED_PURGE_NUM) {
            // The counter is reset before the purge. For example, the 1000th cancel sees 1000,
            // resets to 0 and purges, and the next purge waits for another 1000 cancels.
            CANCELED_TASKES_NUM.set(0);
            gaussDriver.getCancelTimer().purge();
        }
        // This runs on every call, so the task is cancelled whether or not a purge happened.
        return super.cancel();
    }
}
