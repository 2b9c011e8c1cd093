/*
 * Builds one process-wide set of driver settings at class initialization. The constructor fills a
 * single Properties object in two steps: first from a resource found through the driver's class
 * loader, then from a system class path resource. A key present in both files takes the second
 * file's value. Only after both loads does it build the inner Configs object, whose field
 * initializers parse each key with a default; the public getters just return those parsed fields.
 * Load failures are logged and swallowed, so a missing or unreadable file leaves the defaults in
 * force.
 */
package com.huawei.gauss.om;

import com.huawei.gauss.exception.ExceptionUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * 配置管理类
 */
public class ConfigManager
{
    /**
     * Eagerly created when the class is initialized, so the settings are read once and never
     * reloaded; later edits to the files have no effect in a running JVM.
     */
    static final ConfigManager CONFIG_MANAGER = new ConfigManager();
    /**
     * Shared with Configs: the two loads below write into it, and Configs reads it while its
     * fields initialize.
     */
    private Properties properties = new Properties();
    private Configs configs;

    private ConfigManager()
    {
        try
        {
            // Loaded first so the system file loaded next can override any of these keys, since
            // Properties.load replaces existing entries that have the same name.
            PropertyLoader.loadResourceProperties(properties, "zenith.jdbc.inner.properties");
        }
        catch (IOException e)
        {
            // not throw out, using default config.
            ExceptionUtil.handleUnThrowException("Exception occur when load property", e);
        }
        try
        {
            PropertyLoader.loadSystemProperties(properties, "zenith.jdbc.properties");
        }
        catch (IOException e)
        {
            // not throw out, using default config.
            ExceptionUtil.handleUnThrowException("Exception occur when load property", e);
        }

        // Must come after both loads, because Configs reads the properties only while it is being
        // built here. A non-numeric integer value makes Integer.parseInt throw, which escapes this
        // constructor and fails initialization of the class.
        configs = new Configs();
    }

    public static final ConfigManager getInstance()
    {
        return CONFIG_MANAGER;
    }

    public int getULoginTimeout()
    {
        return configs.uLoginTimeout;
    }

    public int getUSocketTimeout()
    {
        return configs.uSocketTimeout;
    }

    public boolean getUSocketTCPNoDelay()
    {
        return configs.isSocketTCPNoDelay;
    }

    public int getUSocketSendBufferSize()
    {
        return configs.uSocketTCPSendBufferSize;
    }

    public boolean getUCheckFeatureSupported()
    {
        return configs.isCheckFeatureSupported;
    }

    public int getUSocketReceiveBufferSize()
    {
        return configs.uSocketTCPReceiveBufferSize;
    }

    public int getBufferSegmentSize()
    {
        return configs.uBufferSegmentSize;
    }

    public String getClientKeyStore()
    {
        return configs.uClientCertKeyStore;
    }

    public String getClientKeyStoreType()
    {
        return configs.uClientCertKeyStoreType;
    }

    public String getClientKeyStorePassword()
    {
        return configs.uClientCertKeyStorePassword;
    }

    public String getTrustKeyStore()
    {
        return configs.uTrustCertKeyStore;
    }

    public String getTrustKeyStoreType()
    {
        return configs.uTrustCertKeyStoreType;
    }

    public String getEnabledSSLCipherSuites()
    {
        return configs.uEnabledSSLCipherSuites;
    }

    public String getTrustKeyStorePassword()
    {
        return configs.uTrustCertKeyStorePassword;
    }

    /**
     * Inner, non-static class, so its field initializers can read the enclosing properties; every
     * key falls back to the given default when absent.
     */
    private class Configs implements OMConstants
    {
        private int uLoginTimeout = Integer.parseInt(
                properties.getProperty("zenith.jdbc.loginTimeout", "0"));
        private int uSocketTimeout = Integer.parseInt(
                properties.getProperty("zenith.jdbc.socketTimeout", "0"));
        /**
         * Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
         * "yes" turns this off rather than keeping the default.
         */
        private boolean isSocketTCPNoDelay = Boolean.parseBoolean(
                properties.getProperty("zenith.jdbc.socket.tcpnodelay", "true"));
        private int uSocketTCPSendBufferSize = Integer.parseInt(
                properties.getProperty("zenith.jdbc.socket.tcpsendbuffersize", "98304"));
        private int uSocketTCPReceiveBufferSize = Integer.parseInt(
                properties.getProperty("zenith.jdbc.socket.tcpreceivebuffersize", "131072"));
        private boolean isCheckFeatureSupported = Boolean.parseBoolean(
                properties.getProperty("zenith.jdbc.checkfeaturenotsupported", "true"));
        private int uBufferSegmentSize = Integer.parseInt(
                properties.getProperty("zenith.jdbc.socket.buffersegmentsize", "8192"));

        private String uClientCertKeyStore = properties.getProperty("zenith.jdbc.ssl.keyStore", "");

        private String uClientCertKeyStoreType = properties.getProperty("zenith.jdbc.ssl.keyStoreType", "JKS");

        private String uClientCertKeyStorePassword = properties.getProperty("zenith.jdbc.ssl.keyStorePassword", "");

        private String uTrustCertKeyStore = properties.getProperty("zenith.jdbc.ssl.trustStore", "");

        private String uTrustCertKeyStoreType = properties.getProperty("zenith.jdbc.ssl.trustStoreType", "JKS");

        private String uTrustCertKeyStorePassword = properties.getProperty("zenith.jdbc.ssl.trustStorePassword", "");

        private String uEnabledSSLCipherSuites = properties.getProperty("zenith.jdbc.ssl.ciphers", "");
    }
}
