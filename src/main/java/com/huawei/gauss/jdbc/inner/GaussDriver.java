/*
 * A JDBC driver that registers itself with DriverManager when the class loads and fills a static
 * table of allowed URL query parameters. connect first classifies the URL with checkUrl. It then
 * copies the caller's Properties and lets parseUrl, parseClientAttribute, putAttribute and
 * parseRwFlag validate the query string into that copy. Next it picks a direct or cluster
 * sub-driver to open the connection, and finally it sets the connection's URL, user, schema and
 * shard socket timeout. All instances share the static parameter table and one cancel timer, and
 * cancel requests are handed to CheckConnectionPool.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.cluster.check.CheckConnectionPool;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.handler.factory.ChannelHandlerFactory;
import com.huawei.gauss.handler.inner.IOClientFactory;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.jdbc.inner.util.GaussDriverInitUtil;
import com.huawei.gauss.om.ConfigManager;
import com.huawei.gauss.om.OMConstants;
import com.huawei.gauss.util.IOUtils;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.lang.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * <p>
 * Driver Class for Zenith JDBC.
 * </p>
 *
 */
public class GaussDriver implements IGaussDriver, OMConstants {

    /**
     * CANCEL_TIMER.
     */
    private static final Timer CANCEL_TIMER = new Timer("zenith.jdbc.cancelTimer", true);

    /**
     * URL attr user.
     */
    private static final int URL_ATTR_USER = 0;

    /**
     * URL attr password.
     */
    private static final int URL_ATTR_PASSWORD = 1;

    /**
     * URL attr login_timeout.
     */
    private static final int URL_ATTR_LOGIN_TIMEOUT = 2;

    /**
     * URL attr socket_timeout.
     */
    private static final int URL_ATTR_SOCKET_TIMEOUT = 3;

    /**
     * URL attr use ssl.
     */
    private static final int URL_ATTR_USE_SSL = 4;

    /**
     * URL attr require ssl.
     */
    private static final int URL_ATTR_REQUIRE_SSL = 5;

    /**
     * URL attr check cert.
     */
    private static final int URL_ATTR_VERIFY_CERT = 6;

    /**
     * URL attr use route.
     */
    private static final int URL_ATTR_USE_ROUTE = 7;

    /**
     * URL attr ssl_cipher.
     */
    private static final int URL_ATTRSSL_CIPHER = 8;

    /**
     * URL attr check cert revocation.
     */
    private static final int URL_ATTR_REVOCATION_ENABLED = 9;

    /**
     * URL attr read/write separation.
     */
    private static final int URL_READ_WRITE_SEPARATION = 10;

    /**
     * URL attr shard_read_write_separation.
     */
    private static final int URL_SHARD_RW_FLAG = 11;

    /**
     * URL attr single_read_write_separation.
     */
    private static final int URL_SINGLE_RW_FLAG = 12;

    /**
     * URL_MAX_REPALY_LAG.
     */
    private static final int URL_MAX_REPALY_LAG = 13;

    /**
     * URL_USE_SSL_FLAG.
     */
    private static final int URL_USE_SSL_FLAG = 14;

    /**
     * URL_USE_TENANT_FLAG.
     */
    private static final int URL_USE_TENANT_FLAG = 15;

    /**
     * URL_USE_IDENTIFIER_QUOTE_STRING.
     */
    private static final int URL_USE_IDENTIFIER_QUOTE_STRING = 16;


    /**
     * URL_UNIX_SOCKET_FACTORY.
     */

    private static final int URL_UNIX_SOCKET_FACTORY = 17;

    /**
     * URL_UNIX_SOCKET_FACTORY_ARG.
     */

    private static final int URL_UNIX_SOCKET_FACTORY_ARG = 18;


    /**
     * READ_WRITE.
     */
    private static final String READ_WRITE = "rw";

    /**
     * READ_ON_SLAVE.
     */
    private static final String READ_ON_SLAVE = "ros";

    /**
     * READ_ON_ALL.
     */
    private static final String READ_ON_ALL = "roa";

    /**
     * urlAttrName.
     */
    private static Map<String, Integer> urlAttrName = new HashMap<>();

    /**
     * channelHandlerFactory.
     */
    ChannelHandlerFactory channelHandlerFactory;

