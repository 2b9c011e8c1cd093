/*
 * Upgrades a connected client socket channel to a TLS socket and stores the resulting socket and
 * streams back on the IOClientImpl. convertSocketToSSLSocket asks the synchronized
 * getSSLSocketFactory for a fresh SSLContext, which is built in a fixed order: read key and trust
 * store settings from the ConfigManager, fill any empty ones from system or connection properties,
 * load the client key managers, wrap the trust managers in GaussX509TrustManager, then init the
 * context. The socket then gets TLS versions and an allow-listed cipher set before the handshake.
 * Every failure surfaces as a JDBCException with SQL state 08000 and code 333, and
 * convertSocketToSSLSocket also closes the client's socket resources when it fails.
 */
package com.huawei.gauss.handler.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.util.IOUtils;
import com.huawei.gauss.util.lang.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class is used to create SSL socket, make IOSession encrypted.
 */
public class IOClientSSL {
    /**
     * SQL state used for SSL errors
     */
    private static final String SQL_STATE_BAD_SSL_PARAMS = "08000";

    /**
     * Used to set SSL parameter of client
     */
    private static final String[] CLIENT_KEY_STORE = {
        "javax.net.ssl.keyStore", "javax.net.ssl.keyStoreType", "javax.net.ssl.keyStorePassword"
    };

    /**
     * Used to set SSL parameter of the trust store
     */
    private static final String[] TRUST_KEY_STORE = {
        "javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"
    };

    /**
     * Index 0 is the default key store type used when none is configured, and index 1 is the
     * protocol name passed to SSLContext.getInstance.
     */
    private static final String[] ENCRY_TYPE = {"JKS", "TLS"};

    /**
     * Enabled only when the socket reports TLSv1.3 among its supported protocols; otherwise
     * SSL_COMPATIBLE_PROTOCOLS stays in effect.
     */
    private static final String[] SSL_ENABLE_PROTOCOLS = {"TLSv1.3", "TLSv1.2"};

    private static final String[] SSL_COMPATIBLE_PROTOCOLS = {"TLSv1.2"};

    /**
     * Allow-list applied to both user-configured and default cipher suites; the first two are TLS
     * 1.3 suites, the rest TLS 1.2 ECDHE suites with AES-GCM.
     */
    private static final HashSet<String> SUPPORT_TLS_CIPHERS = new HashSet<>(Arrays.asList(
            "TLS_AES_256_GCM_SHA384",
            "TLS_AES_128_GCM_SHA256",
            "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
    ));

    /**
     * Property key for a certificate revocation list path, read by GaussX509TrustManager only when
     * server certificate verification is on.
     */
    private static final String SSL_CRL = "javax.net.ssl.crl";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private IOClientSSL() {
    }

