package com.huawei.gauss.jdbc;

import java.nio.charset.Charset;

/**
 * 需要记录的连接信息
 *
 */
public interface GaussInfo extends GaussNodeInfo {
    /**
     * 获取字符集
     *
     * @return Charset
     */
    Charset getCharset();

    /**
     * 设置最原始的url
     *
     * @param originalUrl originalUrl
     */
    void setOriginalUrl(String originalUrl);

    /**
     * 获取最原始的url
     *
     * @return 最原始的url
     */
    String getOriginalUrl();

    /**
     * 获取用户名
     *
     * @return String
     */
    String getUser();

    /**
     * 设置用户名
     *
     * @param user user
     */
    void setUser(String user);

    /**
     * 将另外的info中重要的信息初始化到当前info中
     *
     * @param from 需要copy数据的info
     */
    void initConnInfoFrom(GaussInfo from);
}