    /**
     * ioClientFactory.
     */
    IOClientFactory ioClientFactory;

    /**
     * Shared singleton returned by getConfigManager.
     */
    private ConfigManager configManager = ConfigManager.getInstance();

    static {
        // Registration runs first and constructs an instance, so the constructor's factory lookups
        // run during class loading. The map then links each case-sensitive query key to the number
        // that putAttribute switches on.
        try {
            // The registered instance is the one DriverManager calls for connect and acceptsURL.
            DriverManager.registerDriver(new GaussDriver());
            urlAttrName.put("loginTimeout", URL_ATTR_LOGIN_TIMEOUT);
            urlAttrName.put("socketTimeout", URL_ATTR_SOCKET_TIMEOUT);
            urlAttrName.put("user", URL_ATTR_USER);
            urlAttrName.put("password", URL_ATTR_PASSWORD);
            urlAttrName.put("useSSL", URL_ATTR_USE_SSL);
            urlAttrName.put("requireSSL", URL_ATTR_REQUIRE_SSL);
            urlAttrName.put("verifyServerCertificate", URL_ATTR_VERIFY_CERT);
            urlAttrName.put("useRoute", URL_ATTR_USE_ROUTE);
            urlAttrName.put("sslCipher", URL_ATTRSSL_CIPHER);
            urlAttrName.put("isRevocationEnabled", URL_ATTR_REVOCATION_ENABLED);
            urlAttrName.put("useRW", URL_READ_WRITE_SEPARATION);
            urlAttrName.put("shardRwFlag", URL_SHARD_RW_FLAG);
            urlAttrName.put("singleRwFlag", URL_SINGLE_RW_FLAG);
            urlAttrName.put("maxReplayLag", URL_MAX_REPALY_LAG);
            urlAttrName.put("isUseEnvForSsl", URL_USE_SSL_FLAG);
            urlAttrName.put("tenantName", URL_USE_TENANT_FLAG);
            urlAttrName.put("useQuotedIdentifiers", URL_USE_IDENTIFIER_QUOTE_STRING);
            urlAttrName.put("socketFactory", URL_UNIX_SOCKET_FACTORY);
            urlAttrName.put("socketFactoryArg", URL_UNIX_SOCKET_FACTORY_ARG);
        } catch (Exception re) {
            // The failure is handed to ExceptionUtil instead of being rethrown, so loading the
            // class does not fail with an initializer error.
            ExceptionUtil.handleUnThrowException("Exception occur when register Driver", re);
        }
    }

    /**
     * Constructor.
     */
    public GaussDriver() {
        // Both factories are looked up with this driver passed in, so each instance holds its own
        // references.
        channelHandlerFactory = GaussDriverInitUtil.getChannelHandlerFactories(this);
        ioClientFactory = GaussDriverInitUtil.getIOClientFactory(this);
    }

