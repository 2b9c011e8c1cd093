/*
 * Checks commit, rollback, savepoints and isolation levels on one connection, while count() reads
 * tx_rows through a separate connection and so sees only committed rows. The table is created once
 * per class; each test uses its own ids so their rows never collide.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * Transactions: commit, rollback, savepoints and isolation levels.
 */
class TransactionTest extends ServerTestBase {
    @BeforeAll
    static void createTable() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE tx_rows (id INT)");
        }
    }

    /**
     * Opens a fresh connection per call; the where text is pasted into the SQL as given.
     */
    private static int count(String where) throws SQLException {
        try (Connection other = connect(); Statement st = other.createStatement();
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM tx_rows WHERE " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void commitKeepsAndRollbackDrops() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            conn.setAutoCommit(false);
            st.executeUpdate("INSERT INTO tx_rows VALUES (1)");
            // The uncommitted insert is not yet visible to the other connection.
            assertEquals(0, count("id = 1"));
            conn.commit();
            assertEquals(1, count("id = 1"));
            st.executeUpdate("INSERT INTO tx_rows VALUES (2)");
            // Rollback drops id 2, inserted after the last commit.
            conn.rollback();
            assertEquals(0, count("id = 2"));
            // With auto-commit back on, each statement commits at once.
            conn.setAutoCommit(true);
            st.executeUpdate("INSERT INTO tx_rows VALUES (3)");
            assertEquals(1, count("id = 3"));
        }
    }

    @Test
    void savepointsAndIsolationLevels() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // Sets and reads back two levels to show the setting round-trips.
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, conn.getTransactionIsolation());
            conn.setAutoCommit(false);
            st.executeUpdate("INSERT INTO tx_rows VALUES (10)");
            // sp1 marks the state after id 10; the unnamed savepoint below marks it after id 11.
            Savepoint named = conn.setSavepoint("sp1");
            st.executeUpdate("INSERT INTO tx_rows VALUES (11)");
            Savepoint unnamed = conn.setSavepoint();
            st.executeUpdate("INSERT INTO tx_rows VALUES (12)");
            // Undoes id 12 and releases the unnamed savepoint; rolling back to sp1 then undoes id
            // 11, so only id 10 is committed.
            conn.rollback(unnamed);
            conn.releaseSavepoint(unnamed);
            conn.rollback(named);
            conn.commit();
            assertEquals(1, count("id = 10"));
            assertEquals(0, count("id IN (11, 12)"));
        }
    }
}
