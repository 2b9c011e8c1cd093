package com.huawei.gauss.cluster.api;

import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussSubDriverAbstract;
import com.huawei.gauss.jdbc.inner.UrlType;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * GaussDB cluster information
 *
 */
public interface GaussCluster {
    /**
     * cluster detect function
     */
    void detect();

    /**
     * refresh node's status
     */
    void refreshNodesStatus();

    /**
     * get useful nodes, sorted
     *
     * @return List
     */
    List<GaussClusterNode> getUsefulNodeListSorted();

    /**
     * get gaussNode
     *
     * @param gaussNode gaussNode
     * @return GaussClusterNode
     */
    GaussClusterNode getNode(String gaussNode);

    /**
     * get connection
     *
     * @param subDriver subDriver
     * @param connectProperties connectProperties
     * @param urlType urlType
     * @param availableNodes availableNodes
     * @return GaussConnectionImpl
     * @throws SQLException sql exception
     */
    GaussConnectionImpl getConnection(GaussSubDriverAbstract subDriver, Properties connectProperties, UrlType urlType,
        List<String> availableNodes) throws SQLException;

    /**
     * get useful node list
     *
     * @param connectProperties connectProperties
     * @return List
     */
    List<GaussClusterNode> getUsefulNodeList(Properties connectProperties);

    /**
     * get useful nodes, sorted, excluding backupUrlsList
     *
     * @param backupUrlsList backupUrlsList
     * @return List
     */
    List<GaussClusterNode> getUsefulNodesSortedAfterExclude(final List<String> backupUrlsList);
}
