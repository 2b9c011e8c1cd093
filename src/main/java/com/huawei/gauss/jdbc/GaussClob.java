package com.huawei.gauss.jdbc;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * GAUSS 提供的CLOB
 *
 */
public interface GaussClob extends Clob {
    /**
     * 设置该对象里面的chars
     *
     * @param chars  char数据
     * @param offset 起始的位置，0-chars.len
     * @param len    长度0-chars.len
     * @return 返回长度0-chars.len
     * @throws SQLException 设置失败时抛出
     */
    int setChars(char[] chars, int offset, int len) throws SQLException;

    /**
     * 获取内容
     *
     * @return 返回clob 对应的内容
     * @throws SQLException 如果中间解码异常会抛出
     */
    String getContent() throws SQLException;
}