    /**
     * getChannelHandlerFactory.
     *
     * @return ChannelHandlerFactory
     */
    public ChannelHandlerFactory getChannelHandlerFactory() {
        return channelHandlerFactory;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean acceptsURL(String url) throws SQLException {
        // A null URL is reported as not accepted instead of raising an exception.
        if (url == null) {
            return false;
        }
        // Only the part before the last '?' is classified, so query parameters never affect
        // acceptance.
        UrlType pattern = checkUrl(url);
        return pattern != UrlType.EXCEPT;
    }

    /**
     * <p>
     * Try to make a database connection to the given URL.
     * </p>
     *
     * @param url the URL of the database to which to connect
     * @param info a list of arbitrary string tag/value pairs as connection arguments. Normally at least a "user" and a "password" property should be
     *        included
     * @return A Connection object that represnts a connection to the URL
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public Connection connect(String url, Properties info) throws SQLException {
        // Rejected with SQLState S1009 and code 503 before any parsing.
        if (url == null || info == null) {
            throw ExceptionUtil.processJDBCException("invalid argument ,connection url or property is null.", "S1009",
                503);
        }

        UrlType urlType = checkUrl(url);
        if (urlType != UrlType.EXCEPT) {
            // URL parameters are written into this clone, so the caller's Properties stay
            // untouched, and a URL value replaces a same-named entry from info.
            Properties prop = (Properties) info.clone();
            // Reduces the URL to the address after '@' and without the query. For example
            // "prefix@host:1611?user=u" gives "host:1611" and puts user=u into prop.
            String filterUrl = parseUrl(url, prop);

            // DIRECT and DIRECT_UDS go to the direct sub-driver, while BALANCE, ETCD and
            // RW_SEPARATION go to the cluster CN sub-driver.
            GaussSubDriverAbstract subDriver =
                (urlType == UrlType.DIRECT || urlType == UrlType.DIRECT_UDS) ? new GaussSubDriver4Direct(this,
                    filterUrl, prop)
                    : new GaussSubDriver4ClusterCN(this, filterUrl, prop);
            // The URL type is passed on so the sub-driver can tell the plain socket and Unix
            // domain socket forms apart.
            GaussConnectionImpl gaussConnection = subDriver.getConnection(prop, urlType);
            // The connection keeps the full URL with its query string, while its info object gets
            // the filtered address form.
            gaussConnection.setOrgUrl(url);
            gaussConnection.zenithInfo.setOriginalUrl(filterUrl);
            gaussConnection.zenithInfo.setUser(prop.getProperty("user"));
            // defaultSchema can only come from the Properties passed in, because putAttribute has
            // no case for it.
            gaussConnection.setSchema(prop.getProperty("defaultSchema"));

            String strSocketTimeout = prop.getProperty("socketTimeout");
            // The socket timeout is applied to shards only for CN connections; for other
            // connections this property is not applied here.
            if (strSocketTimeout != null && gaussConnection.isCNConnection()) {
                try {
                    gaussConnection.setShdSocketTimeout(strSocketTimeout);

                } catch (SQLException exception) {
                    // The half-configured connection is closed before the error is rethrown, so a
                    // failed timeout does not leave an open connection behind.
                    IOUtils.closeConnectionQuietly(gaussConnection);
                    throw exception;
                }

            }

            return gaussConnection;
        } else {
            // return null only in the case defined in interface.
            return null;
        }
    }

    @Override
    public ConfigManager getConfigManager() {
        // The same instance is returned on every call.
        return configManager;
    }

    /**
     * no meanning for zenith.
     *
     * @return sub version
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    public int getMajorVersion() {
        // Always 0.
        return 0;
    }

    /**
     * no meanning for zenith.
     *
     * @return sub version
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    public int getMinorVersion() {
        // Always 0.
        return 0;
    }

    /**
     * no meanning for zenith.
     *
     * @param url url
     * @param info params
     * @return DriverPropertyInfo array
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // Returns null rather than an empty array.
        return null;
    }

    /**
     * Zenith no need pass the jdbc test suite.
     *
     * @return always false.
     */
    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * <p>
     * send cancel to the DB node.
     * </p>
     *
     * @param gaussNode the DB node
     * @param cancelSessionId session id
     * @param cancelSerialNumber serial number
     * @param cancelSeqNo sequence number
     * @param localUsr user
     * @throws SQLException exception
     */
    @Override
    public void cancel(String gaussNode, int cancelSessionId, int cancelSerialNumber, int cancelSeqNo, String localUsr)
        throws SQLException {
        // Delegates to CheckConnectionPool, which receives the node string, the three session
        // identifiers and the user unchanged.
        CheckConnectionPool.cancel(gaussNode, cancelSessionId, cancelSerialNumber, cancelSeqNo, localUsr);
    }

    /**
     * <p>
     * get cancel timer.
     * </p>
     *
     * @return timer
     */
    @Override
    public Timer getCancelTimer() {
        // A single daemon timer shared by all driver instances; being a daemon thread, it does not
        // keep the JVM running.
        return CANCEL_TIMER;
    }

    /**
     * <p>
     * ignored.
     * </p>
     *
     * @throws SQLFeatureNotSupportedException exception
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws.
        throw new SQLFeatureNotSupportedException("not support feature getParentLogger.");
    }

    /**
     * Uses the last '?', so a '?' inside the address part stays in the address. The '@' index is
     * taken from the full URL and applied to the query-free prefix; when there is no '@', indexOf
     * gives -1 and the whole prefix is returned.
     */
    private String parseUrl(String url, java.util.Properties properties) throws SQLException {
        int index = url.lastIndexOf('?');
        if (index != -1) {
            String paramString = url.substring(index + 1);
            // A URL that ends in '?' is rejected instead of being treated as having no parameters.
            if (!StringUtils.isNotEmpty(paramString)) {
                throw new SQLException("url needs parameter string after '?'");
            }
            parseClientAttribute(paramString, properties);
        }
        String moveSchemaUrl = (index == -1) ? url : url.substring(0, index);
        int atIndex = url.indexOf('@');
        return moveSchemaUrl.substring(atIndex + 1);
    }

    private void parseClientAttribute(String paramString, java.util.Properties properties)
        throws SQLException {
        // StringTokenizer skips empty tokens, so "a=1&&b=2" yields two pairs.
        java.util.StringTokenizer queryParams = new java.util.StringTokenizer(paramString, "&");
        while (queryParams.hasMoreTokens()) {
            String paramValuePair = queryParams.nextToken();
            // Splits at the last '=', so "k=v=w" gives key "k=v" and value "w", and that key then
            // fails the name check.
            int indexOfEquals = paramValuePair.lastIndexOf('=');
            String key = null;
            String value = null;
            if (indexOfEquals != -1) {
                key = paramValuePair.substring(0, indexOfEquals);

                // A pair ending in '=' leaves value null, and a pair with no '=' leaves both null;
                // either way the pair is skipped below.
                if (indexOfEquals + 1 < paramValuePair.length()) {
                    value = paramValuePair.substring(indexOfEquals + 1);
                }
            }
            // empty values are skipped.

            if (StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(key)) {
                try {
                    // Values are URL-decoded as UTF-8 before validation, so "a%26b" is stored as
                    // "a&b" and '+' becomes a space.
                    putAttribute(key, java.net.URLDecoder.decode(value,
                        java.nio.charset.StandardCharsets.UTF_8.name()), properties);
                } catch (java.io.UnsupportedEncodingException uee) {
                    // no encode;
                    putAttribute(key, value, properties);
                } catch (Exception e) {
                    // Wraps every other failure, such as a NumberFormatException from a timeout or
                    // a malformed '%' escape. An SQLException from putAttribute is caught here
                    // too, so its message becomes the exception's toString, for example
                    // "java.sql.SQLException: invalid url parameter name: ...".
                    throw new SQLException(e.toString());
                }
            }
        }
    }

    // CHECKSTYLE:OFF
    private void putAttribute(String key, String value, java.util.Properties props) throws SQLException {
        // first check key.
        if (!urlAttrName.containsKey(key)) {
            // Keys are matched exactly, so "User" or "loginTimeOut" is rejected.
            throw new SQLException("invalid url parameter name: " + key + ", it's case sensitive");
        }

        // Unboxing is safe here because containsKey was checked just before.
        int attrSerial = urlAttrName.get(key);
        switch (attrSerial) {
            case URL_ATTR_LOGIN_TIMEOUT:
                // The parsed number is discarded; the call only rejects non-integers such as
                // "10s", and the original string is stored.
                Integer.parseInt(value); // test.
                props.setProperty("loginTimeout", value);
                break;
            case URL_ATTR_SOCKET_TIMEOUT:
                // Same check as loginTimeout: the value must parse as an int, and the text is
                // stored unchanged.
                Integer.parseInt(value);
                props.setProperty("socketTimeout", value);
                break;
            case URL_ATTR_USER:
                props.setProperty("user", value);
                break;
            case URL_ATTR_PASSWORD:
                props.setProperty("password", value);
                break;
            case URL_ATTR_USE_SSL:
                // Boolean.parseBoolean never throws, so any text, for example "yes", is stored
                // unchanged under useSSL.
                Boolean.parseBoolean(value);
                props.setProperty("useSSL", value);
                break;
            case URL_ATTR_REQUIRE_SSL:
                Boolean.parseBoolean(value);
                props.setProperty("requireSSL", value);
                break;
            case URL_ATTR_VERIFY_CERT:
                Boolean.parseBoolean(value);
                props.setProperty("verifyServerCertificate", value);
                break;
            case URL_ATTR_USE_ROUTE:
                Boolean.parseBoolean(value);
                props.setProperty("useRoute", value);
                break;
            case URL_ATTRSSL_CIPHER:
                props.setProperty("sslCipher", value);
                break;
            case URL_ATTR_REVOCATION_ENABLED:
                Boolean.parseBoolean(value);
                props.setProperty("isRevocationEnabled", value);
                break;
            case URL_READ_WRITE_SEPARATION:
                Boolean.parseBoolean(value);
                // The URL key useRW is stored under a different property name,
                // dnReadWriteSeparation.
                props.setProperty("dnReadWriteSeparation", value);
                break;
            case URL_SHARD_RW_FLAG:
                // The text flag is replaced by its numeric code before storing, for example "ROS"
                // becomes "2".
                String num = parseRwFlag(value);
                props.setProperty("shardReadWriteSeparation", num);
                break;
            case URL_SINGLE_RW_FLAG:
                String rwFlag = parseRwFlag(value);
                props.setProperty("singleReadWriteSeparation", rwFlag);
                break;
            case URL_MAX_REPALY_LAG:
                // Must parse as an int, so a value such as "1.5" is rejected through the wrapper
                // in parseClientAttribute.
                Integer.parseInt(value);
                props.setProperty("maxReplayLag", value);
                break;
            case URL_USE_SSL_FLAG:
                Boolean.parseBoolean(value);
                props.setProperty("isUseEnvForSsl", value);
                break;
            case URL_USE_TENANT_FLAG:
                props.setProperty("tenantName", value);
                break;
            case URL_USE_IDENTIFIER_QUOTE_STRING:
                Boolean.parseBoolean(value);
                props.setProperty("useQuotedIdentifiers", value);
                break;
            case URL_UNIX_SOCKET_FACTORY:
                // Stored as given with no validation, like socketFactoryArg below.
                props.setProperty("socketFactory", value);
                break;
            case URL_UNIX_SOCKET_FACTORY_ARG:
                props.setProperty("socketFactoryArg", value);
                break;
            default:
                // Reached only if the map holds a number that has no case here.
                throw new SQLException("invalid url parameter name: " + key + ", it's case sensitive");
        }
    }

    // CHECKSTYLE:ON

    private String parseRwFlag(String flag) throws SQLException {
        // Matching ignores case: rw gives "1", ros gives "2" and roa gives "3", and any other text
        // throws.
        String rwFlag = "0";
        if (flag.equalsIgnoreCase(READ_WRITE)) {
            rwFlag = "1";
        } else if (flag.equalsIgnoreCase(READ_ON_SLAVE)) {
            rwFlag = "2";
        } else if (flag.equalsIgnoreCase(READ_ON_ALL)) {
            rwFlag = "3";
        } else {
            throw new SQLException("invalid rwFlag value: " + flag);
        }

        return rwFlag;
    }

    /**
     * Tests the patterns in a fixed order and returns the first match, so a URL matching several
     * patterns is classified by the earliest one.
     */
    private UrlType checkUrl(String url) {
        String rawUrl = url;

        int index = url.lastIndexOf('?');
        if (index != -1) {
            // Drops everything from the last '?' so that the patterns see only the address part.
            rawUrl = url.substring(0, index);
        }

        Matcher matcherType = DIRECT_URL_PATTERN.matcher(rawUrl);
        if (matcherType.matches()) {
            return UrlType.DIRECT;
        }

        matcherType = BALANECE_URL_PATTERN.matcher(rawUrl);
        if (matcherType.matches()) {
            return UrlType.BALANCE;
        }

        matcherType = ETCD_URL_PATTERN.matcher(rawUrl);
        if (matcherType.matches()) {
            // ETCD also needs a '/' after the first character; without it the check falls through
            // to the read/write-separation and Unix socket patterns.
            int idx = rawUrl.indexOf('/');
            if (idx > 0) {
                return UrlType.ETCD;
            }
        }

        matcherType = READ_WRITE_SEPARATION_URL_PATTERN.matcher(rawUrl);
        if (matcherType.matches()) {
            return UrlType.RW_SEPARATION;
        }

        matcherType = UNIX_DOMAIN_SOCKET_URL_PATTERN.matcher(rawUrl);
        if (matcherType.matches()) {
            return UrlType.DIRECT_UDS;
        }

        // EXCEPT makes acceptsURL return false and connect return null.
        return UrlType.EXCEPT;
    }


}
