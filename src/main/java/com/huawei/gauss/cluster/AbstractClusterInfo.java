/*
 * Keeps a cluster's nodes keyed by "ip:port" and hands out connections with simple load balancing.
 * getConnection makes at most one attempt per node that was usable at the start. Each attempt
 * picks, under a lock, a random node among those tied at the front of the comparator's order and
 * raises that node's connection count. For non-ETCD URLs, unless dnReadWriteSeparation is true,
 * the node must also report itself PRIMARY. A failed or rejected node is excluded before the next
 * try, and its connection is closed with the count lowered. Subclasses supply the comparator and
 * fill the node map.
 */
package com.huawei.gauss.cluster;

import com.huawei.gauss.cluster.api.GaussCluster;
import com.huawei.gauss.cluster.api.GaussClusterNode;
import com.huawei.gauss.cluster.api.GaussNodeComparator;
import com.huawei.gauss.cluster.check.CheckConnectionPool;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.jdbc.inner.UrlType;
import com.huawei.gauss.util.IOUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractClusterInfo implements GaussCluster {
    /**
     * A SQLException with this code stops the retries: getConnection rethrows it at once instead
     * of trying another node.
     */
    private static final int ERR_TABLE_OR_VIEW_NOT_EXIST = 843;
    /**
     * Thread-safe map whose keys are the same ip:port strings checked against excludedUrls and
     * looked up by getNode.
     */
    protected final Map<String, GaussClusterNode> cnNodes = new ConcurrentHashMap<>(10);
    protected String clusterUrls;
    /**
     * Set by initCmp; the sorts and findTopEqualRatioNodeCount rely on it being non-null.
     */
    protected GaussNodeComparator nodeComparator;
    protected final Random random = new Random();

    public AbstractClusterInfo(String clusterUrls) {
        this.clusterUrls = clusterUrls;
        // Called from the constructor, so a subclass's initCmp runs before that subclass's own
        // field initializers and constructor body, and must not depend on them.
        initCmp();
    }

    /**
     * 初始化比较器
     */
    protected abstract void initCmp();

    /**
     * 刷新节点状态，默认不做处理
     */
    @Override
    public void refreshNodesStatus() {
    }

    /**
     * 获取集群可用节点，并且根据权值，从小到大进行排序
     *
     * @return List<GaussClusterNode> ,返回所有的可用节点的List
     */
    @Override
    public List<GaussClusterNode> getUsefulNodeListSorted() {
        List<GaussClusterNode> usefulNodes = new ArrayList<GaussClusterNode>();
        Iterator<Entry<String, GaussClusterNode>> it = this.cnNodes.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, GaussClusterNode> entry = it.next();
            GaussClusterNode node = entry.getValue();
            // Nodes that are not isOk stay in the map but are left out of the list.
            if (node.isOk()) {
                usefulNodes.add(node);
            }

            // 找到可用连接数最小的Node和个数
            Collections.sort(usefulNodes, nodeComparator);

        }
        return usefulNodes;
    }

    /**
     * 获取集群可用节点，
     *
     * @param prop Properties
     * @return 返回所有的可用节点的List
     */
    @Override
    public List<GaussClusterNode> getUsefulNodeList(Properties prop) {
        List<GaussClusterNode> usefulNodes = new ArrayList<GaussClusterNode>();
        // When this property is absent, every node gets separation off and flag 0. A non-numeric
        // value makes parseInt below throw NumberFormatException.
        String singleRwFlag = prop.getProperty("singleReadWriteSeparation");
        Iterator<Entry<String, GaussClusterNode>> it = this.cnNodes.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, GaussClusterNode> entry = it.next();
            GaussClusterNode node = entry.getValue();
            // 把每个节点的ipAddr和Port注册到探活任务中
            // A copy: the driver removes the password from prop after connecting; the heartbeat needs it.
            CheckConnectionPool.registeGaussNodeConnInfo(entry.getKey(), (Properties) prop.clone());
            // singleRwFlag orders the nodes by role: rw puts the primary first, ros and roa the standbys.
            node.setUseRWSeparate(singleRwFlag != null);
            node.setRwSeparateFlag(singleRwFlag == null ? 0 : Integer.parseInt(singleRwFlag));
            if (node.isOk()) {
                usefulNodes.add(node);
            }

        }
        return usefulNodes;
    }

    /**
     * 获取排除指定节点后的集群可用节点，并且根据权值，从小到大进行排序
     *
     * @return List<GaussClusterNode> ,返回所有的可用节点的List
     */
    @Override
    public List<GaussClusterNode> getUsefulNodesSortedAfterExclude(List<String> excludedUrls) {
        List<GaussClusterNode> usefulNodes = new ArrayList<GaussClusterNode>();
        Iterator<Entry<String, GaussClusterNode>> it = this.cnNodes.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, GaussClusterNode> entry = it.next();
            // An exact string match against the map key, so excluded entries must be written
            // exactly as the keys are.
            if (excludedUrls.contains(entry.getKey())) {
                continue;
            }
            GaussClusterNode node = entry.getValue();
            if (node.isOk()) {
                usefulNodes.add(node);
            }
            // 找到可用连接数最小的Node和个数
            Collections.sort(usefulNodes, nodeComparator);

        }
        return usefulNodes;
    }

    /**
     * 根据key获取GaussZenith集群中的一个节点
     *
     * @param nodeIpAndPort IP:Port
     * @return 在GaussZenith集群中对应key的那个节点
     */
    @Override
    public GaussClusterNode getNode(String nodeIpAndPort) {
        return this.cnNodes.get(nodeIpAndPort);
    }


    /**
     * Counts the nodes the comparator ranks equal to the first one (health, role order under
     * read/write separation, established count); the list must be non-empty or get(0) throws. For
     * counts 2,2,2,5 it returns 3, and the random pick lands on one of those tied nodes.
     */
    private int findTopEqualRatioNodeCount(List<GaussClusterNode> sortedNodes) {
        int num = 1;
        for (int i = 1; i < sortedNodes.size(); i++) {
            if (nodeComparator.compare(sortedNodes.get(0), sortedNodes.get(i)) == 0) {
                num++;
            }
        }
        return num;
    }

    /**
     * 从排序后的可用节点中随机选取一个节点，并增加其连接计数
     *
     * @throws SQLException 没有可用节点时抛出
     */
    protected synchronized GaussClusterNode getGaussNodeInfo(List<String> excludedUrls) throws SQLException {
        // Runs under this instance's lock, so choosing a node and increaseConnCount happen as one
        // step and concurrent callers see each other's counts.
        List<GaussClusterNode> usefulNodes = null;
        // null means no exclusions; getConnection passes its list, which it creates after the
        // first failed node.
        if (excludedUrls == null) {
            usefulNodes = this.getUsefulNodeListSorted();
        } else {
            usefulNodes = this.getUsefulNodesSortedAfterExclude(excludedUrls);
        }
        if (usefulNodes.size() > 0) {
            int seed = findTopEqualRatioNodeCount(usefulNodes);
            // For example, a seed of 3 gives an index from 0 to 2, spreading connections across
            // the tied front nodes.
            int randomIndex = random.nextInt(seed);
            GaussClusterNode gaussNode = usefulNodes.get(randomIndex);
            // The count rises here; a connection that is not kept must be released with
            // decreaseConnCount, as postProcessConn does.
            gaussNode.increaseConnCount();
            return gaussNode;
        }

        throw ExceptionUtil.createClusterException(
                "There is no useful Zenith Node, url is [" + clusterUrls + "].", "08006", 303);
    }

    /**
     * 通过负载均衡器分配GaussDB的连接，如果允许重试，则自动换节点建立连接
     *
     * @param driver
     * @param props
     * @param urlType
     * @param excludedUrls
     * @return
     * @throws SQLException
     */
    @Override
    public GaussConnectionImpl getConnection(GaussSubDriverAbstract driver, Properties props, UrlType urlType,
                                             List<String> excludedUrls) throws SQLException {
        // Besides sizing the retry count, this call registers each node's connection info for
        // heartbeat checks and sets its read/write-separation flags.
        List<GaussClusterNode> usefulNodes = this.getUsefulNodeList(props);
        Throwable exception = null;
        GaussConnectionImpl conn = null;
        PreparedStatement pStatement = null;
        ResultSet rSet = null;
        boolean isPrimary = false;
        // With 3 usable nodes the loop runs at most 3 times; getGaussNodeInfo throws earlier if
        // every remaining node is excluded or down.
        int tryTimes = usefulNodes.size();
        while (tryTimes-- > 0) {
            GaussClusterNode gsNodeInfo = getGaussNodeInfo(excludedUrls);
            try {
                // ETCD URLs keep the connection without any primary check.
                if (urlType == UrlType.ETCD) {
                    conn = gsNodeInfo.createConnection(driver, props);

                } else if (urlType == UrlType.RW_SEPARATION) {
                    String rwSeparation = props.getProperty("dnReadWriteSeparation", "false");
                    boolean isRWSeparation = Boolean.valueOf(rwSeparation);
                    // With dnReadWriteSeparation true, any node is accepted and marked primary so
                    // that the finally block keeps the connection.
                    if (isRWSeparation) {
                        conn = gsNodeInfo.createConnection(driver, props);
                        isPrimary = true;
                    } else {
                        conn = gsNodeInfo.createConnection(driver, props);
                        // 校验是否为主节点
                        isPrimary = checkIsPrimary(conn, rSet, pStatement, gsNodeInfo);
                    }
                } else {
                    conn = gsNodeInfo.createConnection(driver, props);
                    // 校验是否为主节点
                    isPrimary = checkIsPrimary(conn, rSet, pStatement, gsNodeInfo);
                }

            } catch (SQLException e) {
                // postProcessConn does nothing when conn is null, so this only closes a connection
                // opened before the failure, such as when checkIsPrimary throws.
                postProcessConn(gsNodeInfo, conn);
                conn = null;
                exception = e;
                // The error is logged and kept as the cause for the final exception, so the loop
                // goes on to the next node.
                ExceptionUtil.handleUnThrowException("get connection from one node failed", e);
                if (e.getErrorCode() == ERR_TABLE_OR_VIEW_NOT_EXIST) {
                    throw e;
                }
            } finally {
                // For non-ETCD types, a connection not confirmed as primary is closed and its
                // count released here, leaving conn null so the loop moves on.
                if (urlType != UrlType.ETCD) {
                    IOUtils.closeResultsetQuietly(rSet);
                    IOUtils.closeStatementQuietly(pStatement);
                    if (!isPrimary) {
                        postProcessConn(gsNodeInfo, conn);
                        conn = null;
                    }
                }
            }

            // 连接创建成功
            if (conn != null) {
                String singleRwFlag = props.getProperty("singleReadWriteSeparation");
                // The read/write-separation settings and the node's primary flag from
                // NodeInfoForRole, which defaults to false for an unknown node, are copied onto
                // the connection before it is returned.
                conn.setSingleRWSeperate(singleRwFlag != null);
                conn.setRwFlag(singleRwFlag == null ? 0 : Integer.parseInt(singleRwFlag));
                conn.setPrimary(NodeInfoForRole.getNodesinfo().getOrDefault(gsNodeInfo.getIpAndPort(), false));
                return conn;
            }

            // 排除失败的节点后重试
            if (excludedUrls == null) {
                excludedUrls = new ArrayList<String>();
            }
            // The failed node is excluded from later picks; when the caller passed a list, that
            // same list is extended.
            excludedUrls.add(gsNodeInfo.getIpAndPort());
        }

        StringBuilder err = new StringBuilder();
        // An empty starting list means no node was usable. Otherwise every attempt failed, and the
        // most recent SQLException, if there was one, becomes the cause.
        if (usefulNodes.size() == 0) {
            err.append("There is no useful Zenith Node,");
            err.append(" url is [").append(clusterUrls).append("].");
            throw ExceptionUtil.createClusterException(err.toString(), "08006", 303);
        } else {
            err.append("Can not create connection from Zenith cluster");
            err.append(",maybe user or password is invalid ,please check.");
            err.append(" URL is [").append(clusterUrls).append("].");
            throw ExceptionUtil.createClusterException(err.toString(), "08006", 303, exception);
        }

    }

    /**
     * 构造集群节点
     */
    protected abstract void buildNodes() throws SQLException;

    /**
     * 根据IP:Port构造一个集群节点
     */
    protected GaussClusterNode buildNodeByIpPort(String ipPort) throws SQLException {
        // Surrounding whitespace is trimmed before the node is built, and the node also records
        // the whole cluster URL.
        GaussClusterNode tmpNode = new ClusterNodeImp(ipPort.trim());
        tmpNode.setOriginalUrl(this.clusterUrls);
        return tmpNode;
    }

    /*
     * 校验是否为主节点
     */
    private boolean checkIsPrimary(GaussConnectionImpl conn, ResultSet rSet, PreparedStatement pStatement,
                                   GaussClusterNode gsNodeInfo) throws SQLException {
        try {
            // True only when the first row's first column is exactly "PRIMARY" (compareTo is
            // case-sensitive); no rows gives false.
            pStatement = conn.prepareStatement("SELECT DATABASE_ROLE FROM DB_NODE_INFO");
            rSet = pStatement.executeQuery();
            if (rSet.next() && "PRIMARY".compareTo(rSet.getString(1)) == 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            IOUtils.closeResultsetQuietly(rSet);
            IOUtils.closeStatementQuietly(pStatement);
        }
    }

    private void postProcessConn(GaussClusterNode gsNodeInfo, GaussConnectionImpl conn) {
        // Does nothing for null, so callers may pass conn as is; otherwise it lowers the node's
        // count before closing the connection.
        if (conn != null) {
            gsNodeInfo.decreaseConnCount();
            IOUtils.closeConnectionQuietly(conn);
        }
    }

}
