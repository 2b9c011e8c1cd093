/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the
 * system views the driver's catalog queries read (GaussDatabaseMetaDataImpl), made at start as H2
 * views over H2's own INFORMATION_SCHEMA, so that they show the database's real tables, columns,
 * keys, indexes and routines. A schema is an owner; type names are the ones GaussTypeToJava maps.
 */
package stubserver;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The views, in the schema SYS, which every session finds through its schema search path.
 */
final class Catalog {
    /** what a session's H2 URL adds so that unqualified names reach the views */
    static final String SEARCH_PATH = ";SCHEMA_SEARCH_PATH=PUBLIC,SYS";

    private static final String[] VIEWS = {
        "CREATE SCHEMA IF NOT EXISTS SYS",
        "CREATE VIEW SYS.SYS_DUMMY AS SELECT 'X' AS DUMMY",
        "CREATE VIEW SYS.DB_USERS AS SELECT SCHEMA_NAME AS USERNAME FROM INFORMATION_SCHEMA.SCHEMATA",
        "CREATE VIEW SYS.DB_OBJECTS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME AS OBJECT_NAME, "
            + "CASE WHEN TABLE_SCHEMA = 'INFORMATION_SCHEMA' THEN 'DYNAMIC VIEW' WHEN TABLE_TYPE = 'VIEW' "
            + "THEN 'VIEW' ELSE 'TABLE' END AS OBJECT_TYPE FROM INFORMATION_SCHEMA.TABLES "
            + "UNION SELECT ROUTINE_SCHEMA, ROUTINE_NAME, ROUTINE_TYPE FROM INFORMATION_SCHEMA.ROUTINES",
        "CREATE VIEW SYS.DB_TAB_COLUMNS AS SELECT TABLE_SCHEMA AS OWNER, TABLE_NAME, COLUMN_NAME, "
            + "ORDINAL_POSITION - 1 AS COLUMN_ID, " + typeName("DATA_TYPE") + " AS DATA_TYPE, " + sizes("")
            + ", CASE IS_NULLABLE WHEN 'YES' THEN 'Y' ELSE 'N' END AS NULLABLE "
            + "FROM INFORMATION_SCHEMA.COLUMNS",
        "CREATE VIEW SYS.DB_CONSTRAINTS AS SELECT c.CONSTRAINT_SCHEMA AS OWNER, c.CONSTRAINT_NAME, "
            + "c.TABLE_NAME, CASE c.CONSTRAINT_TYPE WHEN 'PRIMARY KEY' THEN 'P' WHEN 'FOREIGN KEY' THEN 'R' "
            + "WHEN 'UNIQUE' THEN 'U' ELSE 'C' END AS CONSTRAINT_TYPE, r.UNIQUE_CONSTRAINT_SCHEMA AS R_OWNER, "
            + "r.UNIQUE_CONSTRAINT_NAME AS R_CONSTRAINT_NAME, "
            + "CASE r.DELETE_RULE WHEN 'CASCADE' THEN 'DELETE CASCADE' ELSE r.DELETE_RULE END AS DELETE_RULE, "
            + "CASE c.IS_DEFERRABLE WHEN 'YES' THEN 'DEFERRABLE' ELSE 'NOT DEFERRABLE' END AS DEFERRABLE "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r "
            + "ON r.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND r.CONSTRAINT_NAME = c.CONSTRAINT_NAME",
        "CREATE VIEW SYS.DB_CONS_COLUMNS AS SELECT CONSTRAINT_SCHEMA AS OWNER, CONSTRAINT_NAME, TABLE_NAME, "
            + "COLUMN_NAME, ORDINAL_POSITION AS POSITION FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE",
        "CREATE VIEW SYS.DB_INDEXES AS SELECT INDEX_SCHEMA AS OWNER, INDEX_NAME, TABLE_SCHEMA AS TABLE_OWNER, "
            + "TABLE_NAME, CASE INDEX_TYPE_NAME WHEN 'PRIMARY KEY' THEN 'Y' ELSE 'N' END AS IS_PRIMARY, "
            + "CASE WHEN INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') THEN 'Y' ELSE 'N' END AS IS_UNIQUE, "
            + "CAST(NULL AS INTEGER) AS PAGES FROM INFORMATION_SCHEMA.INDEXES",
        "CREATE VIEW SYS.DB_IND_COLUMNS AS SELECT INDEX_SCHEMA AS INDEX_OWNER, INDEX_NAME, "
            + "TABLE_SCHEMA AS TABLE_OWNER, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION AS COLUMN_POSITION "
            + "FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
        // a function's result is an unnamed OUT argument of SEQUENCE 1; every routine's parameters start at 2
        "CREATE VIEW SYS.DB_ARGUMENTS AS SELECT r.ROUTINE_SCHEMA AS OWNER, CAST(NULL AS VARCHAR) AS PACKAGE_NAME, "
            + "r.ROUTINE_NAME AS OBJECT_NAME, p.PARAMETER_NAME AS ARGUMENT_NAME, "
            + "p.ORDINAL_POSITION + 1 AS SEQUENCE, 0 AS DATA_LEVEL, "
            + typeName("p.DATA_TYPE") + " AS DATA_TYPE, "
            + "CASE p.PARAMETER_MODE WHEN 'INOUT' THEN 'IN OUT' ELSE p.PARAMETER_MODE END AS IN_OUT, "
            + sizes("p.") + ", p.PARAMETER_DEFAULT AS DEFAULT_VALUE "
            + "FROM INFORMATION_SCHEMA.PARAMETERS p JOIN INFORMATION_SCHEMA.ROUTINES r "
            + "ON r.SPECIFIC_SCHEMA = p.SPECIFIC_SCHEMA AND r.SPECIFIC_NAME = p.SPECIFIC_NAME "
            + "UNION ALL SELECT ROUTINE_SCHEMA, NULL, ROUTINE_NAME, NULL, 1, 0, " + typeName("DATA_TYPE")
            + ", 'OUT', " + sizes("") + ", NULL "
            + "FROM INFORMATION_SCHEMA.ROUTINES WHERE DATA_TYPE IS NOT NULL",
        "CREATE VIEW SYS.DB_PL_MANAGER AS SELECT CAST(NULL AS VARCHAR) AS PACKAGE_NAME, "
            + "ROUTINE_SCHEMA AS USER_NAME, ROUTINE_NAME AS NAME, ROUTINE_TYPE AS TYPE "
            + "FROM INFORMATION_SCHEMA.ROUTINES",
    };

