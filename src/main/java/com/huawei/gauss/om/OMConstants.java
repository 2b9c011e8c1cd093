/*
 * Collects the short string names under which connection options are looked up, covering timeouts,
 * SSL material, read/write separation, tenant, quoting and socket factory settings. Interface
 * fields are implicitly public, static and final, so a class implementing this interface can use
 * them unqualified; the Configs class in the configuration manager is one such class. These names
 * differ from the prefixed keys that the configuration manager reads from its properties files.
 */
package com.huawei.gauss.om;

/**
 * 定义OM相关常量
 */
public interface OMConstants
{
    /**
     * 登陆超时标识符
     */
    static final String KEY_LOGIN_TIMEOUT = "loginTimeout";

    /**
     * socket超时标识符
     */
    static final String KEY_SOCKET_TIMEOUT = "socketTimeout";   

    /**
     * 使用路由特性标识符
     */
    static final String KEY_USE_ROUTE = "useRoute";

    /**
     * 指定是否使用SSL标识符
     */
    static final String KEY_USE_SSL = "useSSL";

    /**
     * 指定是否需要SSL标识符
     */
    static final String KEY_REQUIRE_SSL = "requireSSL";

    /**
     * 指定是否检查服务端证书是否合法的标识符
     */
    static final String KEY_VERIFY_SERVER_CERT = "verifyServerCertificate";

    /**
     * 客户端证书KeyStore标识符
     */
    static final String KEY_SSL_CLIENT_KEYSTORE = "keyStore";

    /**
     * 客户端证书KeyStore类型标识符
     */
    static final String KEY_SSL_CLIENT_KEYSTORE_TYPE = "keyStoreType";

    /**
     * 客户端证书KeyStore密码标识符
     */
    static final String KEY_SSL_CLIENT_KEYSTORE_PASSWORD = "keyStorePassword";

    /**
     * 信任证书truststore标识符
     */
    static final String KEY_SSL_TRUST_KEYSTORE = "trustStore";

    /**
     * 信任证书truststore类型标识符
     */
    static final String KEY_SSL_TRUST_KEYSTORE_TYPE = "trustStoreType";

    /**
     * 信任证书truststore密码标识符
     */
    static final String KEY_SSL_TRUST_KEYSTORE_PASSWORD = "trustStorePassword";

    /**
     * 指定支持的ssl安全算法集的标识符
     */
    static final String KEY_SSL_ENABLED_CIPHER_SUITES = "sslCipher";

    /**
     * 判断是否开启证书吊销校验
     */
    static final String KEY_IS_REVOCATION_ENABLED = "isRevocationEnabled";

    /**
     * 判断是否支持读写分离
     */
    static final String KEY_READ_WRITE_SEPARATION = "dnReadWriteSeparation";
    
    /**
     * Key "shardReadWriteSeparation", kept apart from the "dnReadWriteSeparation" key above so the
     * two can be set independently.
     */
    static final String KEY_SHARD_RW_SEPERATION = "shardReadWriteSeparation";
    
    /**
     * Key "singleReadWriteSeparation", a third read/write separation name alongside the dn and
     * shard variants.
     */
    static final String KEY_SINGLE_RW_SEPERATION = "singleReadWriteSeparation";

    /**
     * 最大回放延迟标识符
     */
    static final String KEY_MAX_REPLAY_LAG = "maxReplayLag";
    
    /**
     * 是否使用环境变量方式配置ssl
     */
    static final String KEY_IS_USE_ENV_FOR_SSL_FLAG = "isUseEnvForSsl";
    
    /**
     * 租户名称标识符
     */
    static final String KEY_TENANT_FLAG = "tenantName";
    
    /**
     * enable quoted_all_identifiers
     */
    static final String KEY_QUOTE_FLAG = "useQuotedIdentifiers";

    /**SOCKET工厂标识符*/
    static final String SOCKET_FACTORY = "socketFactory";

    /**SOCKET工厂参数标识符*/
    static final String SOCKET_FACTORY_ARG = "socketFactoryArg";
}
