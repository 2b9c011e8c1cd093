/*
 * Enumerates the states a cluster node can be in, each with its text value and a flag for whether
 * the node counts as reachable. A static map is built once when the class loads and turns text
 * back into a status.
 */
package com.huawei.gauss.cluster.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * status of cluster node
 */
public enum ClusterNodeStatus {
    UNKNOWN("UNKNOWN", false),
    ONLINE("ONLINE", true),
    OFFLINE("OFFLINE", false),
    DELETED("DELETED", false),
    QUERYTIMEOUT("QUERYTIMEOUT", false),
    UNSTABLE("UNSTABLE", false),
    ROUTE_CONFLICT("ROUTE_CONFLICT", false);
    private static Map<String, ClusterNodeStatus> STATUS_BY_VALUE = new HashMap<>(values().length);

    static {
        for (ClusterNodeStatus status : ClusterNodeStatus.values()) {
            // Keys are the upper-case values, which getStatus relies on after upper-casing its
            // input.
            STATUS_BY_VALUE.put(status.getValue(), status);
        }
    }

    private String value;
    private boolean reachable;

    ClusterNodeStatus(String value, boolean reachable) {
        this.value = value;
        this.reachable = reachable;
    }

    public String getValue() {
        return value;
    }

    public boolean getReachable() {
        return reachable;
    }

    /**
     * look up a status by its value, ignoring case; unknown values map to UNKNOWN
     *
     * @param value status value
     * @return ClusterNodeStatus
     */
    public static ClusterNodeStatus getStatus(String value) {
        // For example, "online" becomes "ONLINE" and maps to ONLINE, while text with no entry,
        // such as "down", yields UNKNOWN; a null argument throws NullPointerException from
        // toUpperCase.
        return Optional.ofNullable(STATUS_BY_VALUE.get(value.toUpperCase(Locale.ENGLISH))).orElse(UNKNOWN);
    }
}
