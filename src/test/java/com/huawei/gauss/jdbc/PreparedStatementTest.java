/*
 * Runs prepared and plain statements against tables each test creates. The tests cover typed
 * parameter round trips, re-executing one PreparedStatement with new values, statement and
 * prepared batches (including one with a failing row), generated keys from single inserts and from
 * batches, and parameter metadata before and after binding. They also cover the driver's own
 * multi-statement batch, maxRows and string-to-boolean conversion. The two private helpers at the
 * end drain result sets, counting rows or checking generated keys.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;

/**
 * Prepared statements: parameters of every type, re-execution, batches, generated keys,
 * parameter metadata and statements sent together.
 */
class PreparedStatementTest extends ServerTestBase {
    @Test
    void everySetterTypeRoundTripsAndReexecutes() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE ps_all (i INT, l BIGINT, s SMALLINT, t TINYINT, b BOOLEAN, d DOUBLE,"
                + " f REAL, n DECIMAL(20, 4), v VARCHAR(40), y VARBINARY(20), dt DATE, tm TIME, ts TIMESTAMP(6),"
                + " z VARCHAR(10), o INT)");
            try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO ps_all VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (int k = 1; k <= 2; k++) {
                    ps.setInt(1, 100 * k);
                    ps.setLong(2, 10_000_000_000L * k);
                    ps.setShort(3, (short) (300 + k));
                    ps.setByte(4, (byte) (10 + k));
                    ps.setBoolean(5, k == 1);
                    ps.setDouble(6, 1.25 * k);
                    ps.setFloat(7, 0.5f * k);
                    ps.setBigDecimal(8, new BigDecimal("12345.6789").multiply(BigDecimal.valueOf(k)));
                    ps.setString(9, "text " + k);
                    ps.setBytes(10, new byte[] {1, 2, (byte) k});
                    ps.setDate(11, Date.valueOf("2020-02-2" + k));
                    ps.setTime(12, Time.valueOf("10:11:1" + k));
                    ps.setTimestamp(13, Timestamp.valueOf("2021-03-04 05:06:07.12345" + k));
                    // A typed null into column z, which must read back as a null string.
                    ps.setNull(14, Types.VARCHAR);
                    ps.setObject(15, 7 * k);
                    assertEquals(1, ps.executeUpdate());
                }
            }
            // SELECT * returns columns in table order, so indexes 1 to 15 match the insert
            // positions.
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM ps_all WHERE i >= ? ORDER BY i")) {
                ps.setInt(1, 0);
                ResultSet rs = ps.executeQuery();
                for (int k = 1; k <= 2; k++) {
                    assertTrue(rs.next());
                    assertEquals(100 * k, rs.getInt(1));
                    assertEquals(10_000_000_000L * k, rs.getLong(2));
                    assertEquals(300 + k, rs.getShort(3));
                    assertEquals(10 + k, rs.getByte(4));
                    assertEquals(k == 1, rs.getBoolean(5));
                    assertEquals(1.25 * k, rs.getDouble(6));
                    assertEquals(0.5f * k, rs.getFloat(7));
                    // compareTo ignores scale, so 12345.6789 and 12345.67890 would still match,
                    // where equals would not.
                    assertEquals(0, new BigDecimal("12345.6789").multiply(BigDecimal.valueOf(k))
                        .compareTo(rs.getBigDecimal(8)));
                    assertEquals("text " + k, rs.getString(9));
                    assertArrayEquals(new byte[] {1, 2, (byte) k}, rs.getBytes(10));
                    assertEquals(Date.valueOf("2020-02-2" + k), rs.getDate(11));
                    assertEquals(Time.valueOf("10:11:1" + k), rs.getTime(12));
                    assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.12345" + k), rs.getTimestamp(13));
                    assertNull(rs.getString(14));
                    assertEquals(7 * k, rs.getInt(15));
                }
                assertFalse(rs.next());
                // Re-executing with 150 leaves only the row with i = 200.
                ps.setInt(1, 150);
                rs = ps.executeQuery();
                assertTrue(rs.next());
                assertEquals(200, rs.getInt(1));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void statementAndPreparedBatches() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.addBatch("CREATE TABLE ps_batch (id INT PRIMARY KEY, name VARCHAR(1200))");
            st.addBatch("INSERT INTO ps_batch VALUES (1, 'a'), (2, 'b')");
            st.addBatch("UPDATE ps_batch SET name = 'c' WHERE id = 2");
            // One count per batched statement: 0 for CREATE, 2 for the two-row INSERT and 1 for
            // the UPDATE.
            assertArrayEquals(new int[] {0, 2, 1}, st.executeBatch());

            // The filler is 1000 chars, so each name (id plus filler, up to 1003 chars) fits
            // VARCHAR(1200), and the 300 rows carry about 300 KB.
            String filler = String.join("", Collections.nCopies(100, "0123456789"));
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ps_batch VALUES (?, ?)")) {
                for (int i = 10; i < 310; i++) {
                    ps.setInt(1, i);
                    ps.setString(2, i + filler);
                    ps.addBatch();
                }
                int[] counts = ps.executeBatch();
                assertEquals(300, counts.length);
                // After the batch, getUpdateCount reports the total of 300 rows.
                assertEquals(300, ps.getUpdateCount());
            }
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*), SUM(id), MIN(name) FROM ps_batch WHERE id >= 10")) {
                assertTrue(rs.next());
                assertEquals(300, rs.getInt(1));
                // The sum of ids 10 to 309 is (10 + 309) * 300 / 2 = 47850.
                assertEquals(47850, rs.getInt(2));
                // As strings, "100" + filler begins "1000..." and sorts before "10" + filler
                // ("1001...") and every other name.
                assertEquals(100 + filler, rs.getString(3));
            }
        }
    }

    @Test
    void aFailingRowRollsThePreparedBatchBack() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE ps_fail (id INT PRIMARY KEY)");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ps_fail VALUES (?)")) {
                // The second 2 breaks the primary key.
                for (int id : new int[] {1, 2, 2, 3}) {
                    ps.setInt(1, id);
                    ps.addBatch();
                }
                BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
                // Every entry is EXECUTE_FAILED, not just the failing one, and the count of 0
                // below shows that no row of the batch was kept.
                assertArrayEquals(new int[] {Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED,
                    Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED}, e.getUpdateCounts());
            }
            // Auto-commit is still on after the failure.
            assertTrue(conn.getAutoCommit());
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ps_fail")) {
                assertTrue(rs.next());
                assertEquals(0, rs.getInt(1));
            }
        }
    }

    @Test
    void generatedKeysOfStatementsAndPreparedStatements() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The identity column starts at 1, as the first keys expected below show.
            st.executeUpdate("CREATE TABLE ps_keys (id BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, v INT)");
            assertEquals(2,
                st.executeUpdate("INSERT INTO ps_keys (v) VALUES (1), (2)", Statement.RETURN_GENERATED_KEYS));
            assertKeys(st.getGeneratedKeys(), 1, 2);
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ps_keys (v) VALUES (?)",
                Statement.RETURN_GENERATED_KEYS)) {
                ps.setInt(1, 3);
                assertEquals(1, ps.executeUpdate());
                assertKeys(ps.getGeneratedKeys(), 3);
                ps.setInt(1, 4);
                ps.addBatch();
                ps.setInt(1, 5);
                ps.addBatch();
                // Keys for a batch cover every row of it: 4 and 5.
                ps.executeBatch();
                assertKeys(ps.getGeneratedKeys(), 4, 5);
            }
        }
    }

    @Test
    void parameterMetaDataDescribesTheBoundParameters() throws SQLException {
        try (Connection conn = connect();
            PreparedStatement ps = conn.prepareStatement("SELECT ?, ?, ? FROM DUAL WHERE 1 = ?")) {
            // Before binding, the type is reported as Types.OTHER and the mode as unknown.
            ParameterMetaData md = ps.getParameterMetaData();
            assertEquals(4, md.getParameterCount());
            assertEquals(Types.OTHER, md.getParameterType(1));
            assertEquals(ParameterMetaData.parameterModeUnknown, md.getParameterMode(1));
            ps.setInt(1, 1);
            ps.setString(2, "x");
            ps.setTimestamp(3, new Timestamp(0));
            ps.setNull(4, Types.BIGINT);
            // Asked again after binding, the metadata reflects the bound values. setInt gives
            // INTEGER, setString gives VARCHAR, and a null bound as BIGINT gives Long, signed,
            // with mode IN.
            ParameterMetaData bound = ps.getParameterMetaData();
            assertEquals(Types.INTEGER, bound.getParameterType(1));
            assertEquals(Types.VARCHAR, bound.getParameterType(2));
            assertEquals("TIMESTAMP", bound.getParameterTypeName(3));
            assertEquals(Long.class.getName(), bound.getParameterClassName(4));
            assertTrue(bound.isSigned(4));
            assertEquals(ParameterMetaData.parameterModeIn, bound.getParameterMode(4));
            // Parameter 5 is beyond the 4 placeholders, so it throws.
            assertThrows(SQLException.class, () -> bound.getParameterType(5));
        }
    }

    @Test
    void multiSqlRunsEveryStatementWithItsOwnRows() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE ps_multi (id INT, name VARCHAR(1200))");
            st.executeUpdate("INSERT INTO ps_multi VALUES (0, 'old')");
            String filler = String.join("", Collections.nCopies(100, "0123456789"));
            // The driver's own PreparedStatement made without SQL. Each addMulti starts a new
            // statement, and the setters and addBatch calls that follow apply to it until the next
            // addMulti.
            try (GaussPrepareStatement multi = (GaussPrepareStatement) ((GaussConnection) conn).prepareStatement()) {
                multi.addMulti("DELETE FROM ps_multi");
                multi.addBatch();
                multi.addMulti("INSERT INTO ps_multi VALUES (?, ?)");
                for (int i = 1; i <= 150; i++) {
                    multi.setInt(1, i);
                    multi.setString(2, filler);
                    multi.addBatch();
                }
                multi.addMulti("UPDATE ps_multi SET name = ? WHERE id <= ?");
                multi.setString(1, "x");
                multi.setInt(2, 2);
                multi.addBatch();
                multi.setString(1, "y");
                multi.setInt(2, 1);
                multi.addBatch();
                // One count per statement. DELETE removes the single old row (1), INSERT adds 150
                // rows, and the two UPDATE runs change ids 1 and 2, then id 1 again, for 3 in all.
                assertArrayEquals(new int[] {1, 150, 3}, multi.executeBatch());
            }
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*), SUM(id), MIN(name), MAX(name) FROM ps_multi")) {
                assertTrue(rs.next());
                assertEquals(150, rs.getInt(1));
                // The sum of ids 1 to 150 is 150 * 151 / 2 = 11325.
                assertEquals(11325, rs.getInt(2));
                // Ids 3 to 150 keep the filler, which begins with '0' and so sorts before "x" and
                // "y". Id 2 holds "x" and id 1 holds "y", which is the maximum.
                assertEquals(filler, rs.getString(3));
                assertEquals("y", rs.getString(4));
            }
        }
    }

    @Test
    void maxRowsLimitsEveryExecution() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement();
            PreparedStatement ps = conn.prepareStatement("SELECT X FROM SYSTEM_RANGE(1, ?)")) {
            st.setMaxRows(3);
            ps.setMaxRows(3);
            // Two runs check that the limit still holds on later executions. Each query would give
            // 10 rows, and every path (executeQuery, execute plus getResultSet, prepared execute)
            // must stop at 3.
            for (int run = 0; run < 2; run++) {
                assertEquals(3, count(st.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 10)")));
                assertTrue(st.execute("SELECT X FROM SYSTEM_RANGE(1, 10)"));
                assertEquals(3, count(st.getResultSet()));
                ps.setInt(1, 10);
                assertTrue(ps.execute());
                assertEquals(3, count(ps.getResultSet()));
            }
        }
    }

    @Test
    void booleanStringsAndAnInvalidResultOption() throws SQLException {
        try (Connection conn = connect();
            PreparedStatement ps = conn.prepareStatement("SELECT CAST(? AS INT), CAST(? AS INT), CAST(? AS INT)")) {
            // setObject with Types.BOOLEAN turns "false" and "0" into false and "TRUE" into true,
            // which the INT casts show as 0, 0 and 1.
            ps.setObject(1, "false", Types.BOOLEAN);
            ps.setObject(2, "0", Types.BOOLEAN);
            ps.setObject(3, "TRUE", Types.BOOLEAN);
            assertTrue(ps.execute());
            ResultSet rs = ps.getResultSet();
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
            assertEquals(0, rs.getInt(2));
            assertEquals(1, rs.getInt(3));
            // 99 is none of the getMoreResults constants, so it throws.
            assertThrows(SQLException.class, () -> ps.getMoreResults(99));
        }
    }

    /**
     * Counts the rows by reading to the end; the set is not closed here.
     */
    private static int count(ResultSet rs) throws SQLException {
        int n = 0;
        while (rs.next()) {
            n++;
        }
        return n;
    }

    /**
     * Reads exactly one key per expected value, in order, as a long from column 1, then requires
     * the set to end.
     */
    private static void assertKeys(ResultSet keys, long... expected) throws SQLException {
        for (long key : expected) {
            assertTrue(keys.next());
            assertEquals(key, keys.getLong(1));
        }
        assertFalse(keys.next());
    }
}