    /**
     * This method is used to replace socket with SSL socket.
     *
     * @param ioClient IO client.
     * @throws SQLException exception
     */
    public static void convertSocketToSSLSocket(IOClientImpl ioClient) throws SQLException {
        // Any IOException, including a failed handshake, and any JDBCException raised while
        // building the factory are caught below so the socket resources are released before
        // rethrowing.
        try {
            SSLSocketFactory sslFact = getSSLSocketFactory(ioClient);
            // Layers TLS over the already connected plain socket; the final true makes closing the
            // SSL socket also close the underlying socket.
            SSLSocket sslSock = (SSLSocket) sslFact.createSocket(ioClient.getSocketChannel().socket(),
                    ioClient.getUrlAddress().getAddress(), Integer.parseInt(ioClient.getUrlAddress().getPort()), true);

            // set the default TLS protocol to TLS v1.2. When TLS v1.3 is supported, enable TLS v1.3 and TLS v1.2.
            sslSock.setEnabledProtocols(SSL_COMPATIBLE_PROTOCOLS);
            // Example: if the supported list contains "TLSv1.3", the loop switches to {TLSv1.3,
            // TLSv1.2} and stops; if not, only TLSv1.2 remains enabled.
            String[] protocols = sslSock.getSupportedProtocols();
            for (String protocol : protocols) {
                if ("TLSv1.3".compareToIgnoreCase(protocol) == 0) {
                    sslSock.setEnabledProtocols(SSL_ENABLE_PROTOCOLS);
                    break;
                }
            }

            // A non-empty user setting replaces the defaults entirely, but is still filtered
            // through SUPPORT_TLS_CIPHERS.
            String enabledCiphers = ioClient.getEnabledSSLCipherSuites();
            if (StringUtils.isNotEmpty(enabledCiphers)) {
                enableCipherbyUserSet(sslSock, enabledCiphers);
            } else {
                enableCiphersByDefault(sslSock);
            }

            // Client mode must be set before startHandshake so this side sends the ClientHello.
            sslSock.setUseClientMode(true);
            // Setting the endpoint identification algorithm to HTTPS makes JSSE also match the
            // server host name against the certificate during the handshake, on top of the checks
            // in GaussX509TrustManager.
            if (ioClient.isVerifyServerCert()) {
                SSLParameters sslParams = sslSock.getSSLParameters();
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                sslSock.setSSLParameters(sslParams);
            }
            // Runs the handshake eagerly, so certificate or cipher mismatches fail here instead of
            // on the first read or write.
            sslSock.startHandshake();

            ioClient.sslInput = sslSock.getInputStream();
            // Wraps the TLS output in a 64 KiB buffer so small protocol writes are grouped into
            // fewer TLS records.
            ioClient.sslOutput = new BufferedOutputStream(sslSock.getOutputStream(), 65536);
            ioClient.sslOutput.flush();

            // The socket is published last, so on success all three fields are set together.
            ioClient.sslSocket = sslSock;
        } catch (IOException ioe) {
            // Closes the channel and clears any partly set SSL fields before the error is
            // rethrown.
            closeResources(ioClient);
            JDBCException exception = ExceptionUtil.processJDBCException(ioe.getMessage(),
                    SQL_STATE_BAD_SSL_PARAMS, 333, ioe);
            // The error is tagged with the server URL and session id so callers can tell which
            // connection failed.
            exception.setZenithServerIp(ioClient.getZenithUrl());
            exception.setSessionId(ioClient.getSessionId());
            throw exception;
        } catch (JDBCException ex) {
            closeResources(ioClient);
            ex.setZenithServerIp(ioClient.getZenithUrl());
            ex.setSessionId(ioClient.getSessionId());
            throw ex;
        }
    }

    /**
     * Splits the user string on colons, trims each entry and keeps only allow-listed names in
     * their given order; e.g. "TLS_AES_128_GCM_SHA256: FOO" enables just TLS_AES_128_GCM_SHA256.
     */
    private static void enableCipherbyUserSet(SSLSocket sslSock, String enabledCiphers) throws JDBCException {
        List<String> allowedCiphers = new ArrayList<>();
        String[] ciphers = enabledCiphers.split(":");
        // Allows only the supported cipher suites.
        for (String cipher : ciphers) {
            if (SUPPORT_TLS_CIPHERS.contains(cipher.trim())) {
                allowedCiphers.add(cipher.trim());
            }
        }
        // If no entry survives the filter, the connection is refused instead of falling back to
        // the default set.
        if (allowedCiphers.isEmpty()) {
            throw ExceptionUtil.processJDBCException("The " + "configured algorithm suite does not meet the security"
                            + " requirements", SQL_STATE_BAD_SSL_PARAMS,
                    333);
        }
        sslSock.setEnabledCipherSuites(allowedCiphers.toArray(new String[0]));
    }

