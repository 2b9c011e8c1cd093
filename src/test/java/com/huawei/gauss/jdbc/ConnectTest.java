/*
 * Logs in to the shared stub server with a single-node URL and runs simple queries. The user and
 * password are passed as Properties, as URL parameters or as arguments. One test reads values of
 * several types from a stub that sends big-endian data, and another checks that a wrong password
 * or an unknown user fails with the server's message.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import stubserver.StubServer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * Connecting with a direct URL and logging in.
 */
class ConnectTest extends ServerTestBase {
    @Test
    void connectsWithPropertiesAndWithUrlParameters() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", USER);
        props.setProperty("password", PASSWORD);
        try (Connection conn = DriverManager.getConnection(server.url(), props);
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT 1 + 1")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        // The user and password are given only as URL parameters, with no Properties.
        Connection conn = DriverManager.getConnection(server.url() + "?user=" + USER + "&password=" + PASSWORD);
        assertFalse(conn.isClosed());
        conn.close();
        // isClosed turns true after close.
        assertTrue(conn.isClosed());
    }

    @Test
    void bigEndianServerValuesReadTheSame() throws Exception {
        // The stub answers in big-endian byte order. Each value of type int, bigint, double,
        // decimal with scale 4, timestamp with a half second, and text must read back as written
        // in the SQL.
        try (StubServer bigEndian = new StubServer(USER, PASSWORD).setBigEndian(true).start(0);
            Connection conn = DriverManager.getConnection(bigEndian.url(), USER, PASSWORD);
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT -7, CAST(1234567890123 AS BIGINT), 1.5E0, "
                + "CAST(-98765.4321 AS DECIMAL(12, 4)), TIMESTAMP '2020-02-29 23:59:58.5', 'text'")) {
            assertTrue(rs.next());
            assertEquals(-7, rs.getInt(1));
            assertEquals(1234567890123L, rs.getLong(2));
            assertEquals(1.5, rs.getDouble(3));
            assertEquals(new BigDecimal("-98765.4321"), rs.getBigDecimal(4));
            assertEquals(Timestamp.valueOf("2020-02-29 23:59:58.5"), rs.getTimestamp(5));
            assertEquals("text", rs.getString(6));
        }
    }

    @Test
    void wrongPasswordIsRefusedWithTheServerMessage() {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(server.url(), USER, PASSWORD + "x"));
        assertTrue(e.getMessage().contains("authentication failed"), e.getMessage());
        // An unknown user gets the same message as a wrong password.
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(server.url(), "nobody", PASSWORD));
        assertTrue(e.getMessage().contains("authentication failed"), e.getMessage());
    }
}
