/*
 * Builds each kind of data source against the shared stub server and checks that its connections
 * answer a query. The kinds are the simple source, set up from a host and port or from a URL, the
 * connection-pool source and its close event, the pooling source that hands a returned connection
 * out again, and the XA source. Each source is also turned into a JNDI Reference and back through
 * NamingManager, and the test checks that the settings survive and the rebuilt source connects.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.huawei.gauss.datasource.GSConnectionPoolDataSource;
import com.huawei.gauss.datasource.GSDataSourceBase;
import com.huawei.gauss.datasource.GSPoolingDataSource;
import com.huawei.gauss.datasource.GSSimpleDataSource;
import com.huawei.gauss.xa.GSXADataSource;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;

/**
 * The data sources: simple, connection pool, pooling, and their JNDI references.
 */
class DataSourceTest extends ServerTestBase {
    /**
     * Generic in T, so the caller gets back the same subclass it passed in, with the setters
     * shared from GSDataSourceBase.
     */
    private static <T extends GSDataSourceBase> T byUrl(T ds) {
        ds.setUrl(server.url());
        ds.setUserName(USER);
        ds.setPasswd(PASSWORD);
        return ds;
    }

    /**
     * Sets only a host and port, no URL; the reference test later compares the URL this gives.
     */
    private static GSSimpleDataSource byAddress() {
        GSSimpleDataSource ds = new GSSimpleDataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNum(server.getPort());
        ds.setUserName(USER);
        ds.setPasswd(PASSWORD);
        return ds;
    }

    /** Checks that the connection answers a query, and closes it. */
    private static void query(Connection conn) throws SQLException {
        // The try-with-resources also lists conn, so every call closes the connection it checks;
        // the pooled and pooling tests rely on that close.
        try (conn; Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT 7")) {
            rs.next();
            assertEquals(7, rs.getInt(1));
        }
    }

    private static int sessionId(Connection conn) {
        // The cast requires the connection handed out to be a GaussConnection; equal session ids
        // show that two handles share one server session.
        return ((GaussConnection) conn).getSessionId();
    }

    @Test
    void simpleDataSourceByAddressAndByUrl() throws SQLException {
        query(byAddress().getConnection());
        // The credentials are passed to getConnection here, in addition to the ones already set by
        // byUrl.
        query(byUrl(new GSSimpleDataSource()).getConnection(USER, PASSWORD));
    }

    @Test
    void pooledConnectionFiresClosedEvent() throws SQLException {
        PooledConnection pooled = byUrl(new GSConnectionPoolDataSource()).getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        query(pooled.getConnection());
        // Closing the logical connection inside query fires exactly one connectionClosed, whose
        // source is the pooled connection.
        assertEquals(1, closed.size());
        assertSame(pooled, closed.get(0).getSource());
        pooled.close();
    }

    @Test
    void poolingDataSourceReusesReturnedConnections() throws SQLException {
        GSPoolingDataSource pool = byUrl(new GSPoolingDataSource());
        // A random name, because the pooling source is registered under it and getDataSource looks
        // it up by that name.
        String name = "pool-" + UUID.randomUUID();
        pool.setDataSourceName(name);
        pool.setInitialConnections(1);
        pool.setMaxConnections(2);
        try {
            assertSame(pool, GSPoolingDataSource.getDataSource(name));
            Connection first = pool.getConnection();
            int firstSession = sessionId(first);
            query(first);
            Connection again = pool.getConnection();
            // The same session id shows that the connection closed in query went back to the pool
            // and was handed out again, without a new login.
            assertEquals(firstSession, sessionId(again));
            query(again);
        } finally {
            pool.close();
        }
    }

    @Test
    void referencesTurnBackIntoWorkingDataSources() throws Exception {
        GSSimpleDataSource simple = byAddress();
        // The Reference keeps the host and port, so the rebuilt source gives the same URL.
        GSSimpleDataSource simpleBack = (GSSimpleDataSource) resolve(simple);
        assertEquals(simple.getUrl(), simpleBack.getUrl());
        query(simpleBack.getConnection());

        GSConnectionPoolDataSource cp = (GSConnectionPoolDataSource) resolve(byUrl(new GSConnectionPoolDataSource()));
        PooledConnection pooled = cp.getPooledConnection();
        query(pooled.getConnection());
        pooled.close();

        GSPoolingDataSource pool = byUrl(new GSPoolingDataSource());
        pool.setDataSourceName("pool-" + UUID.randomUUID());
        pool.setInitialConnections(1);
        pool.setMaxConnections(3);
        GSPoolingDataSource poolBack = (GSPoolingDataSource) resolve(pool);
        // The factory builds a new object carrying the same name and the same initial and maximum
        // connection counts.
        assertNotSame(pool, poolBack);
        assertEquals(pool.getDataSourceName(), poolBack.getDataSourceName());
        assertEquals(1, poolBack.getInitialConnections());
        assertEquals(3, poolBack.getMaxConnections());
        try {
            query(poolBack.getConnection());
        } finally {
            poolBack.close();
        }

        XAConnection xa = ((GSXADataSource) resolve(byUrl(new GSXADataSource()))).getXAConnection();
        query(xa.getConnection());
        xa.close();
    }

    /**
     * Turns a data source into its Reference and back through the factory the Reference names, as
     * a JNDI container does. The original pooling data source is closed first, so its name is free.
     */
    private static Object resolve(GSDataSourceBase ds) throws Exception {
        Reference ref = ds.getReference();
        if (ds instanceof GSPoolingDataSource) {
            ((GSPoolingDataSource) ds).close();
        }
        Object back = NamingManager.getObjectInstance(ref, null, null, null);
        // The factory named in the Reference must give back an object of the same class.
        assertInstanceOf(ds.getClass(), back);
        return back;
    }
}