    /**
     * Enables every suite the socket supports that is also in SUPPORT_TLS_CIPHERS, keeping the
     * socket's own order.
     */
    private static void enableCiphersByDefault(SSLSocket sslSock) {
        String[] allCiphers = sslSock.getSupportedCipherSuites();
        List<String> allowedCiphers = new ArrayList<>();

        for (String cipher : allCiphers) {
            if (SUPPORT_TLS_CIPHERS.contains(cipher)) {
                allowedCiphers.add(cipher);
            }
        }
        // enable the all valid cipher suites which meets the security requirements(TLS 1.2 and TLS 1.3).
        sslSock.setEnabledCipherSuites(allowedCiphers.toArray(new String[0]));
    }

    /**
     * close the resources when error occurs
     *
     * @param ioClient ioclient
     */
    private static void closeResources(IOClientImpl ioClient) {
        // Each close is quiet, so one failing close does not stop the later ones; the fields are
        // nulled so the client holds no closed objects.
        IOUtils.closeQuietly(ioClient.getSocketChannel());
        IOUtils.closeQuietly(ioClient.sslSocket);
        ioClient.sslSocket = null;
        IOUtils.closeQuietly(ioClient.sslInput);
        ioClient.sslInput = null;
        IOUtils.closeQuietly(ioClient.sslOutput);
        ioClient.sslOutput = null;
    }

    /**
     * Per-call holder for the store settings, factories and managers that the static helpers fill
     * in step by step before the SSLContext is initialised.
     */
    private static class SSLSocketFactories {
        /**
         * The three client store fields come from ConfigManager and may later be replaced by
         * checkClientKeyStoreUrl when the URL is empty.
         */
        private String clientKeyStoreUrl = null;

        private String clientKeyStoreType = null;

        private String clientKeyStorePassword = null;

        /**
         * Trust store counterparts, filled the same way by checkTrustKeyStoreUrl.
         */
        private String trustKeyStoreUrl = null;

        private String trustKeyStoreType = null;

        private String trustKeyStorePassword = null;

        private TrustManagerFactory trustManagerFactory = null;

        private KeyManagerFactory keyManagerFactory = null;

        /**
         * Stays null when no client key store is loaded, and is then passed as null to
         * SSLContext.init.
         */
        private KeyManager[] keyManagers = null;

        /**
         * Collects the wrapped trust managers; initSSLContext adds a fallback entry if it is still
         * empty.
         */
        private List<TrustManager> trustManagers = null;

        private SSLContext sslContextInstance = null;

        /**
         * Any failure to obtain the factories or the TLS context is turned into a JDBCException by
         * the helper, which always throws.
         */
        public SSLSocketFactories(ConfigManager config) throws SQLException {
            clientKeyStoreUrl = config.getClientKeyStore();
            clientKeyStoreType = config.getClientKeyStoreType();
            clientKeyStorePassword = config.getClientKeyStorePassword();

            trustKeyStoreUrl = config.getTrustKeyStore();
            trustKeyStoreType = config.getTrustKeyStoreType();
            trustKeyStorePassword = config.getTrustKeyStorePassword();

            trustManagers = new ArrayList<>();

            try {
                // get the trustManagerFactory, use the default trust algorithm.
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                // get the keyManagerFactory.
                keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            } catch (Exception ex) {
                // processManagerFactoryException always throws, so construction never finishes
                // with null factories.
                processManagerFactoryException(ex);
            }
            try {
                // Requests the generic "TLS" context; the concrete versions are chosen later on
                // the socket.
                sslContextInstance = SSLContext.getInstance(ENCRY_TYPE[1]);
            } catch (Exception ex) {
                processSSLException(ex);
            }
        }
    }

