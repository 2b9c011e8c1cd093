/*
 * Upgrades an already connected plain socket of an IOClientImpl to a TLS socket and builds the
 * socket factory used for it. convertSocketToSSLSocket asks getSSLSocketFactory for a factory.
 * That method reads key store and trust store settings from the client's ConfigManager, falling
 * back to the javax.net.ssl system properties, and loads each store through loadKeyStore. It then
 * wraps every X509 trust manager in GaussX509TrustManager. The handshake runs on a TLS socket
 * layered over the client's socket channel, and its streams and socket are stored in the client's
 * sslInput, sslOutput and sslSocket fields. Failures become JDBCExceptions with SQL state 08000,
 * tagged with the server URL and session id.
 */
package com.huawei.gauss.net.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.util.IOUtils;
import com.huawei.gauss.util.lang.StringUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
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

public class IOClientSSL
{
    /**
     * SQL state given to every SSL setup failure in this class; 08000 is the SQL standard
     * connection-exception class.
     */
    private static final String SQL_STATE_BAD_SSL_PARAMS = "08000";
    
    /**
     * Order matters: build the factory, layer over the connected socket, restrict protocol and
     * ciphers, set client mode, hand-shake, and only then publish streams and socket on the
     * client.
     */
    public static void convertSocketToSSLSocket(IOClientImpl ioClient)
        throws SQLException
    {
        try
        {
            SSLSocketFactory sslFact = IOClientSSL.getSSLSocketFactory(ioClient);
            Socket existSocket = ioClient.getSocketChannel().socket();
            // The final true makes closing the TLS socket also close the underlying plain socket,
            // so the client owns only one socket to close afterwards.
            SSLSocket sslSock = (SSLSocket)sslFact.createSocket(existSocket, ioClient.getZenithIp(), ioClient.getZenithPort(),true);
            // Only TLS 1.2 is enabled; a server that cannot negotiate it makes startHandshake
            // throw an IOException, reported below with state 08000.
            sslSock.setEnabledProtocols(new String[]
            {"TLSv1.2"});
            // Use the configured cipher suites if given, otherwise the defaults without DHE/DH suites.
            String enabledCiphers = ioClient.getEnabledSSLCipherSuites();
            if (enabledCiphers != null && enabledCiphers.length() > 0) 
            {
                // The setting is a colon-separated list, e.g.
                // "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256:TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384"
                // enables exactly those two suites.
                sslSock.setEnabledCipherSuites(enabledCiphers.split(":"));
            }
            else
            {
                // Exclude the _DHE_ and _DH_ cipher suites.
                String[] allCiphers = sslSock.getEnabledCipherSuites();
                List<String> allowedCiphers = new ArrayList<String>();
                for (String cipher : allCiphers)
                {
                    // indexOf returns -1 when absent, so only names without either marker survive;
                    // TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 is dropped, while TLS_ECDHE_RSA_... is
                    // kept because "_ECDHE_" has C, not an underscore, before DHE.
                    if (cipher.indexOf("_DHE_") <= -1 &&
                        cipher.indexOf("_DH_") <= -1)
                    {
                        allowedCiphers.add(cipher);
                    }
                }
                sslSock.setEnabledCipherSuites(allowedCiphers.toArray(new String[0]));
            }
            // Client mode has to be set before startHandshake, since the role cannot change once
            // negotiation begins.
            sslSock.setUseClientMode(true);
            if (ioClient.getVerifyServerCertificate())
            {
                SSLParameters sslParams = sslSock.getSSLParameters();
                // With an identification algorithm set, JSSE also checks that the server
                // certificate matches the host name passed to createSocket, on top of the trust
                // manager checks.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                sslSock.setSSLParameters(sslParams);
            }
            // Short pause before starting the handshake.
            sleep(50);
            // Blocks until negotiation finishes; protocol, cipher or certificate failures surface
            // here as IOException.
            sslSock.startHandshake();
            ioClient.sslInput = sslSock.getInputStream();
            // Writes are buffered in 64 KiB blocks, so callers must flush sslOutput for data to
            // reach the server.
            ioClient.sslOutput = new BufferedOutputStream(sslSock.getOutputStream(), 65536);
            ioClient.sslOutput.flush();
            // Assigned last, so the client only sees a socket whose handshake succeeded and whose
            // streams exist.
            ioClient.sslSocket = sslSock;
        }
        catch (IOException ioe)
        {
            // Covers handshake and stream failures.
            JDBCException exception = ExceptionUtil.processJDBCException(ioe.getMessage(), SQL_STATE_BAD_SSL_PARAMS,
                333, ioe);
                exception.setZenithServerIp(ioClient.getZenithUrl());
                exception.setSessionId(ioClient.getSessionId());
            throw exception;
        }
        catch (JDBCException ex)
        {
            // JDBCExceptions raised while building the factory get the same server and session
            // context before being rethrown.
            ex.setZenithServerIp(ioClient.getZenithUrl());
            ex.setSessionId(ioClient.getSessionId());
            throw ex;
        }
    }
    
