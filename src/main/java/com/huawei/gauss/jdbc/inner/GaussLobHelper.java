/*
 * Builds BLOB and CLOB objects from a raw lob handle and moves lob data to and from the server.
 * createBlob and createClob share one factory that reads the lob's total size from the start of
 * the handle. Null or empty input gives null, not a lob. Fetch and save wrap the lob in a context
 * that the owning result set or statement then executes.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.FetchLobDataContext;
import com.huawei.gauss.channel.context.statement.prepare.SaveLobDataContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.IGaussDriver;
import com.huawei.gauss.util.BytesUtil;

import java.sql.SQLException;
import java.util.Arrays;

public class GaussLobHelper
{
    private GaussLobHelper()
    {}

    public static GaussBlobImpl createBlob(byte[] data, boolean isBigEndianess)
            throws SQLException
    {
        AbstractGaussLob gaussLob = createAbstractGaussLob(true, data, isBigEndianess);
        // The cast holds because the factory builds a GaussBlobImpl when isBlob is true.
        return gaussLob == null ? null : (GaussBlobImpl)gaussLob;
    }

    public static GaussClobImpl createClob(byte[] data, boolean isBigEndianess)
            throws SQLException
    {
        AbstractGaussLob gaussLob = createAbstractGaussLob(false, data, isBigEndianess);
        return gaussLob == null ? null : (GaussClobImpl)gaussLob;
    }

    private static AbstractGaussLob createAbstractGaussLob(boolean isBlob, byte[] data, boolean isBigEndianess)
            throws SQLException
    {
        if (data == null || data.length == 0)
        {
            return null;
        }
        AbstractGaussLob blob = null;
        try
        {
            // The size is read as an int at offset 0 in the given byte order, and the handle kept
            // below still includes those bytes.
            int totalSize = BytesUtil.toInt(data, 0, isBigEndianess);
            // A copy is kept, so later changes to the caller's array do not reach the lob.
            byte[] handler = Arrays.copyOfRange(data, 0, data.length);
            blob = isBlob ? new GaussBlobImpl(handler, totalSize) : new GaussClobImpl(handler, totalSize);
        }
        catch (RuntimeException exception)
        {
            // Any runtime failure while reading the size or building the lob is reported as a JDBC
            // argument error.
            throw ExceptionUtil.illegalJDBCArgumentException("Failed to create lob object.", exception);
        }
        return blob;
    }

    public static void fetchDataFromServer(GaussResultSet gaussResultSet, AbstractGaussLob gaussLob)
            throws SQLException
    {
        // The result set must be a GaussResultSetImpl, and its statement supplies the driver and
        // connection.
        GaussResultSetImpl gaussResultSetImpl = (GaussResultSetImpl)gaussResultSet;
        IGaussDriver gaussDriver = gaussResultSetImpl.gaussStatement.gaussDriver;
        GaussConnection gaussConnection = gaussResultSetImpl.gaussStatement.gaussConnection;
        FetchLobDataContext context = new FetchLobDataContext(gaussDriver, gaussConnection, gaussLob);
        gaussResultSetImpl.execute(context);

    }

    public static void saveDataToServer(AbstractGaussLob gaussLob)
            throws SQLException
    {
        // The lob must hold the GaussStatementImpl it came from, because that statement runs the
        // save.
        GaussStatementImpl gaussStatement = (GaussStatementImpl)gaussLob.getStatement();
        SaveLobDataContext context =
            new SaveLobDataContext(gaussStatement.gaussDriver, gaussStatement.gaussConnection, gaussLob);
        gaussStatement.execute(context);
    }
}
