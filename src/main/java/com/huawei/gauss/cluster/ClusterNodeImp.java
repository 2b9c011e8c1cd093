/*
 * Models one coordinator node of a cluster. It holds the node's address, a status string, the last
 * health-check result, the last known primary/standby role and a count of connections opened
 * through it. checkOk probes the node with GaussNodeHealthDetector and caches the answer for isOk,
 * and it copies the node's role from NodeInfoForRole's shared map when one is recorded.
 * createConnection delegates to the parent class and lowers the count when opening fails, so the
 * count only balances if the caller raised it beforehand. refreshNodeInfo overwrites status and
 * cluster name from a Properties object, falling back to defaults.
 */
package com.huawei.gauss.cluster;

import com.huawei.gauss.cluster.api.ClusterNodeStatus;
import com.huawei.gauss.cluster.api.ClustserPropKeys;
import com.huawei.gauss.cluster.api.GaussClusterNode;
import com.huawei.gauss.cluster.check.GaussNodeHealthDetector;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussInfoImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.jdbc.inner.UrlAddress;

import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ClusterNodeImp extends GaussInfoImpl implements GaussClusterNode {

    /**
     * Used both as the initial status and as the fallback when refreshNodeInfo finds no status
     * property.
     */
    private static final ClusterNodeStatus DEFAULT_STATUS = ClusterNodeStatus.ONLINE;

    private String cnClusterName;

    private String status = DEFAULT_STATUS.getValue();

    // the last cluster node check result
    private AtomicBoolean lastCheckResult = new AtomicBoolean(true);
    /**
     * Starts true and is changed only by checkOk, from the role map where true marks a primary
     * node.
     */
    private AtomicBoolean lastRWStatus = new AtomicBoolean(true);

    // connections established to this CN by refer to this cluster
    private final AtomicInteger establishedCount = new AtomicInteger(0);

    private boolean isUseRWSeparate = false;

    private int rwSeparateFlag = 0;

    /**
     * Builds the node without parsing any URL; an address can be supplied afterwards through
     * initBaseInfo.
     */
    public ClusterNodeImp() {
        super();
        this.isCluster = true;
    }

    /**
     * The URL's address doubles as the initial cluster name until refreshNodeInfo replaces it.
     */
    public ClusterNodeImp(String url) throws SQLException {
        super();
        UrlAddress urlAddress = parseUrl(url);
        initBaseInfo(urlAddress);
        this.setCnClusterName(urlAddress.getAddress());
        this.isCluster = true;
    }

    @Override
    public int getRwSeparateFlag() {
        return rwSeparateFlag;
    }

    @Override
    public void setRwSeparateFlag(int rwSeperateFlag) {
        this.rwSeparateFlag = rwSeperateFlag;
    }

    @Override
    public boolean isUseRWSeparate() {
        return isUseRWSeparate;
    }

    @Override
    public void setUseRWSeparate(boolean isUseRWSeperate) {
        this.isUseRWSeparate = isUseRWSeperate;
    }

    @Override
    public synchronized void initBaseInfo(UrlAddress urlAddress) {
        this.setUrlAddress(urlAddress);
    }

    @Override
    public String getCnClusterName() {
        return this.cnClusterName;
    }

    @Override
    public void setCnClusterName(String cnClusterName) {
        this.cnClusterName = cnClusterName;
    }

    @Override
    public boolean checkOk() {
        // The probe result is stored first, so isOk sees the new value even if the role lookup
        // below does nothing.
        this.lastCheckResult
                .set(GaussNodeHealthDetector.isOk(this.getIpAndPort()));
        // The role map is keyed by the same ip:port string; a null means the node's role was never
        // recorded, and the previous lastRWStatus is kept.
        Boolean isPrimary = NodeInfoForRole.getNodesinfo().get(this.getIpAndPort());
        if (isPrimary != null) {
            this.lastRWStatus.set(isPrimary.booleanValue());
        }
        return this.lastCheckResult.get();
    }

    @Override
    public void decreaseConnCount() {
        this.establishedCount.decrementAndGet();
    }

    @Override
    public void increaseConnCount() {
        this.establishedCount.incrementAndGet();
    }

    @Override
    public int getEstablishedCount() {
        return this.establishedCount.get();
    }

    @Override
    public boolean isOk() {
        // Returns the cached result of the last checkOk without probing the node again.
        return this.lastCheckResult.get();
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    @Override
    public GaussConnectionImpl createConnection(GaussSubDriverAbstract driver,
            Properties props) throws SQLException {
        GaussConnectionImpl conn = null;
        try {
            conn = super.createConnection(driver, props);
        } catch (SQLException e) {
            // Undoes the count for a connection that was never established, then rethrows the
            // original error unchanged.
            this.decreaseConnCount();
            throw e;
        }
        return conn;
    }

    @Override
    public void refreshNodeInfo(Properties props) {
        // A missing status property resets the node to ONLINE, and a missing name falls back to
        // ip:port rather than the URL address the constructor used.
        setStatus(props.getProperty(ClustserPropKeys.K_STATUS.getValue(),
                DEFAULT_STATUS.getValue()));
        setCnClusterName(props.getProperty(
                ClustserPropKeys.K_CLS_NAME.getValue(), getIpAndPort()));
    }

    @Override
    public String toString() {
        // Only the listed fields are printed; the read/write separation settings and the role flag
        // are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("ClusterNodeInfo");
        sb.append(":{");
        sb.append("isCluster=").append("[").append(this.isCluster).append("]");
        sb.append(", ");
        sb.append("ipAndPort=").append("[").append(this.getIpAndPort())
                .append("]");
        sb.append(", ");
        sb.append("originalUrl=").append("[").append(this.originalUrl)
                .append("]");
        sb.append(", ");
        sb.append("status=").append("[").append(this.status).append("]");
        sb.append(", ");
        sb.append("lastCheckResult=").append("[").append(this.lastCheckResult)
                .append("]");
        sb.append(", ");
        sb.append("establishedCount=").append("[").append(this.establishedCount)
                .append("]");
        sb.append("}");
        return sb.toString();
    }
}
