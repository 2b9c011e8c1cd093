/*
 * Checks session settings a connection sends to the stub server: a session time zone set through
 * the driver's connection class, the schema from the defaultSchema property and setSchema, and
 * client info whose rule_name and rule_args make the server record a route clause. The route is
 * read back from the server by session id after each statement.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Properties;

/**
 * Session settings: the session time zone, client info with its route rule, and the schema.
 */
class SessionSettingsTest extends ServerTestBase {
    @Test
    void sessionTimeZoneIsSetOnTheServer() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            GaussConnection gauss = (GaussConnection) conn;
            // The offset needs its sign; the unsigned form at the end is refused.
            gauss.setSessionTZ("+08:00");
            try (ResultSet rs = st.executeQuery("SELECT CURRENT_TIMESTAMP")) {
                assertTrue(rs.next());
                // CURRENT_TIMESTAMP follows the session zone, while DBTIMEZONE below stays at the
                // server's offset, the JVM's current one since the stub runs in the same process.
                assertTrue(rs.getString(1).endsWith("+08:00"), rs.getString(1));
            }
            try (ResultSet rs = st.executeQuery("SELECT DBTIMEZONE")) {
                assertTrue(rs.next());
                assertEquals(ZonedDateTime.now().getOffset(), ZoneOffset.of(rs.getString(1)));
            }
            assertThrows(SQLException.class, () -> gauss.setSessionTZ("08:00"));
        }
    }

    @Test
    void clientInfoRouteAndSchema() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", USER);
        props.setProperty("password", PASSWORD);
        // useRoute=true in the URL enables route info; defaultSchema picks the schema at connect
        // time.
        props.setProperty("defaultSchema", "APP");
        try (Connection conn = DriverManager.getConnection(server.url() + "?useRoute=true", props);
            Statement st = conn.createStatement()) {
            assertEquals("APP", conn.getSchema());
            conn.setSchema("OTHER");
            assertEquals("OTHER", conn.getSchema());

            Properties info = new Properties();
            // Starts from the current client info so the route keys are added alongside whatever
            // is already there.
            info.putAll(conn.getClientInfo());
            info.put("rule_name", "by_region");
            // rule_args is a map rather than a string; Properties accepts it because put takes any
            // object.
            info.put("rule_args", Map.of("region", 7));
            conn.setClientInfo(info);
            conn.setClientInfo("app", "billing");
            assertEquals("billing", conn.getClientInfo("app"));
            assertEquals("by_region", conn.getClientInfo().get("rule_name"));

            int session = ((GaussConnection) conn).getSessionId();
            st.executeQuery("SELECT 1").close();
            // A query runs first so the route is sent; the map's key appears in parentheses and
            // its value quoted.
            assertEquals("ROUTE BY RULE by_region (region) VALUES ('7')", server.route(session));
            info.put("rule_args", Map.of("region", 8));
            conn.setClientInfo(info);
            // After rule_args changes to 8, the next statement, here DDL, carries the new value.
            st.executeUpdate("CREATE TABLE routed (id INT)");
            assertEquals("ROUTE BY RULE by_region (region) VALUES ('8')", server.route(session));
            st.executeUpdate("DROP TABLE routed");
            // The route stays at 8 for the DROP because client info was not changed again.
            assertEquals("ROUTE BY RULE by_region (region) VALUES ('8')", server.route(session));
        }
    }
}
