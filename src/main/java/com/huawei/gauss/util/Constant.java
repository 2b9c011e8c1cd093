/*
 * Gathers shared constants in an interface, so each field is implicitly public, static and final:
 * a base for data type numbers, AES-GCM key and IV sizes with a transformation string, a UTF-8
 * charset, a role code and the platform line separator. The nested Connection class groups
 * connection property key names together with host and port strings for Unix domain sockets. It
 * holds no state and cannot be instantiated.
 */
package com.huawei.gauss.util;

import java.nio.charset.Charset;

/**
 * 
 * Constant
 *
 */
public interface Constant
{
    /**
     * 数据类型编号的基准值
     */
    static final int GS_TYPE_BASE = 20000;
    
    // AES-GCM 加密相关常量
    static final int AES_128_KEY_LEN = 16;
    /**
     * A 12-byte IV is the usual nonce size for GCM, and the 16-byte key above gives AES-128, since
     * 16 bytes are 128 bits.
     */
    static final int AES_128_IV_LEN = 12;
    static final String AES_ALGO = "AES";
    /**
     * Written in the algorithm/mode/padding form that javax.crypto Cipher.getInstance accepts.
     */
    static final String AES_GCM_PKCS5_PADDING = "AES/GCM/PKCS5Padding";
    
    /**
     * Resolved once when the interface is initialised. Every Java platform must support UTF-8, so
     * this lookup does not fail.
     */
    static final Charset UTF_8_ENCODE = Charset.forName("UTF-8");
    
    static final int DB_ROLE_PRIMARY = 0;
    /**
     * Read from the system property when the interface is initialised, so a later change to that
     * property is not seen here.
     */
    static final String LINE_SEPARATE = System.getProperty("line.separator");
    
    /*
     * 功能描述: 连接数据库相关的常量
     * <p>
     */
    static class Connection
    {
        
        /**
         * The private constructor keeps this holder of constants from being instantiated.
         */
        private Connection() {
            
        }
        
        public static final String USERNAME = "user";
        
        public static final String PASSWORD = "password";
        
        public static final String LOGINTIMEOUT = "loginTimeout";
        
        public static final String SOCKETTIMEOUT = "socketTimeout";
        
        public static final String DEFAULT_SCHEMA = "defaultSchema";
        
        // 启用SSL的链接，注意useSSL与requireSSL的区别
        public static final String USESSL = "useSSL";
        
        public static final String REQUIRESSL = "requireSSL";
        
        public static final String VERIFYCERT = "verifyServerCertificate";
        
        public static final String USEROUTE = "useRoute";
        
        public static final String RULE_NAME = "rule_name";
        
        // Route query args
        public static final String RULE_ARGS = "rule_args";
        
        // SSL cipher suite
        public static final String SSLCIPHER = "sslCipher";
        
        public static final String IS_REVOCATION_ENABLED = "isRevocationEnabled";
        
        // 是否启用读写分离
        public static final String READ_WRITE_SEPARATION = "useRW";
        
        public static final String ENCODE_STATU = "encode_status";
        
        public static final String SHARD_RW_FLAG = "shardRwFlag";
        
        public static final String SINGLE_RW_FLAG = "singleRwFlag";
        
        public static final String MAX_REPLAY_LAG = "maxReplayLag";
        
        public static final String SERVER_NAME = "serverName";
        
        /**
         * 数据库连接地址
         */
        public static final String URL = "url";
        
        public static final String PORT = "port";
        
        public static final String DATABASE_NAME = "databaseName";
        
        public static final String DATASOURCE_NAME = "dataSourceName";
        
        public static final String INITIAL_CONN_NUM = "initialConnNum";
        
        public static final String MAX_CONN_NUM = "maxConnNum";
        
        public static final String IS_USE_ENV_FOR_SSL = "isUseEnvForSsl";
        
        public static final String TENANT_NAME = "tenantName";
        
        public static final String IS_USE_QUOTE_IDENTIFIERS = "useQuotedIdentifiers";
        
        public static final String SOCKET_FACTORY = "socketFactory";
        
        public static final String SOCKET_FACTORY_ARG = "socketFactoryArg";
        
        /**
         * Unix socket domain
         */
        public static final String UDS_DOMAIN = "localhost";
        
        /**
         * Unix socket default port
         */
        public static final String UDS_DEFAULT_PORT = "0";
    }
}
