/*
 * Drives XA transactions through GSXADataSource against the stub server: each branch is started,
 * given an insert, ended, and then prepared and committed or rolled back, or committed in one
 * phase. Other cases recover a prepared branch from a second connection and take several handles
 * inside one branch. count() reads xa_rows through a separate plain connection, so rows show only
 * once their branch commits.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.gauss.xa.GSXADataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA transactions through GSXADataSource: two-phase and one-phase commit, rollback, recovery.
 */
class XaTest extends ServerTestBase {
    /** A transaction manager's Xid. */
    record TestXid(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
        /**
         * Builds a distinct Xid per n by placing n in both the global id and the branch qualifier.
         */
        TestXid(int n) {
            this(0x1234, new byte[] {(byte) 0xAB, 0x0C, (byte) n}, new byte[] {(byte) n, (byte) 0xF0});
        }
    }

    @BeforeAll
    static void createTable() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE xa_rows (id INT)");
        }
    }

    /**
     * Each call makes a new data source and XA connection to the stub server's port.
     */
    private static XAConnection xaConnection() throws SQLException {
        GSXADataSource ds = new GSXADataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNum(server.getPort());
        ds.setUserName(USER);
        ds.setPasswd(PASSWORD);
        return ds.getXAConnection();
    }

    private static int count(String where) throws SQLException {
        try (Connection other = connect(); Statement st = other.createStatement();
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM xa_rows WHERE " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Uses a statement of the given connection, so inside a branch the insert belongs to it.
     */
    private static void insert(Connection conn, int id) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO xa_rows VALUES (" + id + ")");
        }
    }

    /** Starts a branch, inserts the id in it and ends it. */
    private static Xid branch(XAResource xa, PreparedStatement ins, int id) throws Exception {
        Xid xid = new TestXid(id);
        // TMNOFLAGS starts a new branch; TMSUCCESS below ends the association so the branch can be
        // prepared or committed.
        xa.start(xid, XAResource.TMNOFLAGS);
        ins.setInt(1, id);
        ins.executeUpdate();
        xa.end(xid, XAResource.TMSUCCESS);
        return xid;
    }

    @Test
    void twoPhaseCommitRollbackAndOnePhaseCommit() throws Exception {
        XAConnection xaConn = xaConnection();
        XAResource xa = xaConn.getXAResource();
        try (Connection conn = xaConn.getConnection();
            PreparedStatement ins = conn.prepareStatement("INSERT INTO xa_rows VALUES (?)")) {
            Xid committed = branch(xa, ins, 1);
            // Prepared but not committed, so the row is not yet visible.
            assertEquals(XAResource.XA_OK, xa.prepare(committed));
            assertEquals(0, count("id = 1"));
            // false means two-phase, committing the branch prepared above.
            xa.commit(committed, false);
            Xid rolledBack = branch(xa, ins, 2);
            xa.prepare(rolledBack);
            // The prepared branch for id 2 is rolled back, so that row never appears.
            xa.rollback(rolledBack);
            // true means one-phase commit of an ended branch that was never prepared.
            xa.commit(branch(xa, ins, 3), true);
        } finally {
            xaConn.close();
        }
        // Checked after the XA connection closed, showing the committed rows persist.
        assertEquals(1, count("id = 1"));
        assertEquals(0, count("id = 2"));
        assertEquals(1, count("id = 3"));
    }

    @Test
    void preparedBranchIsRecoveredAndCommittedThroughAnotherConnection() throws Exception {
        Xid xid = new TestXid(20);
        XAConnection first = xaConnection();
        // The branch starts before the handle is taken, and the insert still goes into it.
        first.getXAResource().start(xid, XAResource.TMNOFLAGS);
        try (Connection conn = first.getConnection()) {
            insert(conn, 20);
        }
        first.getXAResource().end(xid, XAResource.TMSUCCESS);
        first.getXAResource().prepare(xid);
        // After prepare the branch outlives the connection that created it.
        first.close();

        XAConnection second = xaConnection();
        try {
            XAResource xa = second.getXAResource();
            // TMSTARTRSCAN opens a recovery scan; the new connection must list the prepared Xid.
            assertTrue(Arrays.stream(xa.recover(XAResource.TMSTARTRSCAN)).anyMatch(x -> x.equals(xid)));
            assertEquals(0, count("id = 20"));
            // a start the server refuses leaves the connection's auto-commit as it was
            assertThrows(XAException.class, () -> xa.start(xid, XAResource.TMNOFLAGS));
            try (Connection conn = second.getConnection()) {
                assertTrue(conn.getAutoCommit());
            }
            // A different connection from the one that started the branch commits it in two
            // phases.
            xa.commit(xid, false);
            assertEquals(1, count("id = 20"));
            // After the commit the Xid no longer appears in the recovery list.
            assertTrue(Arrays.stream(xa.recover(XAResource.TMSTARTRSCAN)).noneMatch(x -> x.equals(xid)));
        } finally {
            second.close();
        }
    }

    @Test
    void handlesTakenInsideABranchWorkInTheBranch() throws Exception {
        Xid xid = new TestXid(30);
        XAConnection xaConn = xaConnection();
        try {
            XAResource xa = xaConn.getXAResource();
            xa.start(xid, XAResource.TMNOFLAGS);
            // Two handles taken while the branch is active both put their inserts into it.
            insert(xaConn.getConnection(), 30);
            insert(xaConn.getConnection(), 31);
            xa.end(xid, XAResource.TMSUCCESS);
            assertEquals(0, count("id IN (30, 31)"));
            // One-phase commit makes both rows visible together.
            xa.commit(xid, true);
            assertEquals(2, count("id IN (30, 31)"));
        } finally {
            xaConn.close();
        }
    }
}
