/*
 * Starts two stub servers as standbys beside the base class's server and gives each node a table
 * WHO holding its own port, so a test can query a connection to see which node it reached. Tests
 * then connect with multi-node URLs and check several behaviours: the node chosen, that
 * connections to standbys get closed, failover after the primary stops, read/write spreading with
 * useRW and singleRwFlag, the maxReplayLag check, and the shard socket timeout on a CN. Several
 * checks depend on the driver's background health detector, so they poll with waitFor instead of
 * asserting once. The standbys live for the whole class, and a test that changes a role sets it
 * back.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.gauss.cluster.NodeInfoForRole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubserver.StubServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Connecting through a list of nodes: the primary of a balance URL, failover with the health
 * detector, read/write separation and its settings, and the shard socket timeout of a CN. The
 * class's server is the primary, two more servers are standbys.
 */
class ClusterTest extends ServerTestBase {
    private static StubServer standby1;

    private static StubServer standby2;

    @BeforeAll
    static void startStandbys() throws Exception {
        // The primary gets its WHO table too; without it, port() would fail on a connection to
        // that node.
        mark(server);
        // start(0) lets each stub take a free port, and setRole makes it a standby.
        standby1 = mark(new StubServer(USER, PASSWORD).start(0).setRole("STANDBY"));
        standby2 = mark(new StubServer(USER, PASSWORD).start(0).setRole("STANDBY"));
    }

    @AfterAll
    static void stopStandbys() {
        standby1.close();
        standby2.close();
    }

    /** Gives the node a table holding its port, so a test sees which node a connection reached. */
    static StubServer mark(StubServer node) throws SQLException {
        // A direct single-node URL, so the row goes to exactly this node whatever its role.
        try (Connection conn = DriverManager.getConnection(node.url(), USER, PASSWORD);
            Statement st = conn.createStatement();
            PreparedStatement ps = conn.prepareStatement("INSERT INTO WHO VALUES (?)")) {
            st.execute("CREATE TABLE WHO (PORT INT)");
            ps.setInt(1, node.getPort());
            ps.execute();
        }
        return node;
    }

    static int port(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT PORT FROM WHO")) {
            // WHO holds one row, the port written by mark.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Waits up to 15 s, five rounds of the health detector, for the condition; a failure counts as false. */
    static boolean waitFor(Callable<Boolean> condition) throws InterruptedException {
        // 15000 ms with a 200 ms pause between tries allows about 75 checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                // A condition that returns a null Boolean fails on unboxing and is caught below,
                // so a node that is missing from a map counts as false.
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(200);
        }
        return false;
    }

    private static String nodes() {
        return "127.0.0.1:" + server.getPort() + ",127.0.0.1:" + standby1.getPort() + ",127.0.0.1:"
            + standby2.getPort();
    }

