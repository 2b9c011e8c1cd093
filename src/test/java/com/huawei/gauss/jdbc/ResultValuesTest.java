/*
 * Checks how a result set decodes twelve column types and SQL NULLs through typed getters,
 * getObject, getString and the metadata. A class-level setup creates rv_all once on the server
 * that ServerTestBase starts, with one fully filled row and one row where only b is set. Each test
 * opens its own connection and picks a row by its b value, nonzero or zero. The tests only read,
 * so their order does not matter.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * Reading every column type the server maps to one of the driver's types.
 */
class ResultValuesTest extends ServerTestBase {
    /**
     * Column list shared by all three queries, so indexes 1 to 12 follow the table's declared
     * order in every test.
     */
    private static final String COLUMNS = "i, b, d, n, c, v, vb, bo, dt, tm, ts, tz";

    @BeforeAll
    static void createTable() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // Only b is declared NOT NULL, which the metadata test relies on to see columnNoNulls
            // there and columnNullable elsewhere.
            st.executeUpdate("CREATE TABLE rv_all (i INTEGER, b BIGINT NOT NULL, d DOUBLE, n DECIMAL(20, 4), "
                + "c CHAR(4), v VARCHAR(30), vb VARBINARY(8), bo BOOLEAN, dt DATE, tm TIME, ts TIMESTAMP(6), "
                + "tz TIMESTAMP(3) WITH TIME ZONE)");
            // The fully filled row; its nonzero b is what the first test filters on.
            st.executeUpdate("INSERT INTO rv_all VALUES (-42, 9007199254740993, 2.5, -12345678.0125, 'ab', "
                + "'héllo wörld', X'00FF10', TRUE, DATE '2021-03-04', TIME '05:06:07', "
                + "TIMESTAMP '2021-03-04 05:06:07.123456', TIMESTAMP WITH TIME ZONE '2021-03-04 05:06:07.5+08:00')");
            // Gives only b, as 0, so the other eleven columns stay NULL; the null test selects
            // this row with b = 0.
            st.executeUpdate("INSERT INTO rv_all (b) VALUES (0)");
        }
    }

    @Test
    void gettersObjectsAndStrings() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT " + COLUMNS + " FROM rv_all WHERE b <> 0")) {
            // The cursor starts before the first row, so any getter must fail until next() has
            // been called.
            assertThrows(SQLException.class, () -> rs.getInt(1), "before the first row");
            assertTrue(rs.next());
            assertEquals(-42, rs.getInt(1));
            // Labels are matched in upper case; "I" finds column i.
            assertEquals(-42L, rs.getLong("I"));
            assertEquals("-42", rs.getString(1));
            assertEquals(9007199254740993L, rs.getLong(2));
            assertEquals(2.5, rs.getDouble(3));
            assertEquals(2.5f, rs.getFloat(3));
            // compareTo rather than equals, because BigDecimal.equals also compares scale and the
            // scale returned is not pinned here.
            assertEquals(0, new BigDecimal("-12345678.0125").compareTo(rs.getBigDecimal(4)));
            assertEquals("-12345678.0125", rs.getString(4));
            // CHAR(4) pads 'ab' with two spaces to its declared length.
            assertEquals("ab  ", rs.getString(5));
            assertEquals("héllo wörld", rs.getString(6));
            assertArrayEquals(new byte[] {0, (byte) 0xFF, 0x10}, rs.getBytes(7));
            assertTrue(rs.getBoolean(8));
            assertEquals(Date.valueOf("2021-03-04"), rs.getDate(9));
            assertEquals(Time.valueOf("05:06:07"), rs.getTime(10));
            assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.123456"), rs.getTimestamp(11));
            // Compared as instants so the JVM's default zone plays no part: 05:06:07.5 at +08:00
            // is 21:06:07.5 UTC on the previous day.
            assertEquals(OffsetDateTime.of(2021, 3, 4, 5, 6, 7, 500_000_000, ZoneOffset.ofHours(8)).toInstant(),
                rs.getTimestamp(12).toInstant());
            // wasNull reports on the most recent getter, here the non-null timestamp.
            assertFalse(rs.wasNull());

            assertEquals(-42, rs.getObject(1));
            assertEquals(9007199254740993L, rs.getObject(2));
            assertEquals(2.5, rs.getObject(3));
            assertEquals(Boolean.TRUE, rs.getObject(8));
            // A DATE column comes back from getObject as a Timestamp at midnight, in line with the
            // TIMESTAMP type the metadata reports for it.
            assertEquals(Timestamp.valueOf("2021-03-04 00:00:00"), rs.getObject(9));
            assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.123456"), rs.getObject(11));
            // After the last row next() returns false, and getters fail again just as before the
            // first row.
            assertFalse(rs.next());
            assertThrows(SQLException.class, () -> rs.getLong(1), "after the last row");
        }
    }

    @Test
    void nullsReadAsNullOrZeroAndSetWasNull() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT " + COLUMNS + " FROM rv_all WHERE b = 0")) {
            assertTrue(rs.next());
            // A primitive getter turns SQL NULL into zero; only wasNull tells it apart from a
            // stored 0.
            assertEquals(0, rs.getInt(1));
            assertTrue(rs.wasNull());
            // A real 0 in b leaves wasNull false, so the flag follows each read, not the row.
            assertEquals(0L, rs.getLong(2));
            assertFalse(rs.wasNull());
            // Every column except b must read as null through getObject and through getString.
            for (int i = 1; i <= 12; i++) {
                if (i != 2) {
                    assertNull(rs.getObject(i), "column " + i);
                    assertTrue(rs.wasNull());
                    assertNull(rs.getString(i));
                }
            }
            // Null double and boolean read as 0.0 and false, while the object getters below return
            // null.
            assertEquals(0.0, rs.getDouble(3));
            assertFalse(rs.getBoolean(8));
            assertNull(rs.getTimestamp(11));
            assertNull(rs.getBigDecimal(4));
        }
    }

    @Test
    void metaDataDescribesTheColumns() throws SQLException {
        // No filter, since the metadata does not depend on which rows come back.
        try (Connection conn = connect(); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT " + COLUMNS + " FROM rv_all")) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(12, md.getColumnCount());
            // Names are reported in upper case although the DDL used lower case.
            assertEquals("I", md.getColumnName(1));
            assertEquals(Types.INTEGER, md.getColumnType(1));
            assertEquals(Types.BIGINT, md.getColumnType(2));
            assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(2));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));
            assertEquals(Types.DOUBLE, md.getColumnType(3));
            assertEquals(Types.NUMERIC, md.getColumnType(4));
            // Precision and scale come from DECIMAL(20, 4); for CHAR and VARCHAR the precision is
            // the declared length.
            assertEquals(20, md.getPrecision(4));
            assertEquals(4, md.getScale(4));
            assertEquals(Types.CHAR, md.getColumnType(5));
            assertEquals(4, md.getPrecision(5));
            assertEquals(Types.VARCHAR, md.getColumnType(6));
            assertEquals(30, md.getPrecision(6));
            assertEquals("VARCHAR", md.getColumnTypeName(6));
            assertEquals(Types.VARBINARY, md.getColumnType(7));
            assertEquals(Types.BOOLEAN, md.getColumnType(8));
            // DATE is reported as TIMESTAMP, matching the Timestamp that getObject returns for it.
            assertEquals(Types.TIMESTAMP, md.getColumnType(9));
            assertEquals(Types.TIME, md.getColumnType(10));
            assertEquals(Types.TIMESTAMP, md.getColumnType(11));
            assertEquals(Types.TIMESTAMP_WITH_TIMEZONE, md.getColumnType(12));
        }
    }
}
