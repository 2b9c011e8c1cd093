/*
 * Static, process-wide store of node roles and replication sync state, keyed by ip:port strings.
 * modifyNodesInfo records whether a node is primary, and ClusterNodeImp.checkOk reads that map.
 * modifyStandyNodesSyncStatus records a node's SCN and then recomputes every node's sync flag by
 * turning its SCN and the primary's into times via TimeUtil and comparing the gap with
 * maxReplayLag seconds. initMaxReplayLagAndCheckStatus sets that threshold and the enable flag,
 * and isNodeSync answers only for standby entries.
 */
package com.huawei.gauss.cluster;

import com.huawei.gauss.util.TimeUtil;
import com.huawei.gauss.util.lang.StringUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NodeInfoForRole {
    public static final int MIN_UPDATE_INTERVAL = 1000;
    /**
     * save the node ipandport and role(primary node is true)
     */
    private static final HashMap<String, Boolean> NODES_INFO = new HashMap<>();

    /**
     * Holds each node's latest SCN, role and computed sync flag; the flag is rewritten for all
     * entries on every update.
     */
    private static final ConcurrentHashMap<String, NodeSyncStatus> NODES_SYNC_STATUS = new ConcurrentHashMap<>();

    private static boolean isEnableCheckSlaveSyncStatus = false;

    /**
     * Wall-clock milliseconds of the most recent modifyStandyNodesSyncStatus call; 0 until the
     * first one.
     */
    private static volatile long scnLatestUpdateTime = 0L;
    /**
     * Threshold in seconds; -1 means no threshold was configured.
     */
    private static int maxReplayLag = -1;

    public static HashMap<String, Boolean> getNodesinfo() {
        return NODES_INFO;
    }

    public static long getScnLatestUpdateTime() {
        return scnLatestUpdateTime;
    }

    /**
     * A map entry is written only when it is new or its role changed; repeating the same role
     * leaves the map untouched.
     */
    public static void modifyNodesInfo(String iPandPort, boolean isPrimary) {
        Boolean isPrimaryNode = NODES_INFO.get(iPandPort);
        if (isPrimaryNode != null) {
            if (isPrimary == isPrimaryNode.booleanValue()) {
                return;
            } else {
                NODES_INFO.put(iPandPort, isPrimary);
            }
        } else {
            NODES_INFO.put(iPandPort, isPrimary);
        }
    }

    private static boolean checkStandbyNodeIfSync(long standbyScn, long primaryNodeScn) {
        boolean isSync = false;
        try {
            TimeUtil.TimeVal standbyTV = TimeUtil.scn2TimeVal(standbyScn);
            TimeUtil.TimeVal primaryTV = TimeUtil.scn2TimeVal(primaryNodeScn);
            // Seconds plus microseconds become milliseconds, e.g. 10 s and 500000 us give 10500
            // ms.
            long primaryMillSeconds = primaryTV.getTvSec() * 1000L + primaryTV.getTvUsec() / 1000L;
            long standbyMillSeconds = standbyTV.getTvSec() * 1000L + standbyTV.getTvUsec() / 1000L;
            long replayLag;
            // A standby that appears ahead of the primary counts as zero lag, not negative lag.
            if (primaryMillSeconds < standbyMillSeconds) {
                replayLag = 0;
            } else {
                replayLag = primaryMillSeconds - standbyMillSeconds;
            }
            // With maxReplayLag 3 the limit is 3000 ms: a 3000 ms lag is in sync and 3001 ms is
            // not. With -1 the limit is -1000, so no node can be in sync.
            if (replayLag > maxReplayLag * 1000L) {
                isSync = false;
            } else {
                isSync = true;
            }
            return isSync;
        } catch (Exception e) {
            return isSync;
        }
    }

    public static void modifyStandyNodesSyncStatus(String ipAndPort, NodeSyncStatus nodeSyncStatus) {
        NodeSyncStatus statusInMap = NODES_SYNC_STATUS.get(ipAndPort);
        // Either branch ends with the new status stored under the key.
        if (statusInMap == null) {
            NODES_SYNC_STATUS.put(ipAndPort, nodeSyncStatus);
        } else {
            NODES_SYNC_STATUS.replace(ipAndPort, nodeSyncStatus);
        }
        NodeSyncStatus primaryStatus = null;
        // If several entries are marked primary, whichever the iteration visits last is used, and
        // ConcurrentHashMap defines no iteration order.
        for (Map.Entry<String, NodeSyncStatus> entry : NODES_SYNC_STATUS.entrySet()) {
            if (entry.getValue().isPrimary) {
                primaryStatus = entry.getValue();
            }
        }
        if (primaryStatus != null) {
            // Without a primary entry, every sync flag keeps its old value; the primary's own
            // entry is also scored, with zero lag against itself.
            for (Map.Entry<String, NodeSyncStatus> entry : NODES_SYNC_STATUS.entrySet()) {
                NodeSyncStatus tmp = entry.getValue();
                tmp.setSync(checkStandbyNodeIfSync(entry.getValue().getCurrentScn(), primaryStatus.getCurrentScn()));
                entry.setValue(tmp);
            }
        }
        scnLatestUpdateTime = System.currentTimeMillis();
    }

    /**
     * Unknown nodes and primary entries both yield false.
     */
    public static boolean isNodeSync(String ipAndPort) {
        boolean isNodeSync = false;
        if (NODES_SYNC_STATUS.containsKey(ipAndPort)) {
            for (Map.Entry<String, NodeSyncStatus> entry : NODES_SYNC_STATUS.entrySet()) {
                if (entry.getKey().equals(ipAndPort) && (!entry.getValue().isPrimary)) {
                    return entry.getValue().isSync;
                }
            }
            return isNodeSync;
        }
        return isNodeSync;
    }

    public static void initMaxReplayLagAndCheckStatus(String maxReplayLagProp) throws SQLException {
        if (StringUtils.isNotEmpty(maxReplayLagProp)) {
            // A non-numeric value makes parseInt throw NumberFormatException instead of
            // SQLException.
            maxReplayLag = Integer.parseInt(maxReplayLagProp);
            // Checking is switched off before the error, so a rejected value never leaves the old
            // setting enabled.
            if (maxReplayLag < 0) {
                setEnableCheckSlaveSyncStatus(false);
                throw new SQLException("maxReplayLag value " + maxReplayLag + " is invalid");
            }
        } else {
            maxReplayLag = -1;
        }
        // An empty or null property gives -1 and disables checking, while 0 enables it and allows
        // no lag at all.
        if (maxReplayLag >= 0) {
            setEnableCheckSlaveSyncStatus(true);
        } else {
            setEnableCheckSlaveSyncStatus(false);
        }
    }

    public static boolean isEnableCheckSlaveSyncStatus() {
        return isEnableCheckSlaveSyncStatus;
    }

    public static void setEnableCheckSlaveSyncStatus(boolean isEnableCheckSlaveSyncStatus) {
        NodeInfoForRole.isEnableCheckSlaveSyncStatus = isEnableCheckSlaveSyncStatus;
    }

    /**
     * Mutable per-node record; modifyStandyNodesSyncStatus updates its sync flag in place.
     */
    public static class NodeSyncStatus {
        private boolean isPrimary;
        private boolean isSync;
        private long currentScn;

        public NodeSyncStatus(boolean isPrimary, boolean isSync, long currentScn) {
            this.isPrimary = isPrimary;
            this.isSync = isSync;
            this.currentScn = currentScn;
        }

        public boolean isPrimary() {
            return isPrimary;
        }

        public void setPrimary(boolean primary) {
            isPrimary = primary;
        }

        public boolean isSync() {
            return isSync;
        }

        public void setSync(boolean sync) {
            isSync = sync;
        }

        public long getCurrentScn() {
            return currentScn;
        }

        public void setCurrentScn(long currentScn) {
            this.currentScn = currentScn;
        }
    }
}
