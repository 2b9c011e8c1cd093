/*
 * Builds a CN cluster from a comma-separated list of node addresses, creating one node per address
 * and marking each as non-primary in NodeInfoForRole. detect runs a health check on every node.
 * The comparator puts healthy nodes first, then orders by primary or standby preference when
 * read/write separation is on, and otherwise falls back to the base comparison.
 */
package com.huawei.gauss.cluster.imp;

import com.huawei.gauss.cluster.AbstractClusterInfo;
import com.huawei.gauss.cluster.NodeInfoForRole;
import com.huawei.gauss.cluster.api.GaussClusterNode;
import com.huawei.gauss.cluster.api.GaussNodeComparator;
import com.huawei.gauss.exception.ClusterException;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.util.FormatTransfer;

import java.sql.SQLException;

/**
 * GaussDB CN cluster information
 *
 */
public class GaussClusterInfoCn extends AbstractClusterInfo {
    /**
     * CN cluster information
     *
     * @param clusterUrls clusterUrls
     * @throws ClusterException cluster exception
     */
    public GaussClusterInfoCn(String clusterUrls) throws ClusterException {
        super(clusterUrls);
        // initCmp runs before buildNodes so nodeComparator is set before any node exists.
        initCmp();

        try {
            buildNodes();
        } catch (SQLException ex) {
            // The SQLException is wrapped in a ClusterException that carries the cluster url.
            throw ExceptionUtil.processClusterException("build node for CN cluster failed, url:" + clusterUrls, ex);
        }
    }

    @Override
    public void detect() {
        for (GaussClusterNode gcn : cnNodes.values()) {
            gcn.checkOk();
        }
    }

    @Override
    public String toString() {
        return "GaussClusterInfoCn:GaussNods{" + System.lineSeparator()
            + FormatTransfer.map2String(cnNodes)
            + '}';
    }

    @Override
    protected void buildNodes() throws SQLException {
        // For example, "h1:p1,h2:p2" gives two nodes keyed "h1:p1" and "h2:p2"; entries are not
        // trimmed.
        String[] ipPorts = clusterUrls.split(",");

        for (String ipPort : ipPorts) {
            cnNodes.put(ipPort, buildNodeByIpPort(ipPort));
            // Seeds the role map with false, so the comparator's lookup finds an entry for each
            // address before any heartbeat updates it.
            NodeInfoForRole.modifyNodesInfo(ipPort, false);
        }
    }

    @Override
    protected void initCmp() {
        nodeComparator = new GaussNodeComparatorCn();
    }

    /**
     * gauss cn node comparator
     *
     */
    public static class GaussNodeComparatorCn implements GaussNodeComparator {
        @Override
        public int compare(GaussClusterNode o1, GaussClusterNode o2) {
            boolean isValidForNode1 = o1.isOk();
            boolean isValidForNode2 = o2.isOk();

            // A healthy node sorts before an unhealthy one: if o1 is ok and o2 is not, the result
            // is -1.
            if (isValidForNode1 != isValidForNode2) {
                return isValidForNode1 ? -1 : 1;
            }

            // Only o1's separation setting and flag are consulted.
            if (o1.isUseRWSeparate()) {
                boolean isPrimaryFromFirstNode =
                    (Boolean) NodeInfoForRole.getNodesinfo().get(o1.getIpAndPort());
                boolean isPrimaryFromSecondeNode =
                    (Boolean) NodeInfoForRole.getNodesinfo().get(o2.getIpAndPort());
                // flag 1 puts primary nodes first, otherwise standby nodes first
                if (o1.getRwSeparateFlag() == 1) {
                    // With flag 1, a primary o1 and a standby o2 give -1; with any other flag the
                    // same pair gives 1, so the standby comes first.
                    if (isPrimaryFromFirstNode != isPrimaryFromSecondeNode) {
                        return isPrimaryFromFirstNode ? -1 : 1;
                    }
                } else {
                    if (isPrimaryFromFirstNode != isPrimaryFromSecondeNode) {
                        return (!isPrimaryFromFirstNode) ? -1 : 1;
                    }
                }
            }

            // Reached when health and role do not separate the two nodes.
            return compareBase(o1, o2);
        }
    }
}