    /** Client sockets to the port that the server closed and the client never did (state CLOSE_WAIT). */
    private static long halfClosed(int port) throws Exception {
        // /proc/net/tcp writes the remote port as four upper-case hex digits after a colon, so
        // port 5432 becomes ":1538".
        String remote = String.format(":%04X", port);
        long count = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Path.of(table))) {
                String[] f = line.trim().split("\\s+");
                // Field 2 is the remote address and field 3 the state, where 08 is CLOSE_WAIT. The
                // header line has other words in those fields and never matches.
                count += f[2].endsWith(remote) && f[3].equals("08") ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    void balanceReachesThePrimaryAndClosesTheStandbyConnections() throws Exception {
        String url = "jdbc:zenith:@" + nodes();
        try (Connection first = DriverManager.getConnection(url, USER, PASSWORD);
            Connection second = DriverManager.getConnection(url, USER, PASSWORD)) {
            // the second one tries both standbys first: they have fewer connections than the primary
            assertEquals(server.getPort(), port(first));
            assertEquals(server.getPort(), port(second));
            // Gives the driver's closing of the standby connections time to reach the sockets
            // before they are counted.
            Thread.sleep(500);
            assertEquals(0, halfClosed(standby1.getPort()) + halfClosed(standby2.getPort()));
        }
    }

    @Test
    void failoverReachesAStandbyMadePrimary() throws Exception {
        int standbyPort;
        // Opening and closing a server socket on port 0 yields a port with nothing listening, so
        // the standby is down when the application first connects.
        try (ServerSocket free = new ServerSocket(0)) {
            standbyPort = free.getLocalPort();
        }
        StubServer primary = new StubServer(USER, PASSWORD).start(0);
        String url = "jdbc:zenith:@127.0.0.1:" + primary.getPort() + ",127.0.0.1:" + standbyPort;
        DriverManager.getConnection(url, USER, PASSWORD).close();
        // the detector's round that learns the primary's role also finds the standby down
        assertTrue(waitFor(() -> NodeInfoForRole.getNodesinfo().get("127.0.0.1:" + primary.getPort())));
        Thread.sleep(1000);
        // the standby comes up after the application connected: only the health detector logs in to it
        try (StubServer standby = new StubServer(USER, PASSWORD).start(standbyPort).setRole("STANDBY")) {
            // Stopping the primary before the standby is promoted leaves a time with no primary;
            // connections tried then fail, and waitFor retries them.
            primary.close();
            standby.setRole("PRIMARY");
            // a balance connection is kept only on a primary, and the old one is gone
            assertTrue(waitFor(() -> {
                DriverManager.getConnection(url, USER, PASSWORD).close();
                return true;
            }));
        }
    }

    @Test
    void readWriteSeparationSpreadsOverAllNodesOnlyWithUseRW() throws Exception {
        String url = "jdbc:zenith:rw:@" + nodes();
        // Collects the distinct ports reached: three connections reaching three different ports
        // means each node took one.
        Set<Integer> reached = new HashSet<>();
        try (Connection a = DriverManager.getConnection(url + "?useRW=true", USER, PASSWORD);
            Connection b = DriverManager.getConnection(url + "?useRW=true", USER, PASSWORD);
            Connection c = DriverManager.getConnection(url + "?useRW=true", USER, PASSWORD)) {
            reached.add(port(a));
            reached.add(port(b));
            reached.add(port(c));
        }
        assertEquals(Set.of(server.getPort(), standby1.getPort(), standby2.getPort()), reached);
        // The same rw URL without useRW sends both connections to the primary.
        try (Connection a = DriverManager.getConnection(url, USER, PASSWORD);
            Connection b = DriverManager.getConnection(url, USER, PASSWORD)) {
            assertEquals(server.getPort(), port(a));
            assertEquals(server.getPort(), port(b));
        }
    }

    @Test
    void singleRwFlagOrdersByRoleAndClosesARosConnectionWhoseNodeBecomesPrimary() throws Exception {
        // The flag's value is appended for each connection: rw or ros.
        String url = "jdbc:zenith:rw:@" + nodes() + "?useRW=true&singleRwFlag=";
        // Makes one connection, then waits until the detector has recorded the primary, so the rw
        // connections below are placed by known roles.
        DriverManager.getConnection(url + "rw", USER, PASSWORD).close();
        assertTrue(waitFor(() -> NodeInfoForRole.getNodesinfo().get("127.0.0.1:" + server.getPort())));
        try (Connection a = DriverManager.getConnection(url + "rw", USER, PASSWORD);
            Connection b = DriverManager.getConnection(url + "rw", USER, PASSWORD)) {
            assertEquals(server.getPort(), port(a));
            assertEquals(server.getPort(), port(b));
        }
        try (Connection ros = DriverManager.getConnection(url + "ros", USER, PASSWORD)) {
            // A ros connection lands on one of the standbys; that node is then promoted, and the
            // connection must end up closed.
            int port = port(ros);
            assertNotEquals(server.getPort(), port);
            StubServer node = port == standby1.getPort() ? standby1 : standby2;
            node.setRole("PRIMARY");
            try {
                // A query that still works means not yet. A failing query counts only once the
                // connection reports itself closed.
                assertTrue(waitFor(() -> {
                    try {
                        port(ros);
                        return false;
                    } catch (SQLException closed) {
                        return ros.isClosed();
                    }
                }));
            } finally {
                // Restores the standby role so later tests still see one primary and two standbys.
                node.setRole("STANDBY");
            }
        }
    }

    @Test
    void maxReplayLagChecksHowFarTheStandbysLagAndMustNotBeNegative() throws Exception {
        String url = "jdbc:zenith:@" + nodes();
        // A negative lag is refused at connect time with a message naming the setting.
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url + "?maxReplayLag=-1", USER, PASSWORD));
        assertTrue(e.getMessage().contains("maxReplayLag"), e.getMessage());
        try {
            DriverManager.getConnection(url + "?maxReplayLag=60", USER, PASSWORD).close();
            // With the check on, the wait ends once isNodeSync reports standby1 as in sync.
            assertTrue(waitFor(() -> NodeInfoForRole.isNodeSync("127.0.0.1:" + standby1.getPort())));
        } finally {
            // a connection without the setting switches the check off again
            DriverManager.getConnection(url, USER, PASSWORD).close();
        }
    }

    @Test
    void cnConnectionSetsTheShardSocketTimeoutRightAfterLogin() throws Exception {
        String sql = "SELECT CAST(@SHD_SOCKET_TIMEOUT AS INT)";
        // setCn makes the stub act as a CN. The same socketTimeout=5 is sent to the CN and to the
        // plain primary.
        try (StubServer cn = new StubServer(USER, PASSWORD).setCn(true).start(0);
            Connection conn = DriverManager.getConnection(cn.url() + "?socketTimeout=5", USER, PASSWORD);
            Connection notCn = DriverManager.getConnection(server.url() + "?socketTimeout=5", USER, PASSWORD);
            ResultSet set = conn.createStatement().executeQuery(sql);
            ResultSet notSet = notCn.createStatement().executeQuery(sql)) {
            assertTrue(set.next() && notSet.next());
            assertEquals(5, set.getInt(1));
            // The session variable is set only on the CN; on the other server it was never set and
            // reads as SQL NULL.
            assertNull(notSet.getObject(1));
        }
    }
}