    /**
     * Maps context creation and init failures to JDBCExceptions; every branch throws.
     */
    private static void processSSLException(Exception ex) throws SQLException {
        if (ex instanceof NoSuchAlgorithmException) {
            throw ExceptionUtil.processJDBCException("TLS is not a valid SSL protocal", SQL_STATE_BAD_SSL_PARAMS,
                    333, ex);
        } else if (ex instanceof KeyManagementException) {
            throw ExceptionUtil.processJDBCException("KeyManagerException: " + ex.getMessage(),
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        } else {
            throw ExceptionUtil.processJDBCException("Create SSL socket failed: " + ex.getMessage(),
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        }
    }

    /**
     * Used for failures while loading the trust store or wrapping its managers, including
     * CertificateException from the GaussX509TrustManager constructor, whose message is passed
     * through unchanged.
     */
    private static void catchTrustManagerException(Exception ex) throws SQLException {
        if (ex instanceof KeyStoreException) {
            throw ExceptionUtil.processJDBCException(
                    "Could not init TrustManagerFactory using KeyStore instance [" + ex.getMessage() + "]",
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        } else if (ex instanceof CertificateException) {
            throw ExceptionUtil.processJDBCException(ex.getMessage(), SQL_STATE_BAD_SSL_PARAMS,
                    333, ex);
        } else {
            throw ExceptionUtil.processJDBCException("Get trust key manager failed, the reason is  " + ex.getMessage(),
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        }
    }

    /**
     * Every branch throws, and only NoSuchAlgorithmException gets a specific message.
     */
    private static void processManagerFactoryException(Exception ex) throws SQLException {
        if (ex instanceof NoSuchAlgorithmException) {
            throw ExceptionUtil.processJDBCException(
                    "Default algorithm definitions for TrustManager and/or KeyManager are invalid",
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        } else {
            throw ExceptionUtil.processJDBCException("Get trustManagerFactory or KeyManagerFactory is failed.",
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        }
    }

    /**
     * Acts only when ConfigManager gave no client key store URL; it then reads URL, type and
     * password from JVM system properties or from the connection properties, depending on
     * isUseEnvForSSL, with type defaulting to "JKS".
     */
    private static void checkClientKeyStoreUrl(SSLSocketFactories sslSocketFactories, IOClientImpl ioClient) {
        if (!StringUtils.isNotEmpty(sslSocketFactories.clientKeyStoreUrl)) {
            if (ioClient.isUseEnvForSSL()) {
                sslSocketFactories.clientKeyStoreUrl = StringUtils.getSystemProperty(CLIENT_KEY_STORE[0]);
                sslSocketFactories.clientKeyStoreType = StringUtils.getSystemProperty(CLIENT_KEY_STORE[1],
                        ENCRY_TYPE[0]);
                sslSocketFactories.clientKeyStorePassword = StringUtils.getSystemProperty(CLIENT_KEY_STORE[2]);
            } else {
                sslSocketFactories.clientKeyStoreUrl = ioClient.getProperties().getProperty(CLIENT_KEY_STORE[0]);
                sslSocketFactories.clientKeyStoreType = ioClient.getProperties().getProperty(CLIENT_KEY_STORE[1],
                        ENCRY_TYPE[0]);
                sslSocketFactories.clientKeyStorePassword = ioClient.getProperties().getProperty(CLIENT_KEY_STORE[2]);
            }
            // Normalised so a bare path becomes a file URL before loadKeyStore parses it.
            sslSocketFactories.clientKeyStoreUrl = checkUrl(sslSocketFactories.clientKeyStoreUrl);
        }
    }

    /**
     * Same fallback as checkClientKeyStoreUrl, for the trust store properties.
     */
    private static void checkTrustKeyStoreUrl(SSLSocketFactories sslSocketFactories, IOClientImpl ioClient) {
        if (!StringUtils.isNotEmpty(sslSocketFactories.trustKeyStoreUrl)) {
            if (ioClient.isUseEnvForSSL()) {
                sslSocketFactories.trustKeyStoreUrl = StringUtils.getSystemProperty(TRUST_KEY_STORE[0]);
                sslSocketFactories.trustKeyStoreType = StringUtils.getSystemProperty(TRUST_KEY_STORE[1],
                        ENCRY_TYPE[0]);
                sslSocketFactories.trustKeyStorePassword = StringUtils.getSystemProperty(TRUST_KEY_STORE[2]);
            } else {
                sslSocketFactories.trustKeyStoreUrl = ioClient.getProperties().getProperty(TRUST_KEY_STORE[0]);
                sslSocketFactories.trustKeyStoreType = ioClient.getProperties().getProperty(TRUST_KEY_STORE[1],
                        ENCRY_TYPE[0]);
                sslSocketFactories.trustKeyStorePassword = ioClient.getProperties().getProperty(TRUST_KEY_STORE[2]);
            }
            sslSocketFactories.trustKeyStoreUrl = checkUrl(sslSocketFactories.trustKeyStoreUrl);
        }
    }

    /**
     * Returns the input unchanged if it already parses as a URL, otherwise prefixes "file:"; e.g.
     * "/opt/certs/ks.jks" has no protocol, so it becomes "file:/opt/certs/ks.jks". Null or empty
     * input is returned as is.
     */
    private static String checkUrl(String url) {
        String resUrl = url;
        if (StringUtils.isNotEmpty(resUrl)) {
            try {
                new URL(resUrl);
            } catch (MalformedURLException mue) {
                resUrl = "file:" + resUrl;
            }
        }
        return resUrl;
    }

    /**
     * Loads the client key store and, if one was found, initialises the key manager factory with
     * the same password used to open the store.
     */
    private static void getClientKeyManager(SSLSocketFactories sslSocketFactories) throws SQLException {
        try {
            // get client keyStore and manage client self-authorised certificate
            KeyStore clientKeyStore = loadKeyStore(sslSocketFactories.clientKeyStoreUrl,
                    sslSocketFactories.clientKeyStoreType, sslSocketFactories.clientKeyStorePassword);
            // A null store means no URL or type was set, so keyManagers stays null and no client
            // key manager is supplied.
            if (clientKeyStore != null) {
                char[] ca = getPasswordChars(sslSocketFactories.clientKeyStorePassword);
                sslSocketFactories.keyManagerFactory.init(clientKeyStore, ca);
                sslSocketFactories.keyManagers = sslSocketFactories.keyManagerFactory.getKeyManagers();
            }
        } catch (Exception ex) {
            catchClientException(ex);
        }
    }

    /**
     * A null password becomes an empty array, since the key APIs take char arrays.
     */
    private static char[] getPasswordChars(String keyStorePassword) {
        if (keyStorePassword != null) {
            return keyStorePassword.toCharArray();
        }
        return new char[0];
    }

    /**
     * Maps key manager errors to JDBCExceptions and rethrows SQLExceptions from loadKeyStore as
     * they are.
     */
    private static void catchClientException(Exception ex) throws SQLException {
        if (ex instanceof UnrecoverableKeyException) {
            throw ExceptionUtil.processJDBCException(
                    "Could not recover keys from client keystore. The password may not be empty",
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        } else if (ex instanceof NoSuchAlgorithmException) {
            throw ExceptionUtil.processJDBCException(
                    "Unsupported keystore algorithm [" + ex.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS,
                    333, ex);
        } else if (ex instanceof KeyStoreException) {
            throw ExceptionUtil.processJDBCException(
                    "Could not init KeyManagerFactory using KeyStore instance [" + ex.getMessage() + "]",
                    SQL_STATE_BAD_SSL_PARAMS, 333, ex);
        } else if (ex instanceof SQLException) {
            throw (SQLException) ex;
        }
    }

    /**
     * Loads the trust store and wraps each X509TrustManager it yields in GaussX509TrustManager;
     * other manager types are kept as they are.
     */
    private static void getTrustKeyManager(IOClientImpl ioClient, SSLSocketFactories sslSocketFactories)
            throws SQLException {
        try {
            // get the truststore of server-side ssl certificate.
            KeyStore trustKeyStore = loadKeyStore(sslSocketFactories.trustKeyStoreUrl,
                    sslSocketFactories.trustKeyStoreType, sslSocketFactories.trustKeyStorePassword);
            // If loadKeyStore returned null because nothing is configured, initialising with a
            // null KeyStore makes the factory use the JVM default trust source.
            sslSocketFactories.trustManagerFactory.init(trustKeyStore);

            TrustManager[] origTms = sslSocketFactories.trustManagerFactory.getTrustManagers();
            boolean isVerifyServerCert = ioClient.isVerifyServerCert();
            for (TrustManager tm : origTms) {
                // Each wrapper is built with the current verification flag and client, so CRL
                // lookup and path validation follow that connection's settings.
                sslSocketFactories.trustManagers.add(tm instanceof X509TrustManager
                        ? new GaussX509TrustManager((X509TrustManager) tm, isVerifyServerCert, ioClient) : tm);
            }
        } catch (Exception ex) {
            catchTrustManagerException(ex);
        }
    }

    /**
     * Must run after getTrustKeyManager, since it relies on the trust manager list already being
     * filled.
     */
    private static void initSSLContext(SSLSocketFactories sslSocketFactories) throws SQLException {
        // With no trust manager at all, a no-argument GaussX509TrustManager is added; it has
        // verification off and no CRL, so its server check tests only the chain's validity dates.
        if (sslSocketFactories.trustManagers.isEmpty()) {
            sslSocketFactories.trustManagers.add(new GaussX509TrustManager());
        }

        try {
            // sslContextInstance needs key manager, trust manager and SecureRandom to init.
            // Key manager is used to manage client self-authentication.
            sslSocketFactories.sslContextInstance.init(
                    sslSocketFactories.keyManagers,
                    sslSocketFactories.trustManagers.toArray(
                            new TrustManager[sslSocketFactories.trustManagers.size()]),
                    null);
        } catch (Exception ex) {
            // A null SecureRandom in the call above lets the context use the platform default
            // source.
            processSSLException(ex);
        }
    }

    /**
     * This method is used to create SSL socket factories.
     *
     * @param ioClient IO client.
     * @return SSL socket factories.
     * @throws SQLException exception
     */
    private static synchronized SSLSocketFactory getSSLSocketFactory(IOClientImpl ioClient) throws SQLException {
        // A new SSLContext is built per call, so changed properties apply to the next connection;
        // the synchronized keyword makes concurrent calls build one at a time.
        ConfigManager config = ioClient.getConfigManager();
        SSLSocketFactories sslSocketFactories = new SSLSocketFactories(config);

        // The URL fallbacks must run before the key and trust managers are loaded, since those
        // steps read the fields they fill.
        checkClientKeyStoreUrl(sslSocketFactories, ioClient);
        checkTrustKeyStoreUrl(sslSocketFactories, ioClient);

        getClientKeyManager(sslSocketFactories);
        getTrustKeyManager(ioClient, sslSocketFactories);
        initSSLContext(sslSocketFactories);

        // The returned factory keeps the context built above; nothing is cached between calls.
        return sslSocketFactories.sslContextInstance.getSocketFactory();
    }

    /**
     * This method is used to create a key store instance.
     *
     * @param keyStoreUrl      key store url.
     * @param keyStoreType     key store type.
     * @param keyStorePassword key store password.
     * @return key store instance.
     * @throws SQLException exception
     */
    private static KeyStore loadKeyStore(String keyStoreUrl, String keyStoreType, String keyStorePassword)
            throws SQLException {
        // Opened lazily and closed in finally, whether loading succeeds or fails.
        InputStream ksIs = null;
        try {
            // Returns null when the URL or the type is empty, which the callers read as no store
            // configured.
            if (!StringUtils.isNotEmpty(keyStoreUrl) || !StringUtils.isNotEmpty(keyStoreType)) {
                return null;
            }
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            URL ksUrl = new URL(keyStoreUrl);
            // For file URLs the path is assumed to follow a five-character "file:" prefix, as
            // checkUrl produces; e.g. "file:/opt/../opt/ks.jks" is rebuilt as "file:/opt/ks.jks"
            // after canonicalisation.
            if (ksUrl.getProtocol().equalsIgnoreCase("file")) {
                File file = new File(keyStoreUrl.substring(5)); // remove "file:"
                String canonicalPath = file.getCanonicalPath(); // make a canonical path
                ksUrl = new URL("file:" + canonicalPath); // add "file:" to its original place
            }
            ksIs = ksUrl.openStream();
            // A null password is replaced by an empty array before the store is loaded.
            char[] ca = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
            keyStore.load(ksIs, ca);
            return keyStore;
        } catch (NoSuchAlgorithmException nsae) {
            throw ExceptionUtil.processJDBCException(
                    "Unsupported keystore algorithm [" + nsae.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS,
                    333, nsae);
        } catch (KeyStoreException kse) {
            throw ExceptionUtil.processJDBCException(
                    "Could not create KeyStore instance [" + kse.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS,
                    333, kse);
        } catch (CertificateException ce) {
            // Certificate parse errors report the store type and URL, not the cause's message.
            throw ExceptionUtil.processJDBCException(
                    "Could not load client or trust " + keyStoreType + " keystore from " + keyStoreUrl,
                    SQL_STATE_BAD_SSL_PARAMS, 333, ce);
        } catch (MalformedURLException mue) {
            throw ExceptionUtil.processJDBCException(keyStoreUrl + " does not appear to be a valid URL",
                    SQL_STATE_BAD_SSL_PARAMS, 333, mue);
        } catch (IOException ioe) {
            throw ExceptionUtil.processJDBCException(
                    "Cannot open " + keyStoreUrl + " [" + ioe.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS,
                    333, ioe);
        } finally {
            IOUtils.closeQuietly(ksIs);
        }
    }

    /**
     * Wraps a platform X509TrustManager to add validity date checks and an optional revocation
     * list check on every server chain, plus PKIX path validation when verification is on.
     */
    private static class GaussX509TrustManager implements X509TrustManager {
        /**
         * Index 0 names the path validator algorithm, index 1 the certificate factory type.
         */
        private static final String[] ALGORITHM_TYPE = {"PKIX", "X.509"};

        private X509TrustManager origTrustManager = null;

        private boolean isVerifyServerCertificate = false;

        private CertificateFactory certificateFactory = null;

        private PKIXParameters validatorParamters = null;

        private CertPathValidator certPathValidator = null;

        /**
         * Last loaded revocation list; it is reloaded on every server check while crlUrl is set.
         */
        private X509CRL crl = null;

        /**
         * Set only in the verifying constructor, which also creates certificateFactory, so a
         * non-null crlUrl always comes with a factory for loadCertificateRevocationList.
         */
        private String crlUrl = null;

        /**
         * When verifying, builds the PKIX parameters once from the wrapped manager's accepted
         * issuers, so each server check reuses the same anchors.
         */
        public GaussX509TrustManager(X509TrustManager tm, boolean isVerifyServerCertificate, IOClientImpl ioClient)
                throws CertificateException {
            origTrustManager = tm;
            this.isVerifyServerCertificate = isVerifyServerCertificate;
            if (isVerifyServerCertificate) {
                try {
                    // get the CA certificate of server to create a authentication for ssl certification authority
                    Set<TrustAnchor> anch = new HashSet<>();
                    // Each accepted issuer becomes a trust anchor without name constraints; an
                    // empty issuer list makes PKIXParameters reject the set, which surfaces as a
                    // CertificateException.
                    for (X509Certificate cert : tm.getAcceptedIssuers()) {
                        anch.add(new TrustAnchor(cert, null));
                    }
                    validatorParamters = new PKIXParameters(anch);
                    // The revocation is based on the revocation list file javax.net.ssl.crl.
                    // So allow the pkix algorithm to uncertainly check the file to avoid exceptions.
                    validatorParamters.setRevocationEnabled(false);
                    certPathValidator = CertPathValidator.getInstance(ALGORITHM_TYPE[0]);
                    certificateFactory = CertificateFactory.getInstance(ALGORITHM_TYPE[1]);
                    // The CRL path comes from the same source as the store settings: system
                    // properties or connection properties.
                    if (ioClient.isUseEnvForSSL()) {
                        crlUrl = StringUtils.getSystemProperty(SSL_CRL);
                    } else {
                        crlUrl = ioClient.getProperties().getProperty(SSL_CRL);
                    }
                } catch (Exception ex) {
                    // Every setup failure is wrapped so the constructor throws only
                    // CertificateException, which getTrustKeyManager handles.
                    throw new CertificateException(ex);
                }
            }
        }

        /**
         * Fallback instance used by initSSLContext; all fields keep their defaults, so
         * verification is off and no CRL is loaded.
         */
        public GaussX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            // Client checks are passed straight to the wrapped manager.
            origTrustManager.checkClientTrusted(chain, authType);
        }

        /**
         * Always checks each certificate's validity dates and the CRL; only when verification is
         * on does it also run PKIX path validation and then the wrapped manager's own check.
         */
        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                throws CertificateException {
            // Filled by checkChainValidity in chain order, so the list can become the CertPath
            // below.
            List<X509Certificate> certificateList = new ArrayList<>(chain.length);
            checkChainValidity(chain, certificateList);

            if (isVerifyServerCertificate) {
                X509CertSelector certSelector = new X509CertSelector();
                certSelector.setSerialNumber(chain[0].getSerialNumber());
                try {
                    // The CertPath is built from the same certificates in chain order, leaf first.
                    CertPath certPath = certificateFactory.generateCertPath(certificateList);
                    // The anchor's certificate is checked for expiry too, since PKIX validation
                    // does not check the validity dates of the anchor itself.
                    CertPathValidatorResult validatorResult = certPathValidator.validate(certPath, validatorParamters);
                    ((PKIXCertPathValidatorResult) validatorResult).getTrustAnchor().getTrustedCert().checkValidity();
                } catch (InvalidAlgorithmParameterException ex) {
                    throw new CertificateException(ex);
                } catch (CertPathValidatorException ex) {
                    throw new CertificateException(ex);
                }
                // Reached only after path validation passes, so the wrapped manager's checks run
                // in addition to the ones above.
                origTrustManager.checkServerTrusted(chain, authType);
            }
        }

        /**
         * The fallback instance has no wrapped manager and reports an empty issuer array.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] resCertificates = null;
            if (origTrustManager == null) {
                resCertificates = new X509Certificate[0];
            } else {
                resCertificates = origTrustManager.getAcceptedIssuers();
            }
            return resCertificates;
        }

        /**
         * Rereads the CRL on each call so a changed file takes effect without reconnecting, then
         * checks every certificate and adds it to the list in order.
         */
        private void checkChainValidity(X509Certificate[] chain, List<X509Certificate> certificateList)
                throws CertificateException {
            if (crlUrl != null) {
                crl = loadCertificateRevocationList(crlUrl);
            }
            for (X509Certificate certificate : chain) {
                // throws if the certificate is expired or not yet valid
                certificate.checkValidity();
                // check whether the certificate is revoked
                if (crl != null && crl.isRevoked(certificate)) {
                    // Stops at the first revoked certificate; later certificates in the chain are
                    // neither checked nor added.
                    throw new CertificateException(
                            "SSL certificate has been revoked, the serial number is"
                                    + certificate.getSerialNumber());
                }
                certificateList.add(certificate);
            }
        }

        /**
         * Reads crlPath as a plain file path, not a URL, and parses it with the X.509 factory.
         */
        private X509CRL loadCertificateRevocationList(String crlPath) throws CertificateException {
            FileInputStream fis = null;
            try {
                IOUtils.validPath(crlPath);
                fis = new FileInputStream(crlPath);
                return (X509CRL) certificateFactory.generateCRL(fis);
            } catch (FileNotFoundException ex) {
                // A missing file and any other read or parse failure get different messages, but
                // both reject the chain.
                throw new CertificateException("certificate revocation invalid.");
            } catch (Exception ex) {
                throw new CertificateException("Could not read SSL certificate revocation list file.");
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
    }
}
