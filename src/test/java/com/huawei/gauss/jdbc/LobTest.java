/*
 * Creates a LOB table and an array table once, then writes BLOB and CLOB values through Blob/Clob
 * objects, streams, plain bytes and strings, and reads them back whole, by range and as streams.
 * Integer and string arrays are stored and read back as well. Test data is built from a repeated
 * unit string. Each unit is 10 UTF-8 bytes (1+2+3+4) and 5 Java chars, as the 4-byte character is
 * a surrogate pair, so sizes below are easy to work out.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * BLOB, CLOB and array values written and read through the driver.
 */
class LobTest extends ServerTestBase {
    /** ASCII and 2-, 3- and 4-byte UTF-8 characters */
    private static final String UNIT = "aж€𝄞";

    /**
     * Runs once; the two LOB tests share lob_t and keep apart by using positive and negative ids.
     */
    @BeforeAll
    static void createTables() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE lob_t (id INTEGER, b BLOB, c CLOB)");
            st.executeUpdate("CREATE TABLE arr_t (id INTEGER, a INTEGER ARRAY, s VARCHAR(20) ARRAY)");
        }
    }

    /**
     * For example, text(3000) is 15000 chars long.
     */
    private static String text(int units) {
        return UNIT.repeat(units);
    }

    /**
     * For example, bytes(3000) is 30000 bytes long.
     */
    private static byte[] bytes(int units) {
        return text(units).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads the row with the given id and compares both columns whole. It expects at least one
     * such row and checks only the first.
     */
    private static void assertRow(Connection conn, int id, byte[] blob, String clob) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT b, c FROM lob_t WHERE id = ?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertArrayEquals(blob, rs.getBytes(1));
                assertEquals(clob, rs.getString(2));
            }
        }
    }

    @Test
    void writeLobs() throws Exception {
        try (Connection conn = connect();
            PreparedStatement ps = conn.prepareStatement("INSERT INTO lob_t VALUES (?, ?, ?)")) {
            Blob blob = conn.createBlob();
            // Blob positions start at 1, so this fills the Blob from its first byte with 30000
            // bytes.
            blob.setBytes(1, bytes(3000));
            Clob clob = conn.createClob();
            clob.setString(1, text(3000));
            ps.setInt(1, 1);
            ps.setBlob(2, blob);
            ps.setClob(3, clob);
            assertEquals(1, ps.executeUpdate());

            blob = conn.createBlob();
            // The stream is closed before the Blob is bound, so all 200 bytes have been written
            // into it.
            try (OutputStream out = blob.setBinaryStream(1)) {
                out.write(bytes(20));
            }
            clob = conn.createClob();
            try (Writer writer = clob.setCharacterStream(1)) {
                writer.write(text(20));
            }
            ps.setInt(1, 2);
            ps.setBlob(2, blob);
            ps.setClob(3, clob);
            assertEquals(1, ps.executeUpdate());

            ps.setInt(1, 3);
            // Streams without a length: 50000 bytes and 25000 chars, read to the end.
            ps.setBinaryStream(2, new ByteArrayInputStream(bytes(5000)));
            ps.setCharacterStream(3, new StringReader(text(5000)));
            assertEquals(1, ps.executeUpdate());

            ps.setInt(1, 4);
            // Plain bytes and a string bound to LOB columns must be stored as LOBs: 9000 bytes and
            // 4500 chars.
            ps.setBytes(2, bytes(900));
            ps.setString(3, text(900));
            assertEquals(1, ps.executeUpdate());

            ps.setInt(1, 5);
            // Empty Blob and Clob objects must read back as a zero-length array and "", not null.
            ps.setBlob(2, conn.createBlob());
            ps.setClob(3, conn.createClob());
            assertEquals(1, ps.executeUpdate());

            // a stream that gives its bytes in two reads, and the long length that means "to the end"
            ps.setInt(1, 6);
            // Each read of a SequenceInputStream returns bytes from one part only, so at most 100
            // bytes arrive per read, and 200 bytes in all equal bytes(20).
            ps.setBinaryStream(2, new SequenceInputStream(new ByteArrayInputStream(bytes(10)),
                new ByteArrayInputStream(bytes(10))), Long.MAX_VALUE);
            ps.setCharacterStream(3, new StringReader(text(20)), Long.MAX_VALUE);
            assertEquals(1, ps.executeUpdate());

            assertRow(conn, 1, bytes(3000), text(3000));
            assertRow(conn, 2, bytes(20), text(20));
            assertRow(conn, 3, bytes(5000), text(5000));
            assertRow(conn, 4, bytes(900), text(900));
            assertRow(conn, 5, new byte[0], "");
            assertRow(conn, 6, bytes(20), text(20));

            // writing inside a blob overwrites in place and keeps the bytes after the written range
            blob = conn.createBlob();
            blob.setBytes(1, bytes(20));
            // The second write covers only the first 100 of the 200 bytes.
            blob.setBytes(1, bytes(10));
            // The length stays 200, not 100.
            assertEquals(bytes(20).length, blob.length());
        }
    }

    @Test
    void readLobsInlineAndInChunks() throws Exception {
        try (Connection conn = connect()) {
            try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO lob_t VALUES (?, STRINGTOUTF8(REPEAT(?, ?)), REPEAT(?, ?))")) {
                for (int units : new int[] {10, 16000}) {
                    ps.setInt(1, -units);
                    ps.setString(2, UNIT);
                    ps.setInt(3, units);
                    ps.setString(4, UNIT);
                    ps.setInt(5, units);
                    ps.executeUpdate();
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("SELECT b, c FROM lob_t WHERE id < 0 ORDER BY id DESC");
                ResultSet rs = ps.executeQuery()) {
                for (int units : new int[] {10, 16000}) {
                    assertTrue(rs.next());
                    byte[] data = bytes(units);
                    String text = text(units);
                    Blob blob = rs.getBlob(1);
                    assertEquals(data.length, blob.length());
                    // getBytes takes a 1-based position and a length, so (1, length) is the whole
                    // value.
                    assertArrayEquals(data, blob.getBytes(1, data.length));
                    try (InputStream in = blob.getBinaryStream()) {
                        assertArrayEquals(data, in.readAllBytes());
                    }
                    Clob clob = rs.getClob(2);
                    assertEquals(text.length(), clob.length());
                    // getSubString is 1-based. (6, 7) gives chars at indexes 5 to 11, which is
                    // substring(5, 12).
                    assertEquals(text.substring(5, 12), clob.getSubString(6, 7));
                    char[] chars = new char[text.length()];
                    try (Reader in = clob.getCharacterStream()) {
                        // A single read must fill the whole array.
                        assertEquals(chars.length, in.read(chars));
                    }
                    assertEquals(text, new String(chars));
                    // After the Blob and Clob objects, the plain getters on the same row must
                    // still return the full values.
                    assertArrayEquals(data, rs.getBytes(1));
                    assertEquals(text, rs.getString(2));
                }
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void arrays() throws SQLException {
        try (Connection conn = connect()) {
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO arr_t VALUES (?, ?, ?)")) {
                ps.setInt(1, 1);
                // Null elements are allowed inside the array.
                ps.setArray(2, conn.createArrayOf("INTEGER", new Object[] {7, null, -3}));
                // Strings holding a double quote, a comma, a backslash and a non-ASCII letter,
                // plus a null, must all come back unchanged.
                ps.setArray(3, conn.createArrayOf("VARCHAR", new Object[] {"a\"b,c\\", "жx", null}));
                assertEquals(1, ps.executeUpdate());
            }
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT a, s FROM arr_t")) {
                assertTrue(rs.next());
                Array ints = rs.getArray(1);
                assertEquals(Types.INTEGER, ints.getBaseType());
                // getArray gives an Object[] holding Integer elements, with the null kept in
                // place.
                assertArrayEquals(new Integer[] {7, null, -3}, (Object[]) ints.getArray());
                // The column is looked up by its upper-case label.
                Array strings = rs.getArray("S");
                assertEquals(Types.VARCHAR, strings.getBaseType());
                assertArrayEquals(new String[] {"a\"b,c\\", "жx", null}, (Object[]) strings.getArray());
                // getObject on an array column returns the same elements as Array.getArray.
                assertArrayEquals(new Integer[] {7, null, -3}, (Object[]) rs.getObject(1));
            }
        }
    }
}
