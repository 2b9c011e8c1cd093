package com.huawei.gauss.cluster.api;

import com.huawei.gauss.jdbc.GaussInfo;

import java.util.Properties;

/**
 * data node information
 *
 */
public interface GaussClusterNode extends GaussInfo {
    /**
     * get info name
     *
     * @return CnClusterName
     */
    String getCnClusterName();

    /**
     * set info name
     *
     * @param cnClusterName CnClusterName
     */
    void setCnClusterName(String cnClusterName);

    /**
     * health check
     *
     * @return boolean
     */
    boolean checkOk();

    /**
     * decrease connection
     */
    void decreaseConnCount();

    /**
     * increase connection
     */
    void increaseConnCount();

    /**
     * get getEstablishedCount
     *
     * @return int
     */
    int getEstablishedCount();

    /**
     * get health state of node
     *
     * @return boolean
     */
    boolean isOk();

    /**
     * set node state
     *
     * @param str status string
     */
    void setStatus(String str);

    /**
     * get node state
     *
     * @return status string
     */
    String getStatus();

    /**
     * Refresh node information.
     *
     * @param prop client input prop
     */
    void refreshNodeInfo(Properties prop);

    /**
     * get isUseRWSeparate
     *
     * @return isUseRWSeparate
     */
    boolean isUseRWSeparate();

    /**
     * set useRWSeparate
     *
     * @param isUseRWSeparate isUseRWSeparate
     */
    void setUseRWSeparate(boolean isUseRWSeparate);

    /**
     * get rwSeparateFlag
     *
     * @return rwSeparateFlag
     */
    int getRwSeparateFlag();

    /**
     * set rwSeparateFlag
     *
     * @param rwSeparateFlag rwSeparateFlag
     */
    void setRwSeparateFlag(int rwSeparateFlag);
}
