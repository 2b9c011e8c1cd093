/*
 * Creates two related tables, an index and two aliases once for the class, then checks that
 * DatabaseMetaData catalog calls report exactly those objects, that the driver's fixed answers
 * match the live connection, and two ResultSet reading details. Every test opens its own
 * connection through the inherited connect(). The catalog test depends on the objects made in
 * createObjects, so that method must run first; JUnit's @BeforeAll guarantees this.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DatabaseMetaData through a live connection: the catalog queries over the server's system views and
 * the answers the driver gives itself.
 */
class DatabaseMetaDataTest extends ServerTestBase {
    /**
     * Runs once before any test of the class. The objects outlive this connection, and the catalog
     * assertions below count on them existing.
     */
    @BeforeAll
    static void createObjects() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // The primary key is declared by name so that PK_NAME can be checked as MD_DEPT_PK.
            // DECIMAL(10, 2) later shows up as column size 10 and 2 decimal digits.
            st.executeUpdate("CREATE TABLE md_dept (id INT, name VARCHAR(30) NOT NULL, budget DECIMAL(10, 2), "
                + "CONSTRAINT md_dept_pk PRIMARY KEY (id))");
            // The primary key here has no name, so the server invents one; the index test only
            // checks its PRIMARY_KEY_ prefix. ON DELETE CASCADE must come back as
            // importedKeyCascade.
            st.executeUpdate("CREATE TABLE md_emp (id BIGINT PRIMARY KEY, dept_id INT, hired DATE, "
                + "CONSTRAINT md_emp_fk FOREIGN KEY (dept_id) REFERENCES md_dept (id) ON DELETE CASCADE)");
            // A two-column index, so getIndexInfo must give HIRED position 1 and DEPT_ID position
            // 2.
            st.executeUpdate("CREATE INDEX md_emp_hired ON md_emp (hired, dept_id)");
            // A routine that returns a value and takes two int arguments, which
            // getProcedureColumns reports as a return row plus P1 and P2.
            st.executeUpdate("CREATE ALIAS MD_MOD FOR 'java.lang.Math.floorMod(int,int)'");
            // Points at the void method note below, so this routine has parameters but no return
            // row.
            st.executeUpdate("CREATE ALIAS NOTE_ARGS FOR '" + DatabaseMetaDataTest.class.getName() + ".note'");
        }
    }

    /** A routine without a result, for a procedure's parameter numbering. */
    public static void note(int level, String text) {
    }

    /**
     * Collects one column of every row as strings, in row order, then closes the set, so callers
     * can pass a freshly fetched ResultSet inline. An empty set gives an empty list.
     */
    private static List<String> column(ResultSet rs, String label) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(label));
        }
        rs.close();
        return values;
    }

    @Test
    void catalogQueriesReturnTheDatabaseObjects() throws SQLException {
        try (Connection conn = connect()) {
            DatabaseMetaData md = conn.getMetaData();
            // List equality checks both that exactly two tables match and that they come in name
            // order.
            assertEquals(List.of("MD_DEPT", "MD_EMP"),
                column(md.getTables(null, "PUBLIC", "MD/_%", null), "TABLE_NAME"));
            // A null schema searches every schema, and the "TABLE" filter must still leave exactly
            // one row.
            try (ResultSet rs = md.getTables(null, null, "MD_EMP", new String[] {"TABLE"})) {
                assertTrue(rs.next());
                assertEquals("PUBLIC", rs.getString("TABLE_SCHEM"));
                assertEquals("TABLE", rs.getString("TABLE_TYPE"));
                assertFalse(rs.next());
            }
            assertTrue(column(md.getSchemas(), "TABLE_SCHEM").contains("PUBLIC"));
            // No catalogs are reported, so the result has no rows at all.
            assertFalse(md.getCatalogs().next());
            // Exactly five table types are listed; only the count is checked, not their names.
            assertEquals(5, column(md.getTableTypes(), "TABLE_TYPE").size());

            // ID was declared without NOT NULL, yet being the primary key it must report
            // columnNoNulls.
            try (ResultSet rs = md.getColumns(null, "PUBLIC", "MD_DEPT", "%")) {
                assertTrue(rs.next());
                assertEquals("ID", rs.getString("COLUMN_NAME"));
                assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
                assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
                assertEquals(1, rs.getInt("ORDINAL_POSITION"));
                assertTrue(rs.next());
                // Index 5 is DATA_TYPE in the JDBC getColumns layout; 7 is COLUMN_SIZE, 9
                // DECIMAL_DIGITS, 10 NUM_PREC_RADIX, 11 NULLABLE and 4 COLUMN_NAME.
                assertEquals(Types.VARCHAR, rs.getInt(5));
                assertEquals("VARCHAR", rs.getString("TYPE_NAME"));
                assertEquals(30, rs.getInt("COLUMN_SIZE"));
                assertTrue(rs.next());
                assertEquals("BUDGET", rs.getString(4));
                assertEquals(Types.NUMERIC, rs.getInt(5));
                assertEquals(10, rs.getInt(7));
                assertEquals(2, rs.getInt(9));
                assertEquals(10, rs.getInt(10));
                assertEquals(DatabaseMetaData.columnNullable, rs.getInt(11));
                assertEquals(3, rs.getInt("ORDINAL_POSITION"));
                // SCOPE_CATALOG is expected as an empty string, not null.
                assertEquals("", rs.getString("SCOPE_CATALOG"));
                assertFalse(rs.next());
            }

            try (ResultSet rs = md.getPrimaryKeys(null, null, "MD_DEPT")) {
                assertTrue(rs.next());
                assertEquals("ID", rs.getString("COLUMN_NAME"));
                assertEquals(1, rs.getInt("KEY_SEQ"));
                assertEquals("MD_DEPT_PK", rs.getString("PK_NAME"));
                assertFalse(rs.next());
            }
            // One foreign key seen from both ends must give identical rows. The sets are not in
            // try-with-resources, so each one is closed at the end of the loop body.
            for (ResultSet rs : new ResultSet[] {md.getImportedKeys(null, null, "MD_EMP"),
                md.getExportedKeys(null, "PUBLIC", "MD_DEPT")}) {
                assertTrue(rs.next());
                assertEquals("MD_DEPT", rs.getString("PKTABLE_NAME"));
                assertEquals("ID", rs.getString("PKCOLUMN_NAME"));
                assertEquals("MD_EMP", rs.getString("FKTABLE_NAME"));
                assertEquals("DEPT_ID", rs.getString("FKCOLUMN_NAME"));
                assertEquals(DatabaseMetaData.importedKeyCascade, rs.getInt("DELETE_RULE"));
                assertEquals(DatabaseMetaData.importedKeyNotDeferrable, rs.getInt("DEFERRABILITY"));
                assertEquals("MD_EMP_FK", rs.getString("FK_NAME"));
                assertEquals("MD_DEPT_PK", rs.getString("PK_NAME"));
                assertFalse(rs.next());
                rs.close();
            }

            // With unique=false, every index is listed. Each row is flattened to "nonUnique name
            // position column"; the unique primary-key index must come first.
            try (ResultSet rs = md.getIndexInfo(null, "PUBLIC", "MD_EMP", false, false)) {
                List<String> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(rs.getInt("NON_UNIQUE") + " " + rs.getString("INDEX_NAME") + " "
                        + rs.getInt("ORDINAL_POSITION") + " " + rs.getString("COLUMN_NAME"));
                }
                assertTrue(rows.get(0).startsWith("0 PRIMARY_KEY_"), rows.toString());
                assertTrue(rows.contains("1 MD_EMP_HIRED 1 HIRED"), rows.toString());
                assertTrue(rows.contains("1 MD_EMP_HIRED 2 DEPT_ID"), rows.toString());
            }
            // With unique=true, only the single-column primary-key index is left, so one row.
            assertEquals(1, column(md.getIndexInfo(null, null, "MD_EMP", true, false), "INDEX_NAME").size());

            try (ResultSet rs = md.getTypeInfo()) {
                List<String> types = new ArrayList<>();
                while (rs.next()) {
                    // Index 8 is CASE_SENSITIVE in the getTypeInfo layout. For example, "BLOB 2004
                    // true" means type name BLOB, Types.BLOB (2004) and case-sensitive.
                    types.add(rs.getString("TYPE_NAME") + " " + rs.getInt("DATA_TYPE") + " " + rs.getBoolean(8));
                }
                assertTrue(types.containsAll(List.of("INTEGER 4 false", "BOOL 16 true", "BLOB 2004 true", "DATE 91 false")),
                    types.toString());
            }

            // The pattern MD_% matches MD_MOD but not NOTE_ARGS, so exactly one row.
            try (ResultSet rs = md.getProcedures(null, "PUBLIC", "MD_%")) {
                assertTrue(rs.next());
                assertEquals("MD_MOD", rs.getString("PROCEDURE_NAME"));
                assertEquals(DatabaseMetaData.procedureReturnsResult, rs.getInt("PROCEDURE_TYPE"));
                assertFalse(rs.next());
            }
            // Rows read as "name columnType dataType ordinal". The result is a nameless
            // procedureColumnOut (4) row at ordinal 0, and the arguments are procedureColumnIn (1)
            // rows at 1 and 2, all Types.INTEGER (4). A set is compared, so row order does not
            // matter.
            try (ResultSet rs = md.getProcedureColumns(null, "PUBLIC", "MD_MOD", null)) {
                List<String> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_TYPE") + " "
                        + rs.getInt("DATA_TYPE") + " " + rs.getInt("ORDINAL_POSITION"));
                }
                assertEquals(Set.of("null 4 4 0", "P1 1 4 1", "P2 1 4 2"), new HashSet<>(rows));
            }
            // The void routine has no return row, and its parameters are still numbered from 1.
            try (ResultSet rs = md.getProcedureColumns(null, "PUBLIC", "NOTE_ARGS", null)) {
                List<String> rows = new ArrayList<>();
                while (rs.next()) {
                    rows.add(rs.getString("COLUMN_NAME") + " " + rs.getInt("ORDINAL_POSITION"));
                }
                assertEquals(Set.of("P1 1", "P2 2"), new HashSet<>(rows));
            }
        }
    }

    @Test
    void constantAnswersComeFromALiveConnection() throws SQLException {
        try (Connection conn = connect()) {
            DatabaseMetaData md = conn.getMetaData();
            assertEquals("Zenith", md.getDatabaseProductName());
            assertEquals(server.url(), md.getURL());
            // The reported user name is the login name upper-cased.
            assertEquals(USER.toUpperCase(), md.getUserName());
            assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
            assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
            assertTrue(md.supportsResultSetType(ResultSet.TYPE_FORWARD_ONLY));
            // The metadata hands back the connection it came from.
            assertEquals(conn, md.getConnection());
        }
    }

    @Test
    void datesReadWithANullCalendarAndBinaryColumnsNameByteArrays() throws SQLException {
        // Reads a DATE literal and a one-byte BINARY value in a single row.
        try (Connection conn = connect(); Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT DATE '2021-03-04', CAST(X'01' AS BINARY(1))")) {
            assertTrue(rs.next());
            // A null Calendar must give the same Date as plain getDate.
            assertEquals(Date.valueOf("2021-03-04"), rs.getDate(1, null));
            // The class name reported for a binary column is that of byte[], and getObject must
            // return that very type.
            assertEquals(byte[].class.getName(), rs.getMetaData().getColumnClassName(2));
            assertEquals(byte[].class, rs.getObject(2).getClass());
        }
    }
}
