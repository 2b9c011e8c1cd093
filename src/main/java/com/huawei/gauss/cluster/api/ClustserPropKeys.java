package com.huawei.gauss.cluster.api;

/**
 * Keys read by ClusterNodeImp.refreshNodeInfo for a node's status and cluster name.
 */
public enum ClustserPropKeys
{
    K_STATUS("status"),
    K_CLS_NAME("clsName");

    /**
     * 键值
     */
    private String value;

    /**
     * 构造器
     *
     * @param keyStr 键值字符串
     */
    ClustserPropKeys(String keyStr)
    {
        this.value = keyStr;
    }

    /**
     * 获取枚举的键字符串
     *
     * @return 枚举的键字符串
     */
    public String getValue()
    {
        return value;
    }
}
