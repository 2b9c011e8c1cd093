/*
 * Static helpers for result-set requests: each builds a request context from the statement's
 * driver, connection and the statement itself, passes it to the result set's execute method, and
 * returns whatever rows the context holds afterwards.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.CloseResultContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.FetchMoreRowsContext;
import com.huawei.gauss.channel.context.statement.RowsData;

import java.sql.SQLException;

public class GaussResultSetHelper {

    /**
     * Private so the class is never instantiated.
     */
    private GaussResultSetHelper() {
    }

    /**
     * Returns nothing, so the caller only learns of failure through the SQLException from execute.
     */
    static void close(GaussResultSetImpl resultSetImpl, GaussStatementImpl gaussStatement) throws SQLException {
        CloseResultContext context = new CloseResultContext(gaussStatement.gaussDriver, gaussStatement.gaussConnection,
                gaussStatement);
        resultSetImpl.execute(context);
    }

    static RowsData fetchMoreRows(GaussStatementImpl gaussStatement, GaussResultSetImpl resultSetImpl, RowsData rowsData)
            throws SQLException {
        FetchMoreRowsContext moreRowsContext = new FetchMoreRowsContext(gaussStatement.gaussDriver,
                gaussStatement.gaussConnection, gaussStatement, rowsData);

        // The SQL is set before execute, so the context carries the result set's statement text
        // when it runs.
        moreRowsContext.setSql(resultSetImpl.getSql());
        resultSetImpl.execute(moreRowsContext);
        // The result is read from the context only after execute has returned.
        return moreRowsContext.getResult();
    }

    static RowsData fetchCursorRows(GaussStatementImpl gaussStatement, GaussCursorResultSetImpl cursorResultSetImpl)
            throws SQLException {
        FetchCursorRowsContext fetchCursorRowsContext = new FetchCursorRowsContext(gaussStatement.gaussDriver,
                gaussStatement.gaussConnection, gaussStatement, cursorResultSetImpl);
        // Set before execute, in the same order as in fetchMoreRows.
        fetchCursorRowsContext.setSql(cursorResultSetImpl.getSql());
        cursorResultSetImpl.execute(fetchCursorRowsContext);
        return fetchCursorRowsContext.getRowsData();
    }
}
