/*
 * Creates a direct connection by building a GaussInfoImpl from the url and asking it for a
 * connection, then removes the password from the properties.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussInfo;

import java.sql.SQLException;
import java.util.Properties;

public class GaussSubDriver4Direct extends GaussSubDriverAbstract
{
    public static final String NODE_DETECTOR_NAME = "gauss.jdbc.nodeHealthDetector";

    public GaussSubDriver4Direct(GaussDriver gaussDriver, String url, Properties properties)
    {
        super(gaussDriver, url, properties);
    }

    private GaussInfo getGaussNodeInfo() throws SQLException
    {
        return new GaussInfoImpl(url);
    }

    @Override
    public GaussConnectionImpl getConnection(final Properties props, UrlType urlType) throws SQLException
    {
        GaussConnectionImpl connection = null;
        try
        {
            GaussInfo gaussNodeInfo = getGaussNodeInfo();
            // The url is parsed again on every call, since a new GaussInfoImpl is built each time.
            connection = gaussNodeInfo.createConnection(this, props);
        }
        catch (RuntimeException | Error e)
        {
            // Runtime exceptions and errors become an SQLException with state 08006 and code 503;
            // SQLExceptions pass through unchanged.
            closeQuietly(connection);
            throw ExceptionUtil.processJDBCException(
                    "Get connection failed, the reason is [" + e.getMessage() + "]",
                        "08006",
                        503, e);
        }
        finally
        {
          // 不用再保存密码
          props.remove("password");
        }
        return connection;
    }
}
