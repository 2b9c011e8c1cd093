/*
 * Runs plain statements against the stub server: update counts from DDL and DML, execute() with
 * its result-set or update-count outcome, a query read across several fetches, and SQL errors
 * after which the same statement still works. Each test uses its own connection and statement.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain statements: DDL, updates, queries, results in several round trips and SQL errors.
 */
class StatementTest extends ServerTestBase {
    @Test
    void updatesQueriesAndExecute() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // DDL reports an update count of 0.
            assertEquals(0, st.executeUpdate("CREATE TABLE st_items (id INT PRIMARY KEY, name VARCHAR(20))"));
            // One multi-row INSERT counts each row, giving 3.
            assertEquals(3, st.executeUpdate("INSERT INTO st_items VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
            assertEquals(2, st.executeUpdate("UPDATE st_items SET name = 'x' WHERE id > 1"));

            // execute returns false when the statement produced an update count rather than a
            // result set.
            assertFalse(st.execute("DELETE FROM st_items WHERE id = 3"));
            assertEquals(1, st.getUpdateCount());
            assertTrue(st.execute("SELECT name FROM st_items ORDER BY id"));
            try (ResultSet rs = st.getResultSet()) {
                assertTrue(rs.next());
                assertEquals("a", rs.getString("NAME"));
                assertTrue(rs.next());
                assertEquals("x", rs.getString(1));
                assertFalse(rs.next());
            }
            // While the current result is a result set there is no update count, so -1.
            assertEquals(-1, st.getUpdateCount());

            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM st_items")) {
                assertTrue(rs.next());
                // Ids 1 and 2 remain after id 3 was deleted; COUNT(*) is read as a long.
                assertEquals(2L, rs.getLong(1));
            }
        }
    }

    @Test
    void moreRowsThanTheFetchSizeComeInSeveralRoundTrips() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // With 7 rows per fetch, 50 rows take 8 fetches: seven full ones and a last one of 1
            // row.
            st.setFetchSize(7);
            try (ResultSet rs = st.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 50)")) {
                int expected = 1;
                while (rs.next()) {
                    assertEquals(expected, rs.getInt(1));
                    // getRow stays 1-based and continuous across fetch boundaries.
                    assertEquals(expected, rs.getRow());
                    expected++;
                }
                // The loop ends one past the last value, so 51 means all 50 rows arrived in order.
                assertEquals(51, expected);
            }
        }
    }

    @Test
    void sqlErrorsCarryTheServerMessageAndLeaveTheConnectionUsable() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // A misspelled keyword makes the server report a syntax error.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELEC 1"));
            assertTrue(e.getMessage().contains("Syntax error"), e.getMessage());
            e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM no_such_table"));
            // The unknown table name comes back upper-cased in the message, together with the
            // server's error code.
            assertTrue(e.getMessage().contains("NO_SUCH_TABLE"), e.getMessage());
            assertEquals(42102, e.getErrorCode());
            // A further query on the same statement shows that the errors left the session
            // working.
            try (ResultSet rs = st.executeQuery("SELECT 'still here'")) {
                assertTrue(rs.next());
                assertEquals("still here", rs.getString(1));
            }
        }
    }
}