    /**
     * Only static use; no instances.
     */
    private IOClientSSL()
    {
    }
    
    /**
     * The class lock serializes factory building across threads; each call creates a fresh
     * SSLContext from the current configuration.
     */
    private static synchronized SSLSocketFactory getSSLSocketFactory(IOClientImpl ioClient)
        throws SQLException
    {
        ConfigManager config = ioClient.getConfigManager();
        String clientKeyStoreUrl = config.getClientKeyStore();
        String clientKeyStoreType = config.getClientKeyStoreType();
        String clientKeyStorePassword = config.getClientKeyStorePassword();
        String trustKeyStoreUrl = config.getTrustKeyStore();
        String trustKeyStoreType = config.getTrustKeyStoreType();
        String trustKeyStorePassword = config.getTrustKeyStorePassword();
        
        // The fallback replaces URL, type and password together, so a configured password is
        // ignored when its URL is empty; the type defaults to JKS.
        if (StringUtils.isEmpty(clientKeyStoreUrl))
        {
            clientKeyStoreUrl = System.getProperty("javax.net.ssl.keyStore");
            clientKeyStoreType = System.getProperty("javax.net.ssl.keyStoreType", "JKS");
            clientKeyStorePassword = System.getProperty("javax.net.ssl.keyStorePassword");
            if(!StringUtils.isEmpty(clientKeyStoreUrl))
            {
                try
                {
                    // Built only to test parsing: a plain path such as /opt/keys/client.jks has no
                    // protocol, throws MalformedURLException and becomes
                    // file:/opt/keys/client.jks.
                    new URL(clientKeyStoreUrl);
                }
                catch(MalformedURLException mue)
                {
                    clientKeyStoreUrl = "file:" + clientKeyStoreUrl;
                }
            }
        }
        
        // Same fallback and path-to-URL rule for the trust store.
        if (StringUtils.isEmpty(trustKeyStoreUrl))
        {
            trustKeyStoreUrl = System.getProperty("javax.net.ssl.trustStore");
            trustKeyStoreType = System.getProperty("javax.net.ssl.trustStoreType", "JKS");
            trustKeyStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
            
            if(!StringUtils.isEmpty(trustKeyStoreUrl))
            {
                try
                {
                    new URL(trustKeyStoreUrl);
                }
                catch(MalformedURLException mue)
                {
                    trustKeyStoreUrl = "file:" + trustKeyStoreUrl;
                }
            }
        }
        
        TrustManagerFactory tmf = null;
        KeyManagerFactory kmf = null;
        KeyManager[] kms = null;
        List<TrustManager> tms = new ArrayList<TrustManager>();
        
        try
        {
            // Default algorithm names come from the security properties; a missing implementation
            // for either factory is reported as one error.
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        }
        catch(NoSuchAlgorithmException nsae)
        {
            throw ExceptionUtil.processJDBCException(
                "Default algorithm definitions for TrustManager and/or KeyManager "+ "are invalid", SQL_STATE_BAD_SSL_PARAMS,
                333, nsae);
        }
        
        try
        {
            KeyStore clientKeyStore = IOClientSSL.loadKeyStore(clientKeyStoreUrl, clientKeyStoreType,
                clientKeyStorePassword);
            // Null means no URL or type was given; kms then stays null and is passed as such to
            // SSLContext.init.
            if(clientKeyStore != null)
            {
                // A null password is passed as an empty array rather than null.
                char[] ca = clientKeyStorePassword == null ? new char[0] : clientKeyStorePassword.toCharArray();
                kmf.init(clientKeyStore, ca);
                kms = kmf.getKeyManagers();
            }
        }
        catch(UnrecoverableKeyException uke)
        {
            throw ExceptionUtil.processJDBCException(
                "Could not recover keys from client keystore. The password may not be empty", SQL_STATE_BAD_SSL_PARAMS,
                333, uke);
        }
        catch(NoSuchAlgorithmException nsae)
        {
            throw ExceptionUtil.processJDBCException("Unsupported keystore algorithm [" + nsae.getMessage() + "]",
                SQL_STATE_BAD_SSL_PARAMS, 333, nsae);
        }
        catch(KeyStoreException kse)
        {
            throw ExceptionUtil.processJDBCException("Could not init KeyManagerFactory using KeyStore instance ["
                + kse.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS, 333, kse);
        }
        
        try
        {
            KeyStore trustKeyStore = IOClientSSL.loadKeyStore(trustKeyStoreUrl, trustKeyStoreType,
                trustKeyStorePassword);
            // A null trust store is allowed here; the provider then falls back to its default
            // trust material.
            tmf.init(trustKeyStore);
            TrustManager[] origTms = tmf.getTrustManagers();
            boolean verifyServerCert = ioClient.getVerifyServerCertificate();
            for(TrustManager tm : origTms)
            {
                // The GaussX509TrustManager constructor may throw CertificateException when
                // verification is on; it is caught below.
                tms.add(tm instanceof X509TrustManager ? new GaussX509TrustManager((X509TrustManager)tm,
                    verifyServerCert) : tm);
            }
        }
        catch(KeyStoreException kse)
        {
            throw ExceptionUtil.processJDBCException("Could not init TrustManagerFactory using KeyStore instance ["
                + kse.getMessage() + "]", SQL_STATE_BAD_SSL_PARAMS, 333, kse);
        }
        catch(CertificateException ce)
        {
            throw ExceptionUtil.processJDBCException(ce.getMessage(), SQL_STATE_BAD_SSL_PARAMS,
                333, ce);
        }
        
        // If the factory produced no trust managers, a no-argument wrapper is used; its
        // verifyServerCert is false and validatorParams null, so it only checks certificate dates.
        if(tms.size() == 0)
        {
            tms.add(new GaussX509TrustManager());
        }
        
        try
        {
            // A generic "TLS" context; the socket later narrows the protocol to TLSv1.2. A null
            // SecureRandom selects the default source.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kms, tms.toArray(new TrustManager[tms.size()]),
                null);
            return sslContext.getSocketFactory();
        }
        catch(NoSuchAlgorithmException nsae)
        {
            throw ExceptionUtil.processJDBCException("TLS is not a valid SSL protocal", SQL_STATE_BAD_SSL_PARAMS,
                333, nsae);
        }
        catch(KeyManagementException kme)
        {
            throw ExceptionUtil.processJDBCException("KeyManagerException: " + kme.getMessage(),
                SQL_STATE_BAD_SSL_PARAMS, 333, kme);
        }
    }
    
    /**
     * Returns null when URL or type is empty, otherwise a loaded KeyStore. The URL must already be
     * a full URL; configured values are not given a file: prefix, so a bare path from the config
     * fails as malformed.
     */
    private static KeyStore loadKeyStore(String keyStoreUrl, String keyStoreType, String keyStorePassword)
        throws SQLException
    {
        KeyStore keyStore;
        InputStream ksIs = null;
        
        try
        {
            // No keystore configured.
            if(StringUtils.isEmpty(keyStoreUrl) || StringUtils.isEmpty(keyStoreType))
            {
                return null;
            }
            
            keyStore = KeyStore.getInstance(keyStoreType);
            
            URL ksUrl = new URL(keyStoreUrl);
            ksIs = ksUrl.openStream();
            // A null password is passed as an empty array.
            char[] ca = keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray();
            
            keyStore.load(ksIs, ca);
        }
        catch(NoSuchAlgorithmException nsae)
        {
            throw ExceptionUtil.processJDBCException("Unsupported keystore algorithm [" + nsae.getMessage() + "]",
                SQL_STATE_BAD_SSL_PARAMS, 333, nsae);
        }
        catch(KeyStoreException kse)
        {
            throw ExceptionUtil.processJDBCException("Could not create KeyStore instance [" + kse.getMessage() + "]",
                SQL_STATE_BAD_SSL_PARAMS, 333, kse);
        }
        catch(CertificateException ce)
        {
            throw ExceptionUtil.processJDBCException("Could not load client" + " or trust " + keyStoreType
                + " keystore from " + keyStoreUrl, SQL_STATE_BAD_SSL_PARAMS, 333, ce);
        }
        catch(MalformedURLException mue)
        {
            throw ExceptionUtil.processJDBCException(keyStoreUrl + " does not appear to be a valid URL",
                SQL_STATE_BAD_SSL_PARAMS, 333, mue);
        }
        catch(IOException ioe)
        {
            throw ExceptionUtil.processJDBCException("Cannot open " + keyStoreUrl + " [" + ioe.getMessage() + "]",
                SQL_STATE_BAD_SSL_PARAMS, 333, ioe);
        }
        finally
        {
            // Runs whether loading returned or threw, so the opened stream is not left open.
            IOUtils.closeQuietly(ksIs);
        }
        
        return keyStore;
    }

    /**
     * Any exception, including interruption, just ends the wait early and is not passed to the
     * caller.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            return;
        }
      }
    /**
     * Wraps a provided X509TrustManager. Server certificates are always checked for validity dates;
     * when server verification is enabled, the chain is also validated against the accepted issuers
     * and passed to the wrapped trust manager.
     */
    public static class GaussX509TrustManager implements X509TrustManager
    {
        /**
         * Wrapped manager; null for instances built with the no-argument constructor.
         */
        private X509TrustManager origTm;
        /**
         * Also gates delegation to origTm in checkServerTrusted.
         */
        private boolean verifyServerCert = false;
        private CertificateFactory certFactory = null;
        /**
         * PKIX inputs are built only when verification is on; a non-null validatorParams implies
         * validator and certFactory are also set.
         */
        private PKIXParameters validatorParams = null;
        private CertPathValidator validator = null;
        
        /**
         * Each accepted issuer of the wrapped manager becomes a trust anchor without name
         * constraints, and revocation checking is off. An empty issuer list makes PKIXParameters
         * throw, which, like any setup error, is rethrown as CertificateException.
         */
        public GaussX509TrustManager(X509TrustManager tm, boolean verifyServerCert)
            throws CertificateException
        {
            this.origTm = tm;
            this.verifyServerCert = verifyServerCert;
            if(verifyServerCert)
            {
                try
                {
                    Set<TrustAnchor> anch = new HashSet<TrustAnchor>();
                    for(X509Certificate cert : tm.getAcceptedIssuers())
                    {
                        anch.add(new TrustAnchor(cert, null));
                    }
                    validatorParams = new PKIXParameters(anch);
                    validatorParams.setRevocationEnabled(false);
                    validator = CertPathValidator.getInstance("PKIX");
                    certFactory = CertificateFactory.getInstance("X.509");
                }
                catch(Exception e)
                {
                    throw new CertificateException(e);
                }
            }
        }

        public GaussX509TrustManager()
        {
        }
        
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
        {
            // Client checks are delegated unchanged.
            origTm.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
        {
            // Every certificate in the chain must be within its validity dates now, even when
            // verification is off.
            for(int i = 0; i < chain.length; i++)
            {
                chain[i].checkValidity();
            }
            
            if(validatorParams != null)
            {
                X509CertSelector certSelect = new X509CertSelector();
                certSelect.setSerialNumber(chain[0].getSerialNumber());
                
                try
                {
                    // The chain is turned into a path in the order given, leaf first, and
                    // validated against the anchors built in the constructor.
                    CertPath certPath = certFactory.generateCertPath(Arrays.asList(chain));
                    CertPathValidatorResult result = validator.validate(certPath, validatorParams);
                    ((PKIXCertPathValidatorResult)result).getTrustAnchor().getTrustedCert().checkValidity();
                }
                catch(InvalidAlgorithmParameterException e)
                {
                    throw new CertificateException(e);
                }
                catch(CertPathValidatorException e)
                {
                    throw new CertificateException(e);
                }
            }
            
            if(verifyServerCert)
            {
                // Delegation to the wrapped manager happens only after the date and path checks
                // pass.
                origTm.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // Instances without a wrapped manager report no accepted issuers.
            return origTm != null ? origTm.getAcceptedIssuers() : new X509Certificate[0];
        }
    }
}
