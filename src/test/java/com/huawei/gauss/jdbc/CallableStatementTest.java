/*
 * Registers five static methods of this class as H2 functions once, then calls them through the
 * driver's CallableStatement and checks what comes back. twice gives a plain return value. details
 * returns one row whose columns the tests read back as the INOUT and OUT parameters. numbers and
 * numbersInto run a query on the connection H2 hands them and return its rows, either as the
 * call's result set or as a REF_CURSOR parameter. lobs returns a CLOB and a BLOB column. The
 * routines must exist before any test runs, which is why they are created in BeforeAll.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.h2.tools.SimpleResultSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Calls with OUT and INOUT parameters, a cursor OUT parameter and a returned result set, on H2
 * routines made of the static methods below.
 */
public class CallableStatementTest extends ServerTestBase {
    @BeforeAll
    static void createRoutines() throws SQLException {
        // CREATE ALIAS binds each SQL name to a static method of this class, given by its full
        // class name and method name.
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String cls = CallableStatementTest.class.getName();
            st.executeUpdate("CREATE ALIAS twice FOR \"" + cls + ".twice\"");
            st.executeUpdate("CREATE ALIAS details FOR \"" + cls + ".details\"");
            st.executeUpdate("CREATE ALIAS numbers FOR \"" + cls + ".numbers\"");
            st.executeUpdate("CREATE ALIAS numbers_into FOR \"" + cls + ".numbersInto\"");
            st.executeUpdate("CREATE ALIAS lobs FOR \"" + cls + ".lobs\"");
        }
    }

    public static int twice(int x) {
        return 2 * x;
    }

    /** INOUT n, then OUT text, amount, time and nothing: one row with a column for each. */
    public static ResultSet details(Integer n, String text, BigDecimal amount, Timestamp time, String nothing) {
        // An in-memory result of one row with one column per parameter, in parameter order 1 to 5.
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("N", Types.INTEGER, 10, 0);
        rs.addColumn("TEXT", Types.VARCHAR, 20, 0);
        rs.addColumn("AMOUNT", Types.DECIMAL, 10, 2);
        rs.addColumn("TIME", Types.TIMESTAMP, 26, 6);
        rs.addColumn("NOTHING", Types.VARCHAR, 20, 0);
        // A null n gives a null N column instead of failing on unboxing. With n = 41 the row is
        // 42, "got 41", 12.50, the fixed timestamp and null.
        rs.addRow(n == null ? null : n + 1, "got " + n, new BigDecimal("12.50"),
            Timestamp.valueOf("2020-01-02 03:04:05.123"), null);
        return rs;
    }

    /**
     * H2 fills a leading Connection argument itself, so SQL calls this with only the count. A null
     * count becomes 0, and SYSTEM_RANGE(1, 0) gives no rows. For count 3 the rows are (1, 'row 1')
     * to (3, 'row 3').
     */
    public static ResultSet numbers(Connection conn, Integer count) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT X AS N, CONCAT('row ', X) AS NAME FROM SYSTEM_RANGE(1, ?)");
        ps.setInt(1, count == null ? 0 : count);
        return ps.executeQuery();
    }

    /**
     * The third parameter only takes the place of the cursor OUT parameter and is never read; the
     * rows come back as the function's result, which the test reads as parameter 2.
     */
    public static ResultSet numbersInto(Connection conn, Integer count, Object cursor) throws SQLException {
        return numbers(conn, count);
    }

    /** OUT text and data: one row with a CLOB and a BLOB column. */
    public static ResultSet lobs(Connection conn, String text, byte[] data) throws SQLException {
        // REPEAT gives 1200 copies of the five-character 'clob ', 6000 characters, and the hex
        // literal gives the three bytes 0x00, 0x01 and 0xFF.
        PreparedStatement ps = conn.prepareStatement("SELECT CAST(REPEAT('clob ', 1200) AS CLOB) AS TEXT, "
            + "CAST(X'0001FF' AS BLOB) AS DATA");
        return ps.executeQuery();
    }

    @Test
    void outAndInoutParameters() throws SQLException {
        try (Connection conn = connect()) {
            // The {? = call ...} form makes parameter 1 the return value, so the input 21 is
            // parameter 2 and 2 * 21 = 42 comes back.
            try (CallableStatement cs = conn.prepareCall("{? = call twice(?)}")) {
                cs.registerOutParameter(1, Types.INTEGER);
                cs.setInt(2, 21);
                cs.execute();
                assertEquals(42, cs.getInt(1));
                assertEquals(42, cs.getObject(1));
                assertFalse(cs.wasNull());
            }
            try (CallableStatement cs = conn.prepareCall("{call details(?, ?, ?, ?, ?)}")) {
                // the driver clears the parameters after each execution; the second goes out as EXECUTE
                for (int n = 41; n < 43; n++) {
                    // Setting parameter 1 and also registering it as OUT makes it an INOUT
                    // parameter.
                    cs.setInt(1, n);
                    cs.registerOutParameter(1, Types.INTEGER);
                    cs.registerOutParameter(2, Types.VARCHAR);
                    cs.registerOutParameter(3, Types.DECIMAL);
                    cs.registerOutParameter(4, Types.TIMESTAMP);
                    cs.registerOutParameter(5, Types.VARCHAR);
                    cs.execute();
                    assertEquals(n + 1, cs.getInt(1));
                    assertEquals("got " + n, cs.getString(2));
                    // Uses compareTo rather than equals, because the value comes back with scale 2
                    // (12.50) and BigDecimal.equals counts scale.
                    assertEquals(0, new BigDecimal("12.5").compareTo(cs.getBigDecimal(3)));
                    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.123"), cs.getTimestamp(4));
                    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.123"), cs.getObject(4));
                    // The NOTHING column is null: getString returns null, and wasNull must then be
                    // true.
                    assertNull(cs.getString(5));
                    assertTrue(cs.wasNull());
                    assertNull(cs.getObject(5));
                }
            }
        }
    }

    @Test
    void cursorOutParameterWithMoreRowsThanTheFetchSize() throws SQLException {
        try (Connection conn = connect(); CallableStatement cs = conn.prepareCall("{call numbers_into(?, ?)}")) {
            // With a fetch size of 4, the 10 cursor rows would arrive as 4, 4 and 2, so the loop
            // passes only if the later rows are fetched too.
            cs.setFetchSize(4);
            cs.setInt(1, 10);
            cs.registerOutParameter(2, Types.REF_CURSOR);
            cs.execute();
            // getObject on a REF_CURSOR parameter gives a ResultSet, which is read both by column
            // label and by index.
            try (ResultSet rs = (ResultSet) cs.getObject(2)) {
                for (int i = 1; i <= 10; i++) {
                    assertTrue(rs.next());
                    assertEquals(i, rs.getInt("N"));
                    assertEquals("row " + i, rs.getString(2));
                }
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void returnedResultSet() throws SQLException {
        try (Connection conn = connect(); CallableStatement cs = conn.prepareCall("{call numbers(?)}")) {
            cs.setInt(1, 3);
            // execute returns true because the call's first result is a result set.
            assertTrue(cs.execute());
            try (ResultSet rs = cs.getResultSet()) {
                for (int i = 1; i <= 3; i++) {
                    assertTrue(rs.next());
                    assertEquals("row " + i, rs.getString("NAME"));
                }
                assertFalse(rs.next());
            }
            // After the only result set there are no more results, no current result set, and
            // update count -1, which JDBC uses to mean there are no more results.
            assertFalse(cs.getMoreResults());
            assertNull(cs.getResultSet());
            assertEquals(-1, cs.getUpdateCount());
        }
    }

    @Test
    void lobOutParameters() throws SQLException {
        try (Connection conn = connect(); CallableStatement cs = conn.prepareCall("{call lobs(?, ?)}")) {
            cs.registerOutParameter(1, Types.CLOB);
            cs.registerOutParameter(2, Types.BLOB);
            cs.execute();
            Clob text = cs.getClob(1);
            // 6000 = 1200 × 5 characters; getSubString counts from position 1.
            assertEquals(6000, text.length());
            assertEquals("clob ".repeat(1200), text.getSubString(1, 6000));
            Blob data = cs.getBlob(2);
            assertArrayEquals(new byte[] {0, 1, (byte) 0xFF}, data.getBytes(1, 3));
        }
    }
}
