/*
 * Part of the replacement database server used by the tests and the README (see StubServer): what a
 * node of a cluster tells about itself. The driver's cluster code asks every node for its role
 * (cluster/AbstractClusterInfo.checkIsPrimary, cluster/check/CheckConnectionPool) and, when it checks
 * how far a standby lags, for its SCN; both are kept in the server's own H2 database.
 */
package stubserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;

/**
 * The tables DB_NODE_INFO (the role: PRIMARY, STANDBY, ...) and SYS.DV_DATABASE (the current SCN).
 */
public final class NodeInfo {
    /** the SCN counts its seconds from 2019-01-01 00:00:00 UTC, as util/TimeUtil.scn2TimeVal reads it */
    private static final long SCN_BASE_SECONDS = 1546300800L;

    private NodeInfo() {
    }

    /**
     * Creates the tables in a new database; the node starts as the primary.
     *
     * @param h2 a connection to the database
     * @throws SQLException if H2 refuses
     */
    static void create(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute("CREATE TABLE DB_NODE_INFO (DATABASE_ROLE VARCHAR(32))");
            st.execute("CREATE SCHEMA IF NOT EXISTS SYS");
            st.execute("CREATE ALIAS SYS.CURRENT_SCN FOR 'stubserver.NodeInfo.currentScn'");
            st.execute("CREATE VIEW SYS.DV_DATABASE AS SELECT SYS.CURRENT_SCN() AS CURRENT_SCN");
        }
        setRole(h2, "PRIMARY");
    }

    /**
     * Sets the role the node answers from now on.
     *
     * @param h2 a connection to the database
     * @param role the role
     * @throws SQLException if H2 refuses
     */
    static void setRole(Connection h2, String role) throws SQLException {
        try (Statement st = h2.createStatement();
            PreparedStatement ps = h2.prepareStatement("INSERT INTO DB_NODE_INFO VALUES (?)")) {
            st.execute("DELETE FROM DB_NODE_INFO");
            ps.setString(1, role);
            ps.execute();
        }
    }

    /**
     * The SCN of this moment: the seconds since the base time in bits 32 to 63, the microseconds in
     * bits 12 to 31.
     *
     * @return the SCN
     */
    public static long currentScn() {
        Instant now = Instant.now();
        return (now.getEpochSecond() - SCN_BASE_SECONDS) << 32 | (long) (now.getNano() / 1000) << 12;
    }
}
