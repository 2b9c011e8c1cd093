package com.huawei.gauss.cluster.api;

import java.util.Comparator;

/**
 * 节点比较
 */
public interface GaussNodeComparator extends Comparator<GaussClusterNode>
{
    /**
     * 比较两个节点连接计数
     *
     * @param o1
     * @param o2
     * @return 大于0 o1 > o2，等于0 o1 = o2, 小于0 o1 < o2
     */
    default int compareBase(GaussClusterNode o1, GaussClusterNode o2)
    {
        // A node with fewer established connections sorts first; counts 2 and 5 give -3.
        return o1.getEstablishedCount() - o2.getEstablishedCount();
    }
}
