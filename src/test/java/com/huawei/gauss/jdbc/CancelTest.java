/*
 * Runs a slow query, made slow by a Java function that sleeps once for each of 2000 rows. Both
 * Statement.cancel() from another thread and a query timeout of one second must end it with an
 * SQLException and leave the statement usable for the next query. The pause function counts down a
 * latch on its first call, which tells the cancelling thread that the query is really running.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Cancelling a running query: Statement.cancel() from another thread and the query timeout.
 */
public class CancelTest extends ServerTestBase {
    /** a query that sleeps a millisecond a row, over a few seconds */
    private static final String LONG_QUERY = "SELECT SUM(PAUSE_MS(1)) FROM SYSTEM_RANGE(1, 2000)";

    /**
     * Replaced with a fresh latch at the start of the test that awaits it. It is volatile so that
     * the test thread and the thread running the function see the same latch.
     */
    private static volatile CountDownLatch running = new CountDownLatch(1);

    /**
     * The SQL function the long query calls for each row; the server's database runs it in this JVM.
     *
     * @param millis how long to sleep
     * @return 1
     * @throws InterruptedException if interrupted
     */
    public static int pause(int millis) throws InterruptedException {
        running.countDown();
        Thread.sleep(millis);
        return 1;
    }

    @BeforeAll
    static void createFunction() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // Registered in BeforeAll, so LONG_QUERY can call PAUSE_MS in every test.
            st.executeUpdate("CREATE ALIAS PAUSE_MS FOR '" + CancelTest.class.getName() + ".pause'");
        }
    }

    /**
     * Runs a trivial query after the failure; getting 7 back shows the statement and its
     * connection still work.
     */
    private static void assertUsable(Statement st) throws SQLException {
        try (ResultSet rs = st.executeQuery("SELECT 7")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
    }

    @Test
    void cancelFromAnotherThreadStopsTheQuery() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            running = new CountDownLatch(1);
            CompletableFuture<Void> query = CompletableFuture.runAsync(() -> {
                try {
                    st.executeQuery(LONG_QUERY).close();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            });
            // Cancels only after the function has run once, so the cancel reaches a query that is
            // already running; the wait gives up after 10 s.
            assertTrue(running.await(10, TimeUnit.SECONDS));
            st.cancel();
            ExecutionException e = assertThrows(ExecutionException.class, () -> query.get(10, TimeUnit.SECONDS));
            // get wraps the task's exception in an ExecutionException. Its cause is the
            // IllegalStateException thrown by the task, and that exception's cause is the
            // SQLException.
            assertTrue(e.getCause().getCause() instanceof SQLException, e.toString());
            assertUsable(st);
        }
    }

    @Test
    void queryTimeoutStopsTheQueryAfterAboutASecond() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            long start = System.nanoTime();
            // The untimed run first measures the whole query on this machine, so the bounds below
            // scale with it.
            st.executeQuery(LONG_QUERY).close();
            long whole = System.nanoTime() - start;

            st.setQueryTimeout(1);
            start = System.nanoTime();
            assertThrows(SQLException.class, () -> st.executeQuery(LONG_QUERY));
            long timedOut = System.nanoTime() - start;
            // With a whole run of 4000 ms, for example, the timed-out run must take between 800
            // and 3000 ms.
            assertTrue(timedOut > whole / 5 && timedOut < whole * 3 / 4,
                "timed out after " + timedOut / 1000000 + " ms, the whole query takes " + whole / 1000000 + " ms");
            assertUsable(st);
        }
    }
}