    private Catalog() {
    }

    /** The server's name of an H2 data type; a name both spell alike stays. */
    private static String typeName(String column) {
        return "CASE " + column + " WHEN 'INTEGER' THEN 'BINARY_INTEGER' WHEN 'SMALLINT' THEN 'BINARY_INTEGER' "
            + "WHEN 'TINYINT' THEN 'BINARY_INTEGER' WHEN 'BIGINT' THEN 'BINARY_BIGINT' "
            + "WHEN 'DOUBLE PRECISION' THEN 'BINARY_DOUBLE' WHEN 'REAL' THEN 'BINARY_DOUBLE' "
            + "WHEN 'NUMERIC' THEN 'NUMBER' WHEN 'DECIMAL' THEN 'NUMBER' WHEN 'DECFLOAT' THEN 'NUMBER' "
            + "WHEN 'CHARACTER' THEN 'CHAR' WHEN 'CHARACTER VARYING' THEN 'VARCHAR' "
            + "WHEN 'VARCHAR_IGNORECASE' THEN 'VARCHAR' WHEN 'CHARACTER LARGE OBJECT' THEN 'CLOB' "
            + "WHEN 'BINARY VARYING' THEN 'VARBINARY' WHEN 'BINARY LARGE OBJECT' THEN 'BLOB' "
            + "WHEN 'TIMESTAMP WITH TIME ZONE' THEN 'TIMESTAMP_TZ' ELSE " + column + " END";
    }

    /** The length (characters, or digits or bits as H2 counts them), decimal precision and scale. */
    private static String sizes(String table) {
        return "CAST(LEAST(COALESCE(" + table + "CHARACTER_MAXIMUM_LENGTH, " + table + "NUMERIC_PRECISION), "
            + "2147483647) AS INTEGER) AS DATA_LENGTH, CASE WHEN " + table + "NUMERIC_PRECISION_RADIX = 10 "
            + "THEN " + table + "NUMERIC_PRECISION END AS DATA_PRECISION, " + table + "NUMERIC_SCALE AS DATA_SCALE";
    }

    /**
     * Makes the views in a new database.
     *
     * @param h2 a connection to it
     * @throws SQLException if H2 refuses one
     */
    static void create(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            for (String view : VIEWS) {
                st.execute(view);
            }
        }
    }

    /**
     * The database's own time zone, as DBTIMEZONE answers it: that of the machine H2 runs on.
     *
     * @return the offset, as +08:00
     */
    static String dbTimeZone() {
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xxx"));
    }
}
