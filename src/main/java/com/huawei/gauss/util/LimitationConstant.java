/*
 * Groups fixed integer limits in a constant-only interface: unit values, LOB and character-to-byte
 * bounds, SQL date and time text lengths, result-set markers, database metadata limits and
 * protocol message sizes.
 */
package com.huawei.gauss.util;

public interface LimitationConstant {
    
    public static final int LIMIT_ZERO = 0;
    
    public static final int LIMIT_ONE = 1;
    
    /**
     * LOB字段的最大长度
     */
    public static final int LIMIT_TO_LOB_MAX_LENGTH = 8000;

    /**
     * 字符转化为byte时的最大比例
     */
    public static final int LIMIT_CHAR_TO_BYTE_MAX_LENGTH = 3;
    
    /**
     * uuid的长度
     */
    public static final int LIMIT_ETRACE_ID_LENGTH = 32;
    /**
     * Ten and eight are the lengths of the JDBC date and time text forms yyyy-mm-dd and hh:mm:ss.
     */
    public static final int LIMIT_SQL_DATE_LENGTH = 10;
    public static final int LIMIT_SQL_TIME_LENGTH = 8;

    
    /**
     * 结果为零
     */
    public static final int RESULT_ZERO=0;
    
    /**
     * 结果集结束对应的fetch rows的值
     */
    public static final int RESULT_END_VALUE=-1;
    
    public static final int DATABASE_MAX_BINARY_LITERAL_LENGTH = 0;
    public static final int DATABASE_MAX_CATALOG_NAME_LENGTH = 0;
    
    /**
     * LOB字段消息体内，head头长度和LOB头长度LOB数据长度的长度
     */
    public static final int MSG_FIXED_LOB_BODY_INFO_LEN = 20;
    
    /**
     * 协议消息的长度
     */
    public static final int MSG_FIXED_HEAD_LENGTH = 16;
    
    /**
     * 默认的包的长度
     */
    public static final int MSG_PACKAGE_MAX_LENGTH = 98304;
}
