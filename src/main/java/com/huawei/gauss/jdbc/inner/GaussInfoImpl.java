package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.cluster.api.GaussClusterNode;
import com.huawei.gauss.cluster.check.CheckConnectionPool;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.AES128;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.KeyGenerate;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The GaussInfoImpl class.
 *
 */
public class GaussInfoImpl implements GaussInfo {
    /**
     * user name.
     */
    protected String user;

    /**
     * initial url.
     */
    protected String originalUrl;

    /**
     * isCluster.
     */
    protected boolean isCluster = false;

    /**
     * charset.
     */
    private Charset charset = BytesUtil.UTF8_CHERSET;

    /**
     * urlAddress.
     */
    protected UrlAddress urlAddress;

    /**
     * Constructs GaussInfoImpl instance.
     */
    public GaussInfoImpl() {

    }

    /**
     * Constructs GaussInfoImpl instance.
     *
     * @param url zenith url
     * @throws SQLException SQLException
     */
    public GaussInfoImpl(String url) throws SQLException {
        initBaseInfo(parseUrl(url));
    }

    /**
     * Gets info.
     *
     * @param urlAddress url address
     */
    public synchronized void initBaseInfo(UrlAddress urlAddress) {
        setUrlAddress(urlAddress);
    }

    @Override
    public Charset getCharset() {
        return charset;
    }

    @Override
    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Set initial url string.
     *
     * @param originalUrl the initial url str.
     */
    @Override
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * get user.
     *
     * @return the user name.
     */
    @Override
    public String getUser() {
        return user;
    }

    /**
     * set user.
     *
     * @param user user of the connection
     */
    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public void initConnInfoFrom(GaussInfo gsInfo) {
        setUrlAddress(gsInfo.getUrlAddress());
        // isCluster is taken over from the source's flag, or set when the source is a GaussClusterNode.
        isCluster = gsInfo.isCluster() || (gsInfo instanceof GaussClusterNode);
    }

    @Override
    public boolean isCluster() {
        return isCluster;
    }

    @Override
    public void setCluster() {
        isCluster = true;
    }

    @Override
    public UrlAddress getUrlAddress() {
        return urlAddress;
    }

    @Override
    public void setUrlAddress(UrlAddress urlAddress) {
        this.urlAddress = urlAddress;
    }

    /**
     * getIpAndPort.
     *
     * @return ip and port string
     */
    @Override
    public String getIpAndPort() {
        // An address must already be set, for example through initBaseInfo. After the no-argument
        // constructor urlAddress is null, and toString relies on this method too.
        return urlAddress.getCompleteAddr();
    }

    /**
     * create connection.
     *
     * @param driver driver
     * @param props  property
     * @return connection connection
     * @throws SQLException SQLException
     */
    @Override
    public GaussConnectionImpl createConnection(GaussSubDriverAbstract driver, Properties props) throws SQLException {
        GaussConnectionImpl connection = driver.constructConnection(getUrlAddress(), props);

        // The key has the form '<zenith url>:<user>', so the same user on another node gets a
        // separate entry.
        String usrKey = connection.getIOClient().getZenithUrl() + ":" + props.getProperty("user");

        // The password is encrypted in a copy, so the caller's props still hold the value the
        // connection was opened with.
        Properties properties = (Properties) props.clone();
        try {
            //密码加密存储(AES)
            AES128 aes128 = new AES128();
            String encodeData = aes128.encryptData(properties.getProperty("password"), KeyGenerate.getInitKey());
            properties.setProperty("password", encodeData);
            properties.setProperty("encode_status", "true");
        } catch (Throwable e) {
            // If encryption fails for any reason, encode_status "false" marks the stored password
            // as not encrypted. The copy then still holds the original value.
            properties.setProperty("encode_status", "false");
        }

        // Both registries receive the copy made above, not the caller's props.
        CheckConnectionPool.putGaussNodesUsersInfo(usrKey, properties);
        CheckConnectionPool.registeGaussNodeConnInfo(getIpAndPort(), properties);

        GaussInfo gaussInfo = connection.getZenithInfo();
        // The new connection's info takes this node's address and cluster flag.
        gaussInfo.initConnInfoFrom(this);
        return connection;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GaussNodeInfo:{");
        sb.append("isCluster=[").append(isCluster).append("], ipAndPort=[").append(getIpAndPort());
        sb.append("], charset=[").append(charset).append("], userName=[").append(user).append("]}");
        return sb.toString();
    }

}
