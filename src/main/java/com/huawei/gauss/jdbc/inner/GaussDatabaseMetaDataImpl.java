/*
 * Answers JDBC DatabaseMetaData calls for one GaussConnectionImpl. Most capability and limit
 * methods return fixed constants. The catalog methods build SQL against the server's dictionary
 * views, and most of them pick DB_* views and SYS_DUMMY when the connection's call version is at
 * least DB_PROTOCOL_VERSION, or ALL_* views and DUAL below it. Each such query is prepared on the
 * owning connection, bound by position and executed. The returned object comes from
 * offlineResultSet (offlineResultSetForGetColumns for getColumns), and then a finally block closes
 * the live result set and the statement through closeQuietly. Null name patterns become "%", and
 * unsupported methods throw what ExceptionUtil.notSupportedFeature builds.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussDatabaseMetaData;
import com.huawei.gauss.util.ZenithJDBCInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Description: This class implements <code>DatabaseMetaData</code> interface.<br>
 *
 */
public class GaussDatabaseMetaDataImpl implements GaussDatabaseMetaData {

    /**
     * Constant for jdbc api major version.
     */
    public static final int JDBC_API_MAJOR_VERSION = 4;

    /**
     * Constant for jdbc api minor version.
     */
    public static final int JDBC_API_MINOR_VERSION = 0;

    /**
     * Constant for max column name length.
     */
    public static final int MAX_COLUMN_NAME_LENTH = 30;

    /**
     * Constant for max column for index.
     */
    public static final int MAX_COLUMN_INDEX = 32;

    /**
     * Constant for max columns in select.
     */
    public static final int MAX_COLUMNS_INSELECT = 1024;

    /**
     * Constant for max columns in table.
     */
    public static final int MAX_COLUMNS_INTABLE = 1024;

    /**
     * Constant for max schema name length.
     */
    public static final int MAX_SCHEMA_NAME_LENTH = 30;

    /**
     * Constant for max procedure name length.
     */
    public static final int MAX_PROCEDURE_NAME_LENTH = 30;

    /**
     * Constant for max catalog name length.
     */
    public static final int MAX_CATALOG_NAME_LENTH = 30;

    /**
     * Constant for max statement length.
     */
    public static final int MAX_STATEMENT_LENTH = 65535;

    /**
     * Constant for max statements.
     */
    public static final int MAX_STATEMENTS = 65535;

    /**
     * Constant for max table name length.
     */
    public static final int MAX_TABLE_NAME_LENGTH = 30;

    /**
     * Constant for max tables in select.
     */
    public static final int MAX_TABLES_INSELECT = 32;

    /**
     * Constant for max user name length.
     */
    public static final int MAX_USER_NAME_LENGTH = 30;

    /**
     * Constant for band index two.
     */
    public static final int BAND_INDEX_TWO = 2;

    /**
     * Constant for band index three.
     */
    public static final int BAND_INDEX_THREE = 3;

    /**
     * Constant for band index four.
     */
    public static final int BAND_INDEX_FOUR = 4;

    /**
     * Constant for db protocol version.
     */
    public static final int DB_PROTOCOL_VERSION = 8;

    /**
     * Call version from which DB_PL_MANAGER is used instead of DV_PL_MANAGER.
     */
    public static final int DB_PROCEDUES_VERSION = 14;

    /**
     * Constant for driver major version.
     */
    public static final int DRIVER_MAJOR_VERSION = 3;

    /**
     * Constant for driver minor version.
     */
    public static final int DRIVER_MINOR_VERSION = 1;

    /**
     * Grouping by first letter has no effect on the output: the static block flattens the rows in
     * array order into one comma list, so a new keyword can go into any row.
     */
    private static final String[][] SQL_KEYWORDS_DEFINE = {
            {"ADD", "ALL", "ALTER", "AND", "AS", "ASC"}, {"BETWEEN", "BIGINT", "BINARY", "BLOB", "BY"},
            {"CHAR", "CHECK", "CHECKPOINT", "CLOB", "COLUMN", "COMMIT", "CREATE", "CURDATE", "CURRENT_DATE",
            "CURRENT_TIMESTAMP"},
            {"DATABASE", "DATE", "DATETIME", "DAY", "DECIMAL", "DELETE", "DESC", "DISTINCT", "DOUBLE", "DROP",
            "DUPLICATE"}, {"ELSE", "END", "EXECUTE", "EXISTS", "EXPLAIN"}, {"FETCH", "FALSE", "FLOAT", "FOR", "FROM"},
            {"GROUP"}, {"HAVING"}, {"IN", "INDEX", "INSERT", "INT", "INTEGER", "INTO", "IS"},
            {"LAST_INSERT_ID", "LEFT", "LIKE", "LIMIT"}, {"MONTH"}, {"NOT", "NOW", "NULL", "NULL", "NUMERIC"},
            {"ON", "OR", "ORDER"}, {"PARTITION"}, {"REAL", "RIGHT", "ROLLBACK", "ROWNUM"},
            {"SELECT", "SET", "SHUTDOWN", "SYSDATE", "SYSTIMESTAMP", "SYSUTC"},
            {"TABLE", "TABLESPACE", "THEN", "TIMESTAMP", "TRUE", "TRUNCATE"}, {"UNION", "UPDATE", "UTC"},
            {"VALUES", "VARBINARY", "VARCHAR", "VARCHAR2"}, {"WHEN", "WHERE"}, {"YEAR"}
    };

    /**
     * Built once in the static initializer from SQL_KEYWORDS_DEFINE and returned unchanged by
     * getSQLKeywords, so every call gets the same String.
     */
    private static final String SQL_KEYWORDS;

    /**
     * Default type filter for getTables when the caller passes null or an empty array; it lacks
     * the two RECYCLED types that getTableTypes lists, so those rows appear only when a caller
     * names them explicitly.
     */
    private static final String[] INNER_TABLE_TYPES = {"TABLE", "VIEW", "DYNAMIC VIEW"};

    /**
     * LIKE wildcard that matches any string, the empty one included; substituted for null name
     * patterns so every placeholder in a catalog query still gets a value.
     */
    private static final String SQL_ALL_PATTERN = "%";

    static {
        // Appends each keyword followed by a comma, row by row, e.g. rows {"ADD","ALL"} and {"BY"}
        // give "ADD,ALL,BY,".
        StringBuilder strb = new StringBuilder();
        for (String[] keys : SQL_KEYWORDS_DEFINE) {
            for (String key : keys) {
                strb.append(key).append(',');
            }
        }
        // Drops the single trailing comma, turning "ADD,ALL,BY," into "ADD,ALL,BY". This needs at
        // least one keyword: with an empty builder the end index would be -1, substring would
        // throw and class initialization would fail.
        SQL_KEYWORDS = strb.substring(0, strb.length() - 1);
    }

    /**
     * The connection that supplies the URL, client info, prepared statements and ioClient call
     * version for every server-facing method; getConnection hands back this same object.
     */
    private final GaussConnectionImpl dbConnection;
    /**
     * Copied from the connection once in the constructor, so getIdentifierQuoteString reflects the
     * setting at construction time; changes made on the connection afterwards are not seen here.
     */
    private boolean isUseIdentifierQuote;

    /**
     * Create a new object of class <code>GaussDatabaseMetaDataImpl</code>.<br>
     *
     * @param connection the connection
     */
    public GaussDatabaseMetaDataImpl(GaussConnectionImpl connection) {
        // The connection must be non-null: the next line dereferences it, so a null argument fails
        // here with a NullPointerException.
        this.dbConnection = connection;
        this.isUseIdentifierQuote = dbConnection.isUseIdentifierQuote();
    }

    /**
     * Get version string.
     *
     * @return the version string
     */
    public static String getVersionString() {
        // Builds "V" + major + "R" + minor from the driver constants, so with 3 and 1 the result
        // is "V3R1"; getDriverVersion and getDatabaseProductVersion both return this string.
        return new StringBuilder().append('V').append(DRIVER_MAJOR_VERSION).append('R').append(DRIVER_MINOR_VERSION)
                .toString();
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        // we can't guarantee this.
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getURL() throws SQLException {
        return dbConnection.getOrgUrl();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getUserName() throws SQLException {
        // Reads the "user" client-info entry from the connection; when it is absent the null is
        // passed through unchanged rather than replaced.
        String usrName = this.dbConnection.getClientInfo("user");
        if (usrName != null) {
            // Upper-cases with Locale.ENGLISH so the result does not depend on the JVM default
            // locale, where, for example, Turkish rules map "i" to a dotted capital; consistent
            // with storesUpperCaseIdentifiers returning true.
            usrName = usrName.toUpperCase(Locale.ENGLISH);
        }
        return usrName;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isReadOnly() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean nullsAreSortedHigh() throws SQLException {
        // Paired with nullsAreSortedAtEnd returning true; together they report that NULLs come
        // after all non-null values in ascending order.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean nullsAreSortedLow() throws SQLException {
        // we are not null-low.
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean nullsAreSortedAtEnd() throws SQLException {
        // nulls are sorted at the end by default.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getDatabaseProductName() throws SQLException {
        return "Zenith";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getDatabaseProductVersion() throws SQLException {
        // The product version is the driver's own string, not a value read from the server, so it
        // reads "V3R1" whatever server is connected.
        return GaussDatabaseMetaDataImpl.getVersionString();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getDriverName() throws SQLException {
        return "Zenith JDBC Driver";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getDriverVersion() throws SQLException {

        // Same "V3R1" string as getDatabaseProductVersion.
        return getVersionString();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getDriverMajorVersion() {
        return DRIVER_MAJOR_VERSION;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getDriverMinorVersion() {
        return DRIVER_MINOR_VERSION;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean usesLocalFiles() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        // Unquoted identifiers are reported as stored in upper case, consistent with getUserName
        // upper-casing the user name that getProcedures and getProcedureColumns match against
        // owners.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        // ZENITH always treats this as upper case.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getIdentifierQuoteString() throws SQLException {
        if (isUseIdentifierQuote) {
            // we will quote all names with " and force ZENITH to treat as case-sensitive
            return "\"";
        } else {
            // A single space is the DatabaseMetaData value meaning identifier quoting is not
            // supported, so tools will not wrap names when the connection has quoting turned off.
            return " ";
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getSQLKeywords() throws SQLException {
        // Returns the comma list built once in the static block.
        return SQL_KEYWORDS;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getNumericFunctions() throws SQLException {
        return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,EXP,FLOOR,LOG,LOG10,MOD,PI,"
                + "POWER,ROUND,SIGN,SIN,SQRT,TAN,TRUNCATE";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getStringFunctions() throws SQLException {
        return "ASCII,CHAR,CONCAT,LCASE,LENGTH,LTRIM,REPLACE,RTRIM,SOUNDEX,SUBSTRING,UCASE";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    public String getSystemFunctions() throws SQLException {
        // USER returns the username of the current user
        return "USER";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        // Throws the exception built by ExceptionUtil.notSupportedFeature rather than returning an
        // empty value; the other unsupported methods below follow the same pattern.
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getSearchStringEscape() throws SQLException {
        // The slash matches the ESCAPE '/' clauses in getTables, getColumns, getPrimaryKeys and
        // getProcedureColumns; for example the pattern "MY/_TAB" matches only the literal name
        // MY_TAB, while "MY_TAB" would also match MYXTAB.
        return "/";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getExtraNameCharacters() throws SQLException {
        // we allow $ and # in names for non quoted identifiers.
        return "$#";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsColumnAliasing() throws SQLException {
        return true;

    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsConvert() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        // incomplete.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOrderByUnrelated() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsGroupByUnrelated() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMultipleResultSets() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsANSI92FullSQL() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsFullOuterJoins() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getSchemaTerm() throws SQLException {
        // ZENITH does not support schemas; they use users.
        return "user";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getCatalogTerm() throws SQLException {
        return "";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isCatalogAtStart() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getCatalogSeparator() throws SQLException {
        return "";
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsUnion() throws SQLException {
        return true;
    }



    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxBinaryLiteralLength() throws SQLException {
        // Zero is the DatabaseMetaData value for no limit or an unknown limit; the other getMax
        // methods that return 0 use it the same way.
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnNameLength() throws SQLException {
        return MAX_COLUMN_NAME_LENTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnsInIndex() throws SQLException {
        return MAX_COLUMN_INDEX;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnsInSelect() throws SQLException {
        return MAX_COLUMNS_INSELECT;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxColumnsInTable() throws SQLException {
        return MAX_COLUMNS_INTABLE;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxSchemaNameLength() throws SQLException {
        return MAX_SCHEMA_NAME_LENTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxProcedureNameLength() throws SQLException {
        return MAX_PROCEDURE_NAME_LENTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxCatalogNameLength() throws SQLException {
        return MAX_CATALOG_NAME_LENTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxRowSize() throws SQLException {
        // This is not available at driver level.
        return 0;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxStatementLength() throws SQLException {
        return MAX_STATEMENT_LENTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxStatements() throws SQLException {
        return MAX_STATEMENTS;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxTableNameLength() throws SQLException {
        return MAX_TABLE_NAME_LENGTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxTablesInSelect() throws SQLException {
        return MAX_TABLES_INSELECT;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getMaxUserNameLength() throws SQLException {
        return MAX_USER_NAME_LENGTH;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getDefaultTransactionIsolation() throws SQLException {
        // BAND_INDEX_TWO is 2, the value of Connection.TRANSACTION_READ_COMMITTED, which is one of
        // the two levels supportsTransactionIsolationLevel accepts.
        return BAND_INDEX_TWO;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // Only READ_COMMITTED and SERIALIZABLE pass; READ_UNCOMMITTED, REPEATABLE_READ, NONE and
        // any unknown int give false.
        if ((level == Connection.TRANSACTION_READ_COMMITTED) || (level == Connection.TRANSACTION_SERIALIZABLE)) {
            return true;
        }
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return true;

    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException {
        // Null or empty types fall back to INNER_TABLE_TYPES, so the IN list built below never has
        // zero placeholders, which would leave the invalid text "IN (  )".
        String[] innerTypes = types;
        if (types == null || types.length == 0) {
            innerTypes = INNER_TABLE_TYPES;
        }

        StringBuilder sb = new StringBuilder();
        // The column names and order follow the JDBC getTables layout; columns the dictionary does
        // not provide are filled with NULL or an empty string.
        sb.append(
            " SELECT NULL AS TABLE_CAT , k.OWNER AS TABLE_SCHEM , k.OBJECT_NAME AS TABLE_NAME , "
            + "k.OBJECT_TYPE AS TABLE_TYPE , '' AS REMARKS , NULL AS TYPE_CAT , NULL AS TYPE_SCHEM , "
            + "NULL AS TYPE_NAME , NULL AS SELF_REFERENCING_COL_NAME , NULL AS REF_GENERATION  FROM ");
        // A call version at or above DB_PROTOCOL_VERSION selects DB_OBJECTS and lower versions
        // select ALL_OBJECTS; both branches end with the same owner, name and type conditions.
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sb.append(
                "DB_OBJECTS  k WHERE k.OWNER LIKE ? ESCAPE '/' "
                + "AND k.OBJECT_NAME LIKE ? ESCAPE '/'  AND k.OBJECT_TYPE IN ( ");
        } else {
            sb.append(
                "ALL_OBJECTS k WHERE k.OWNER LIKE ? ESCAPE '/' "
                + "AND k.OBJECT_NAME LIKE ? ESCAPE '/'  AND k.OBJECT_TYPE IN ( ");
        }

        // Writes one placeholder per requested type, comma separated, e.g. three types give "?, ?,
        // ?".
        for (int i = 0; i < innerTypes.length; i++) {
            sb.append('?');
            if (i < innerTypes.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(" )");

        String sql = sb.toString();

        // Null schema and table patterns become "%", so they match every owner and every object
        // name; non-null patterns are bound exactly as passed, with no case folding.
        String userName = schemaPattern == null ? SQL_ALL_PATTERN : schemaPattern;

        String tableName = tableNamePattern == null ? SQL_ALL_PATTERN : tableNamePattern;

        PreparedStatement preparedStatement = null;
        GaussResultSetImpl result = null;

        try {
            // since we want to return a CLOSED but executed ResultSet back, we are going to do the execution
            // here anyway. Then close the statement but grab the ResultSet from the execution of the statement.
            preparedStatement = this.dbConnection.prepareStatement(sql);
            // Positions 1 and 2 are the owner and object-name patterns, in the order their
            // placeholders appear in the WHERE text.
            preparedStatement.setString(1, userName);
            preparedStatement.setString(2, tableName);

            for (int i = 0; i < innerTypes.length; i++) {
                // Type values start at position 3 (BAND_INDEX_TWO + 1), after the two name
                // patterns; with types {"TABLE","VIEW"} they bind to 3 and 4, matching the two
                // placeholders written above.
                preparedStatement.setString(BAND_INDEX_TWO + 1 + i, innerTypes[i]);
            }

            // The cast relies on the connection's prepared statements returning
            // GaussResultSetImpl, whose offlineResultSet supplies the object handed to the caller.
            result = (GaussResultSetImpl) preparedStatement.executeQuery();
            return result.offlineResultSet();
        } finally {
            // Runs on success and on failure; the result set is closed before its statement, and
            // close errors are swallowed so they cannot replace the return value or an exception
            // from the query.
            closeQuietly(result);
            closeQuietly(preparedStatement);
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getSchemas() throws SQLException {
        GaussResultSetImpl resultSet = null;
        PreparedStatement statement = null;

        try {
            String sql = null;
            if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
                // Schemas are user names here (see getSchemaTerm), sorted by name; DB_USERS is
                // used on newer call versions and ALL_USERS on older ones.
                sql = "SELECT USERNAME AS TABLE_SCHEM FROM DB_USERS ORDER BY TABLE_SCHEM";
            } else {
                sql = "SELECT USERNAME AS TABLE_SCHEM FROM ALL_USERS ORDER BY TABLE_SCHEM";
            }

            statement = this.dbConnection.prepareStatement(sql);

            resultSet = (GaussResultSetImpl) statement.executeQuery();

            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getCatalogs() throws SQLException {
        GaussResultSetImpl resultSet = null;
        PreparedStatement statement = null;
        try {
            String sql = null;
            if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
                // WHERE 1=2 is never true, so the query yields a TABLE_CAT column with no rows,
                // the empty catalog list this driver reports.
                sql = "SELECT NULL AS TABLE_CAT FROM SYS_DUMMY WHERE 1=2";
            } else {
                sql = "SELECT NULL AS TABLE_CAT FROM DUAL WHERE 1=2";
            }

            statement = this.dbConnection.prepareStatement(sql);

            resultSet = (GaussResultSetImpl) statement.executeQuery();

            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getTableTypes() throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Five fixed type names are produced by selecting literals from the one-row SYS_DUMMY or
        // DUAL table and joining them with UNION.
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sql.append(
                "SELECT 'TABLE' AS TABLE_TYPE FROM SYS_DUMMY UNION SELECT 'VIEW' AS TABLE_TYPE FROM SYS_DUMMY "
                    + "UNION SELECT 'DYNAMIC VIEW' AS TABLE_TYPE from SYS_DUMMY "
                    + "UNION SELECT 'RECYCLED TABLE' AS TABLE_TYPE from SYS_DUMMY "
                    + "UNION SELECT 'RECYCLED INDEX' AS TABLE_TYPE from SYS_DUMMY ");
        } else {
            sql.append(
                "SELECT 'TABLE' AS TABLE_TYPE FROM DUAL UNION SELECT 'VIEW' AS TABLE_TYPE FROM DUAL "
                    + "UNION SELECT 'DYNAMIC VIEW' AS TABLE_TYPE from DUAL "
                    + "UNION SELECT 'RECYCLED TABLE' AS TABLE_TYPE from DUAL "
                    + "UNION SELECT 'RECYCLED INDEX' AS TABLE_TYPE from DUAL ");
        }

        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;
        try {
            statement = this.dbConnection.prepareStatement(sql.toString());
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Columns follow the JDBC getColumns layout. The unqualified DATA_TYPE and k.DATA_TYPE
        // both read the same column, since k is the only table in FROM. NULLABLE maps 'Y' to 1 and
        // anything else to 0, and ORDINAL_POSITION adds one to COLUMN_ID, so a COLUMN_ID of 0 is
        // reported as position 1.
        sql.append(
            " SELECT NULL AS TABLE_CAT, k.OWNER AS TABLE_SCHEM,  k.TABLE_NAME AS TABLE_NAME, "
            + " k.COLUMN_NAME AS COLUMN_NAME, "
            + "DATA_TYPE,  k.DATA_TYPE AS TYPE_NAME,  k.DATA_LENGTH AS COLUMN_SIZE,  0 AS BUFFER_LENGTH, "
            + " k.DATA_SCALE  AS DECIMAL_DIGITS,  10 AS NUM_PREC_RADIX ,  "
            + "CASE k.NULLABLE WHEN 'Y' THEN 1 ELSE 0 END AS NULLABLE , "
            + " '' AS REMARKS , "
            + " '' AS COLUMN_DEF ,  0 AS SQL_DATA_TYPE ,  0 AS SQL_DATETIME_SUB, "
            + " 0 AS CHAR_OCTET_LENGTH , "
            + " k.COLUMN_ID + 1 AS ORDINAL_POSITION , "
            + " '' AS IS_NULLABLE , "
            + " '' AS SCOPE_CATALOG , "
            + " '' AS SCOPE_SCHEMA , "
            + " '' AS SCOPE_TABLE , "
            + " NULL AS SOURCE_DATA_TYPE , "
            + " '' AS IS_AUTOINCREMENT  FROM ");

        // Either view gets the same three escaped LIKE filters and is ordered by schema, table and
        // ordinal position.
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sql.append(
                " DB_TAB_COLUMNS k WHERE k.OWNER LIKE ? ESCAPE '/' AND k.TABLE_NAME LIKE ? ESCAPE '/' "
                    + "AND k.COLUMN_NAME LIKE ? ESCAPE '/' ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION");
        } else {
            sql.append(
                " ALL_TAB_COLUMNS k WHERE k.OWNER LIKE ? ESCAPE '/' AND k.TABLE_NAME LIKE ? ESCAPE '/' "
                    + "AND k.COLUMN_NAME LIKE ? ESCAPE '/' ORDER BY TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION");
        }

        // Each null pattern becomes "%", so all three placeholders always get a value.
        String userName = schemaPattern == null ? SQL_ALL_PATTERN : schemaPattern;

        String tableName = tableNamePattern == null ? SQL_ALL_PATTERN : tableNamePattern;

        String columnName = columnNamePattern == null ? SQL_ALL_PATTERN : columnNamePattern;

        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;

        try {
            statement = dbConnection.prepareStatement(sql.toString());

            // Positions 1, 2 and 3 are the owner, table and column patterns, matching their order
            // in the WHERE clause.
            statement.setString(1, userName);
            statement.setString(BAND_INDEX_TWO, tableName);
            statement.setString(BAND_INDEX_THREE, columnName);
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            // Uses offlineResultSetForGetColumns instead of the offlineResultSet used by the other
            // catalog queries in this class.
            return resultSet.offlineResultSetForGetColumns();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean isNullable)
        throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder sql = new StringBuilder();

        // Joins constraint columns C with constraints K; only C's columns are selected, and K
        // restricts the rows to primary-key constraints.
        sql.append(
            "SELECT NULL AS TABLE_CAT, C.OWNER AS TABLE_SCHEM, C.TABLE_NAME, C.COLUMN_NAME, "
            + " C.POSITION AS KEY_SEQ, C.CONSTRAINT_NAME AS PK_NAME ");

        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sql.append(" FROM DB_CONS_COLUMNS C, DB_CONSTRAINTS K ");
        } else {
            sql.append(" FROM ALL_CONS_COLUMNS C, ALL_CONSTRAINTS K ");
        }
        // The table name is matched with equality, not LIKE, so the table argument is taken
        // literally; only the owner is a pattern, with the '/' escape.
        sql.append(" WHERE K.CONSTRAINT_TYPE = 'P' AND K.TABLE_NAME = ? AND K.OWNER LIKE ? ESCAPE '/' ");

        sql.append(
            " AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND K.TABLE_NAME = C.TABLE_NAME "
            + " AND K.OWNER = C.OWNER ORDER BY COLUMN_NAME");

        // A null schema becomes "%" and matches any owner; the table argument gets no such
        // substitution.
        String userName = schema == null ? SQL_ALL_PATTERN : schema;

        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;

        try {
            statement = dbConnection.prepareStatement(sql.toString());

            // Position 1 is the table and position 2 the owner, the order in which their
            // placeholders appear in the WHERE text.
            statement.setString(1, table);
            statement.setString(BAND_INDEX_TWO, userName);
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // DELETE_RULE maps 'DELETE CASCADE' to 0, 'SET NULL' to 2 and anything else to 1, the
        // DatabaseMetaData codes for cascade, set null and restrict. DEFERRABILITY maps
        // 'DEFERRABLE', 'NOT DEFERRABLE' and 'DEFERRED' to 5, 7 and 6, and UPDATE_RULE is always
        // NULL.
        sql.append(
            "SELECT NULL AS PKTABLE_CAT, P.OWNER AS PKTABLE_SCHEM, P.TABLE_NAME AS PKTABLE_NAME, "
            + "PC.COLUMN_NAME AS PKCOLUMN_NAME, NULL AS FKTABLE_CAT, F.OWNER AS FKTABLE_SCHEM, "
            + "F.TABLE_NAME AS FKTABLE_NAME,FC.COLUMN_NAME AS FKCOLUMN_NAME,FC.POSITION AS KEY_SEQ,  "
            + "NULL AS UPDATE_RULE,DECODE(F.DELETE_RULE, 'DELETE CASCADE', 0, 'SET NULL', 2, 1) "
            + "AS DELETE_RULE, F.CONSTRAINT_NAME AS FK_NAME, P.CONSTRAINT_NAME AS PK_NAME, "
            + "DECODE(F.DEFERRABLE,'DEFERRABLE',5,'NOT DEFERRABLE',7, 'DEFERRED', 6 ) DEFERRABILITY   FROM ");
        // PC and P are the referenced primary-key columns and constraint, FC and F the foreign-key
        // columns and constraint; WHERE 1=1 lets each optional condition below start with AND.
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sql.append(
                " DB_CONS_COLUMNS PC, DB_CONSTRAINTS P, DB_CONS_COLUMNS FC, DB_CONSTRAINTS F WHERE 1=1 ");
        } else {
            sql.append(
                " ALL_CONS_COLUMNS PC, ALL_CONSTRAINTS P, ALL_CONS_COLUMNS FC, ALL_CONSTRAINTS F WHERE 1=1 ");
        }
        // parameter positions; 0 means the condition is left out
        int index = 1;
        // index++ yields the current position and then advances it, so a non-null table takes
        // position 1 and pushes the schema to 2; a null table gets 0 and adds no condition.
        int kValue = (table != null) ? index++ : 0;
        // A null or empty schema also gets 0 and no condition. Examples: table "T" with schema "S"
        // gives 1 and 2; a null table with schema "S" gives 0 and 1; both absent give 0 and 0, and
        // no table or owner filter is applied.
        int nValue = (schema != null) && (schema.length() > 0) ? index++ : 0;

        // The conditions are appended in the same order the positions were handed out, so the
        // placeholder numbering matches the binding below.
        if (kValue != 0) {
            sql.append(" AND F.TABLE_NAME = ?");
        }

        if (nValue != 0) {
            sql.append(" AND F.OWNER=?");
        }

        // Each foreign key is tied to its referenced primary key through R_OWNER and
        // R_CONSTRAINT_NAME, and FC.POSITION = PC.POSITION pairs the n-th foreign column with the
        // n-th primary column.
        sql.append(
            " AND F.CONSTRAINT_TYPE = 'R' AND P.OWNER = F.R_OWNER "
            + " AND P.CONSTRAINT_NAME = F.R_CONSTRAINT_NAME AND P.CONSTRAINT_TYPE = 'P' AND "
            + "PC.OWNER = P.OWNER "
            + " AND PC.CONSTRAINT_NAME = P.CONSTRAINT_NAME AND PC.TABLE_NAME = P.TABLE_NAME "
            + "AND FC.OWNER = F.OWNER "
            + " AND FC.CONSTRAINT_NAME = F.CONSTRAINT_NAME AND FC.TABLE_NAME = F.TABLE_NAME "
            + " AND FC.POSITION = PC.POSITION ORDER BY PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ");

        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;

        try {
            statement = dbConnection.prepareStatement(sql.toString());

            // Binds only the positions handed out above; a skipped condition has no placeholder to
            // bind.
            if (kValue != 0) {
                statement.setString(kValue, table);
            }

            if (nValue != 0) {
                statement.setString(nValue, schema);
            }
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Same column layout and DECODE mappings as getImportedKeys, but it names the DB_ views
        // directly with no call-version check, and its filters apply to the primary-key side P
        // rather than to F.
        sql.append(
            "SELECT NULL AS PKTABLE_CAT, P.OWNER AS PKTABLE_SCHEM, P.TABLE_NAME AS PKTABLE_NAME, "
            + "PC.COLUMN_NAME AS PKCOLUMN_NAME, NULL AS FKTABLE_CAT, F.OWNER AS FKTABLE_SCHEM, "
            + "F.TABLE_NAME AS FKTABLE_NAME, FC.COLUMN_NAME AS FKCOLUMN_NAME,FC.POSITION AS KEY_SEQ,  "
            + "NULL AS UPDATE_RULE,"
            + "DECODE(F.DELETE_RULE, 'DELETE CASCADE', 0, 'SET NULL', 2, 1) AS DELETE_RULE, "
            + "F.CONSTRAINT_NAME AS FK_NAME, P.CONSTRAINT_NAME AS PK_NAME, "
            + "DECODE(F.DEFERRABLE,'DEFERRABLE',5,'NOT DEFERRABLE',7, 'DEFERRED', 6 ) "
            + "DEFERRABILITY   FROM "
            + "DB_CONS_COLUMNS PC, "
            + "DB_CONSTRAINTS P,"
            + "DB_CONS_COLUMNS FC, "
            + "DB_CONSTRAINTS F "
            + "WHERE 1=1 ");

        int index = 1;
        // Same position scheme as getImportedKeys: a non-null table takes 1, a non-empty schema
        // takes the next free position, and 0 means the condition is left out.
        int tableIndex = (table != null) ? index++ : 0;

        int schemaIndex = (schema != null && schema.length() > 0) ? index++ : 0;

        if (tableIndex != 0) {
            sql.append(" AND P.TABLE_NAME = ? ");
        }

        if (schemaIndex != 0) {
            sql.append(" AND P.OWNER=? ");
        }

        // Rows are sorted by the foreign-key side, whereas getImportedKeys sorts by the
        // primary-key side.
        sql.append(
            " AND F.CONSTRAINT_TYPE = 'R' AND P.OWNER = F.R_OWNER "
            + " AND P.CONSTRAINT_NAME = F.R_CONSTRAINT_NAME AND P.CONSTRAINT_TYPE = 'P' AND "
            + "PC.OWNER = P.OWNER "
            + " AND PC.CONSTRAINT_NAME = P.CONSTRAINT_NAME AND PC.TABLE_NAME = P.TABLE_NAME "
            + "AND FC.OWNER = F.OWNER "
            + " AND FC.CONSTRAINT_NAME = F.CONSTRAINT_NAME AND FC.TABLE_NAME = F.TABLE_NAME "
            + " AND FC.POSITION = PC.POSITION ORDER BY FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ");
        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;
        try {
            // Bound in the order the optional conditions were appended above.
            statement = dbConnection.prepareStatement(sql.toString());
            if (tableIndex != 0) {
                statement.setString(tableIndex, table);
            }

            if (schemaIndex != 0) {
                statement.setString(schemaIndex, schema);
            }
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
        String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getTypeInfo() throws SQLException {
        // Only the name of the one-row table differs between call versions; the type rows
        // themselves are the same.
        String dualTable = null;
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            dualTable = "SYS_DUMMY";
        } else {
            dualTable = "DUAL";
        }
        // The returned SQL joins 21 single-row selects with UNION, one from each type builder
        // below.
        String sql = getSqlForTypeInfo(dualTable);
        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;
        try {
            statement = dbConnection.prepareStatement(sql);
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    /**
     * Each type builder returns one SELECT of literals from the given one-row table, giving one
     * row in the JDBC getTypeInfo layout. DATA_TYPE holds the java.sql.Types code (16 is BOOLEAN),
     * NULLABLE 1 is typeNullable and SEARCHABLE 3 is typeSearchable. The text ends in "from " so
     * the table name can be appended directly.
     */
    private String getSqlBoolean(String dualTable) {
        String sqlBoolean = "select 'BOOL' as TYPE_NAME, 16 as DATA_TYPE, 4 as PRECISION, '' as LITERAL_PREFIX, "
            + "'' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, true as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'BOOL' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlBoolean + dualTable;
    }

    private String getSqlClob(String dualTable) {
        // 2005 is Types.CLOB. In SQL, '''' is a string holding one single quote, used here as
        // literal prefix and suffix, and 2147483647 equals Integer.MAX_VALUE.
        String sqlClob = "select 'CLOB' as TYPE_NAME, 2005 as DATA_TYPE, "
            + "2147483647 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, true as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'CLOB' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlClob + dualTable;
    }

    private String getSqlBlob(String dualTable) {
        // 2004 is Types.BLOB; like CLOB, BOOL and the binary rows it reports CASE_SENSITIVE true.
        String sqlBlob = "select 'BLOB' as TYPE_NAME, 2004 as DATA_TYPE, "
            + "2147483647 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, true as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'BLOB' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlBlob + dualTable;
    }

    private String getSqlVarbinary(String dualTable) {
        // -3 is Types.VARBINARY, reported with a precision of 65535.
        String sqlVarbinary = "select 'VARBINARY' as TYPE_NAME, -3 as DATA_TYPE, "
            + "65535 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, true as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'VARBINARY' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlVarbinary + dualTable;
    }

    private String getSqlBinary(String dualTable) {
        // -2 is Types.BINARY, reported with a precision of 255.
        String sqlBinary = "select 'BINARY' as TYPE_NAME, -2 as DATA_TYPE, "
            + "255 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, true as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'BINARY' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlBinary + dualTable;
    }

    private String getSqlChar(String dualTable) {
        // 1 is Types.CHAR; the character, date-time and numeric rows report CASE_SENSITIVE false.
        String sqlChar = "select 'CHAR' as TYPE_NAME, 1 as DATA_TYPE, "
            + "8000 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'CHAR' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlChar + dualTable;
    }

    private String getSqlNChar(String dualTable) {
        // -15 is Types.NCHAR, with the same 8000 precision as CHAR.
        String sqlNChar = "select 'NCHAR' as TYPE_NAME, -15 as DATA_TYPE, 8000 as PRECISION, "
            + "'''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, 3 as SEARCHABLE, "
            + "false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, 'NCHAR' as LOCAL_TYPE_NAME, "
            + "0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, "
            + "10 as NUM_PREC_RADIX from ";
        return sqlNChar + dualTable;
    }

    private String getSqlNVarchar(String dualTable) {
        // -9 is Types.NVARCHAR, also with precision 8000.
        String sqlNVarchar = "select 'NVARCHAR' as TYPE_NAME, -9 as DATA_TYPE, 8000 as PRECISION, "
            + "'''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'NVARCHAR' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlNVarchar + dualTable;
    }

    private String getSqlVarchar(String dualTable) {
        // 12 is Types.VARCHAR, with precision 65535 rather than the 8000 of the other character
        // rows.
        String sqlVarchar = "select 'VARCHAR' as TYPE_NAME, 12 as DATA_TYPE, "
            + "65535 as PRECISION, '''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'VARCHAR' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlVarchar + dualTable;
    }

    private String getSqlTimeStamp(String dualTable) {
        // 93 is Types.TIMESTAMP; precision is reported as 0 for the date and time rows.
        String sqlTimestamp = "select 'TIMESTAMP' as TYPE_NAME, 93 as DATA_TYPE, 0 as PRECISION, "
                + "'''' as LITERAL_PREFIX, "
                + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
                + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
                + "'TIMESTAMP' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
                + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlTimestamp + dualTable;
    }

    private String getSqlTimeStampWithLocalTimezone(String dualTable) {
        // The TIMESTAMP_LTZ row reports the same code 93 as plain TIMESTAMP, so callers can tell
        // the two apart only by TYPE_NAME.
        String sqlTimestamp =
                "select 'TIMESTAMP_LTZ' as TYPE_NAME, 93 as DATA_TYPE, 0 as PRECISION, "
                        + "'''' as LITERAL_PREFIX, "
                        + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
                        + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
                        + "'TIMESTAMP_LTZ' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
                        + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlTimestamp + dualTable;
    }

    private String getSqlTimeStampWithTimezone(String dualTable) {
        // This row has exactly the same literals as getSqlTimeStamp, so the UNION in
        // getSqlForTypeInfo keeps a single copy and the result holds 20 rows for 21 selects.
        String sqlTimestamp =
                "select 'TIMESTAMP' as TYPE_NAME, 93 as DATA_TYPE, 0 as PRECISION, "
                        + "'''' as LITERAL_PREFIX, "
                        + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
                        + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
                        + "'TIMESTAMP' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
                        + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlTimestamp + dualTable;
    }

    private String getSqlTime(String dualTable) {
        // 92 is Types.TIME.
        String sqlTime = "select 'TIME' as TYPE_NAME, 92 as DATA_TYPE, 0 as PRECISION, "
            + "'''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'TIME' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlTime + dualTable;
    }

    private String getSqlDate(String dualTable) {
        // 91 is Types.DATE.
        String sqlDate = "select 'DATE' as TYPE_NAME, 91 as DATA_TYPE, 0 as PRECISION, "
            + "'''' as LITERAL_PREFIX, "
            + "'''' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, false UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'DATE' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlDate + dualTable;
    }

    private String getSqlNumberic(String dualTable) {
        // 2 is Types.NUMERIC, with precision 65 and a scale range from -308 to 308;
        // UNSIGNED_ATTRIBUTE is true for this and the other numeric rows.
        String sqlNumeric = "select 'NUMERIC' as TYPE_NAME, 2 as DATA_TYPE, 65 as PRECISION, "
            + "'' as LITERAL_PREFIX, "
            + "'' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'NUMERIC' as LOCAL_TYPE_NAME, -308 as MINIMUM_SCALE, 308 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlNumeric + dualTable;
    }

    private String getSqlDECIMAL(String dualTable) {
        // 3 is Types.DECIMAL, with the same precision and scale values as NUMERIC.
        String sqlDecimal = "select 'DECIMAL' as TYPE_NAME, 3 as DATA_TYPE, 65 as PRECISION, "
            + "'' as LITERAL_PREFIX, "
            + "'' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, false as AUTO_INCREMENT, "
            + "'DECIMAL' as LOCAL_TYPE_NAME, -308 as MINIMUM_SCALE, 308 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlDecimal + dualTable;
    }

    private String getSqlFloat(String dualTable) {
        // FLOAT, REAL and DOUBLE all report code 8, Types.DOUBLE, with precision 17; only their
        // names differ, which keeps them as separate rows under UNION.
        String sqlFloat = "select 'FLOAT' as TYPE_NAME, 8 as DATA_TYPE, 17 as PRECISION, "
                + "'' as LITERAL_PREFIX, '' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, "
                + "false as CASE_SENSITIVE, 3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, "
                + "false as AUTO_INCREMENT, 'FLOAT' as LOCAL_TYPE_NAME, "
                + "-308 as MINIMUM_SCALE, 308 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, "
                + "10 as NUM_PREC_RADIX from ";
        return sqlFloat + dualTable;
    }

    private String getSqlReal(String dualTable) {
        String sqlReal = "select 'REAL' as TYPE_NAME, 8 as DATA_TYPE, 17 as PRECISION, "
                + "'' as LITERAL_PREFIX, '' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, "
                + "false as CASE_SENSITIVE, 3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, "
                + "false as AUTO_INCREMENT, 'REAL' as LOCAL_TYPE_NAME, "
                + "-308 as MINIMUM_SCALE, 308 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, "
                + "10 as NUM_PREC_RADIX from ";
        return sqlReal + dualTable;
    }

    private String getSqlDouble(String dualTable) {
        String sqlDouble = "select 'DOUBLE' as TYPE_NAME, 8 as DATA_TYPE, 17 as PRECISION, "
                + "'' as LITERAL_PREFIX, '' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, "
                + "false as CASE_SENSITIVE, 3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, "
                + "false as AUTO_INCREMENT, 'DOUBLE' as LOCAL_TYPE_NAME, "
                + "-308 as MINIMUM_SCALE, 308 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, "
                + "10 as NUM_PREC_RADIX from ";
        return sqlDouble + dualTable;
    }

    private String getSqlBigint(String dualTable) {
        // -5 is Types.BIGINT with precision 19; BIGINT and INTEGER are the only rows with
        // AUTO_INCREMENT true.
        String sqlBigint = "select 'BIGINT' as TYPE_NAME, -5 as DATA_TYPE, 19 as PRECISION, "
            + "'' as LITERAL_PREFIX, '' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, false as CASE_SENSITIVE, "
            + "3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, true as AUTO_INCREMENT, "
            + "'BIGINT' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, 0 as SQL_DATA_TYPE, "
            + "0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlBigint + dualTable;
    }

    private String getSqlIntege(String dualTable) {
        // 4 is Types.INTEGER with precision 10.
        String sqlIntege = "select 'INTEGER' as TYPE_NAME, 4 as DATA_TYPE, 10 as PRECISION, "
            + "'' as LITERAL_PREFIX, '' as LITERAL_SUFFIX, null as CREATE_PARAMS, 1 as NULLABLE, "
            + "false as CASE_SENSITIVE, 3 as SEARCHABLE, true UNSIGNED_ATTRIBUTE, false as FIXED_PREC_SCALE, "
            + "true as AUTO_INCREMENT, 'INTEGER' as LOCAL_TYPE_NAME, 0 as MINIMUM_SCALE, 0 as MAXIMUM_SCALE, "
            + "0 as SQL_DATA_TYPE, 0 as SQL_DATETIME_SUB, 10 as NUM_PREC_RADIX from ";
        return sqlIntege + dualTable;
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException {
        // A null schema matches every owner, while an empty string means the current user,
        // resolved through getUserName and therefore upper-cased.
        String schema = schemaPattern;
        if (schemaPattern == null) {
            schema = "%";
        } else if (schemaPattern.equals("")) {
            schema = getUserName();
        }
        // A null procedure pattern becomes "%" and matches every name.
        String procedureName = procedureNamePattern == null ? "%" : procedureNamePattern;

        return doGetProcedures(catalog, schema, procedureName);
    }

    /**
     * The catalog argument selects both the SQL shape from getSqlProcedures and the binding layout
     * below; each branch must bind exactly as many values as that shape has placeholders.
     */
    private ResultSet doGetProcedures(String catalog, String schema, String procedureName) throws SQLException {
        GaussResultSetImpl resultSet = null;
        PreparedStatement statement = null;
        String sql = null;
        try {
            // Null catalog: the standalone query plus the three package queries, each with an
            // owner and a name placeholder, eight in all, bound as schema/name pairs at 1-2, 3-4,
            // 5-6 and 7-8.
            if (catalog == null) {
                sql = getSqlProcedures(catalog);
                statement = this.dbConnection.prepareStatement(sql);
                statement.setString(1, schema);
                statement.setString(BAND_INDEX_TWO, procedureName);
                statement.setString(BAND_INDEX_THREE, schema);
                statement.setString(BAND_INDEX_FOUR, procedureName);

                // BAND_INDEX_FOUR + 1 = 5 and BAND_INDEX_FOUR + BAND_INDEX_TWO = 6: the third
                // pair.
                statement.setString((BAND_INDEX_FOUR + 1), schema);
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_TWO), procedureName);

                // 4 + 3 = 7 and 4 + 4 = 8: the last pair.
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_THREE), schema);
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_FOUR), procedureName);
            } else if (catalog.equals("")) {
                // Empty catalog: only the standalone query sql1, with two placeholders, owner then
                // name; no ORDER BY is appended in this case.
                sql = getSqlProcedures(catalog);
                statement = this.dbConnection.prepareStatement(sql);
                statement.setString(1, schema);
                statement.setString(BAND_INDEX_TWO, procedureName);
            } else {
                // Any other catalog is a package-name pattern: the three package queries each take
                // package, owner and name, nine values bound as triples at 1-3, 4-6 and 7-9.
                sql = getSqlProcedures(catalog);
                statement = this.dbConnection.prepareStatement(sql);
                statement.setString(1, catalog);
                statement.setString(BAND_INDEX_TWO, schema);
                statement.setString(BAND_INDEX_THREE, procedureName);

                // BAND_INDEX_THREE + 1 = 4, + 2 = 5 and + 3 = 6: the second triple.
                statement.setString((BAND_INDEX_THREE + 1), catalog);
                statement.setString((BAND_INDEX_THREE + BAND_INDEX_TWO), schema);
                statement.setString((BAND_INDEX_THREE + BAND_INDEX_THREE), procedureName);

                // BAND_INDEX_FOUR + BAND_INDEX_THREE = 7, 4 + 4 = 8 and 4 + 4 + 1 = 9: the third
                // triple.
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_THREE), catalog);
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_FOUR), schema);
                statement.setString((BAND_INDEX_FOUR + BAND_INDEX_FOUR + 1), procedureName);
            }

            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    /**
     * Lists standalone procedures and functions from DB_OBJECTS or ALL_OBJECTS, depending on the
     * call version. The DECODE gives PROCEDURE_TYPE 1 for procedures, 2 for functions and 0
     * otherwise, the DatabaseMetaData codes procedureNoResult, procedureReturnsResult and
     * procedureResultUnknown. The WHERE already narrows OBJECT_TYPE to those two values, so 0 does
     * not occur.
     */
    private String getSql1ForProcedures() {
        StringBuilder sql1Builder = new StringBuilder();
        // sql1 Returns all PROCEDURES and FUNCTIONS that are associated with a schema but not a package
        sql1Builder.append(
                "SELECT NULL AS PROCEDURE_CAT, OWNER AS PROCEDURE_SCHEM, OBJECT_NAME AS PROCEDURE_NAME, NULL, "
                        + "NULL,  NULL, 'STANDALONE PROCEDURE OR FUNCTION' AS REMARKS,  "
                        +
                        // PROCEDURE_TYPE: procedure = 1, function = 2
                        "DECODE(OBJECT_TYPE, 'PROCEDURE', 1, 'FUNCTION', 2, 0)  AS PROCEDURE_TYPE,  NULL AS SPECIFIC_NAME "
                        + "FROM ");

        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            sql1Builder.append("DB_OBJECTS");
        } else {
            sql1Builder.append("ALL_OBJECTS");
        }

        // Ends with the owner and name placeholders, which are positions 1 and 2 whenever this
        // text leads the statement.
        sql1Builder.append(" WHERE (OBJECT_TYPE = 'PROCEDURE' OR OBJECT_TYPE = 'FUNCTION') " + " AND OWNER LIKE ? "
                + " AND OBJECT_NAME LIKE ? ");

        return sql1Builder.toString();
    }

    private String getSql3ForProcedures() {
        StringBuilder sql3Builder = new StringBuilder();

        // Packaged procedures with arguments: joins DB_ARGUMENTS with the PL manager view on
        // package, owner and name, keeping rows with a named argument whose manager TYPE is
        // 'PROCEDURE'.
        sql3Builder.append(
                "SELECT K.PACKAGE_NAME AS PROCEDURE_CAT, K.OWNER AS PROCEDURE_SCHEM, K.OBJECT_NAME AS PROCEDURE_NAME,  "
                        + "NULL, NULL, NULL, 'PACKAGED PROCEDURE' AS REMARKS, 1 AS PROCEDURE_TYPE,  "
                        + "NULL AS SPECIFIC_NAME FROM DB_ARGUMENTS K, ");

        // DB_PROCEDUES_VERSION (14) is a separate threshold from DB_PROTOCOL_VERSION; only the
        // manager view name depends on it, and DB_ARGUMENTS is used at every call version.
        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROCEDUES_VERSION) {
            sql3Builder.append("DB_PL_MANAGER  P ");
        } else {
            sql3Builder.append("DV_PL_MANAGER  P ");
        }

        // The text ends with "AND " so getSqlProcedures can append the owner/name filter sql5 or
        // sql6 directly.
        sql3Builder.append(
                "WHERE K.ARGUMENT_NAME IS NOT NULL AND K.PACKAGE_NAME = P.PACKAGE_NAME AND K.OWNER = "
                        + "P.USER_NAME AND K.OBJECT_NAME = P.NAME AND P.TYPE = 'PROCEDURE' AND ");
        return sql3Builder.toString();
    }

    /**
     * Assembles the procedure query from fragments: sql1 standalone objects, sql2 packaged
     * procedures without arguments, sql3 packaged procedures with arguments, sql4 packaged
     * functions found through their unnamed OUT argument at DATA_LEVEL 0. The filters are sql5
     * (package pattern, owner, name) or sql6 (any package, owner, name). sql2 to sql4 end in "AND
     * ", so a filter must follow each.
     */
    private String getSqlProcedures(String catalog) {
        // sql2: returns procedures in packages that have no arguments
        String sql2 =
                "SELECT K.PACKAGE_NAME AS PROCEDURE_CAT, K.OWNER AS PROCEDURE_SCHEM, K.OBJECT_NAME AS PROCEDURE_NAME, "
                        + "NULL, NULL, NULL, 'PACKAGED PROCEDURE' AS REMARKS, 1 AS PROCEDURE_TYPE,  NULL AS SPECIFIC_NAME "
                        + "FROM DB_ARGUMENTS K WHERE ARGUMENT_NAME IS NULL  AND DATA_TYPE IS NULL AND ";
        // sql3: returns procedures in packages that have arguments
        String sql3 = getSql3ForProcedures();
        // sql4: returns functions in packages
        String sql4 =
                "SELECT  K.PACKAGE_NAME AS PROCEDURE_CAT, K.OWNER AS PROCEDURE_SCHEM, K.OBJECT_NAME AS PROCEDURE_NAME, "
                        + "NULL, NULL, NULL, 'PACKAGED FUNCTION' AS REMARKS, 2 AS PROCEDURE_TYPE,  NULL AS SPECIFIC_NAME "
                        + "FROM DB_ARGUMENTS K WHERE K.ARGUMENT_NAME IS NULL AND K.IN_OUT = 'OUT' AND   K.DATA_LEVEL = 0 AND ";
        // Three placeholders: package, owner, name.
        String sql5 = "K.PACKAGE_NAME LIKE ?  AND K.OWNER LIKE ? AND K.OBJECT_NAME LIKE ? ";
        // Two placeholders; PACKAGE_NAME IS NOT NULL limits these branches to packaged objects.
        String sql6 = "K.PACKAGE_NAME IS NOT NULL AND K.OWNER LIKE ? AND K.OBJECT_NAME LIKE ? ";
        // add ordering
        String sql7 = "ORDER BY PROCEDURE_SCHEM, PROCEDURE_NAME";

        String sql8 = null;
        String sql1 = getSql1ForProcedures();

        // Null catalog: all four sources, 2 + 3 × 2 = 8 placeholders, matching the null-catalog
        // branch of doGetProcedures; UNION ALL keeps duplicate rows across branches.
        if (catalog == null) {
            sql8 = sql1 + "UNION ALL " + sql2 + sql6 + "UNION ALL " + sql3 + sql6 + "UNION ALL " + sql4 + sql6 + sql7;
        } else if (catalog.equals("")) {
            // Empty catalog: only standalone objects, 2 placeholders and no ordering.
            sql8 = sql1;
        } else {
            // Named catalog: the package branches only, 3 × 3 = 9 placeholders.
            sql8 = sql2 + sql5 + "UNION ALL " + sql3 + sql5 + "UNION ALL " + sql4 + sql5 + sql7;
        }
        return sql8;
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
        String columnNamePattern) throws SQLException {
        GaussResultSetImpl resultSet = null;
        PreparedStatement statement = null;

        // Same null and empty-string handling for the schema as in getProcedures.
        String user = schemaPattern;
        if (schemaPattern == null) {
            user = "%";
        } else if (schemaPattern.equals("")) {
            user = getUserName();
        }
        String procedureName = procedureNamePattern == null ? "%" : procedureNamePattern;
        // The null column pattern becomes "%" only for binding; getSqlForProcCol receives the
        // original value and picks the wider argument filter when it is null.
        String columnName = columnNamePattern == null ? "%" : columnNamePattern;

        // The SQL is built from the raw catalog and column pattern, so its placeholder count, 3 or
        // 4 with a non-empty catalog, must match the branches below.
        String sql = getSqlForProcCol(catalog, columnNamePattern);

        try {
            // A non-empty catalog adds the PACKAGE_NAME LIKE placeholder third, after owner and
            // name, which pushes the column pattern to position 4.
            if (catalog != null && !catalog.equals("")) {
                statement = this.dbConnection.prepareStatement(sql);

                statement.setString(1, user);
                statement.setString(BAND_INDEX_TWO, procedureName);
                statement.setString(BAND_INDEX_THREE, catalog);
                statement.setString(BAND_INDEX_FOUR, columnName);
            } else {
                // Null or empty catalog: owner, name and column pattern at 1-3; the empty-catalog
                // filter PACKAGE_NAME IS NULL has no placeholder.
                statement = this.dbConnection.prepareStatement(sql);

                statement.setString(1, user);
                statement.setString(BAND_INDEX_TWO, procedureName);
                statement.setString(BAND_INDEX_THREE, columnName);
            }

            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
        String attributeNamePattern) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // Only the no-argument getSchemas is implemented; this overload throws.
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean isUnique, boolean isApproximate)
        throws SQLException {
        StringBuilder sql = new StringBuilder();

        // NON_UNIQUE concatenates IS_PRIMARY and IS_UNIQUE: only "NN" yields 1, so "NY", "YN" and
        // "YY" all give 0, meaning unique. CARDINALITY is fixed at 0 and ASC_OR_DESC at NULL,
        // while PAGES comes from the index view.
        sql.append(" SELECT NULL AS TABLE_CAT,  i.OWNER AS TABLE_SCHEM,  i.TABLE_NAME, "
                + " CASE i.IS_PRIMARY || i.IS_UNIQUE WHEN 'NN' THEN 1 ELSE 0 END AS NON_UNIQUE, "
                + " NULL AS INDEX_QUALIFIER, " + " i.INDEX_NAME AS INDEX_NAME, "
                + " 1 AS TYPE, " // 0 would be tableIndexStatistic, reported with cardinality and pages
                + " c.COLUMN_POSITION AS ORDINAL_POSITION, "
                + " c.COLUMN_NAME, "
                + " NULL AS ASC_OR_DESC, "
                + "         0 AS CARDINALITY, "
                + " i.PAGES AS PAGES, " + " NULL AS FILTER_CONDITION    " + " FROM ");

        if (this.dbConnection.ioClient.getCallVersion() >= DB_PROTOCOL_VERSION) {
            // The table name is matched with equality as placeholder 1 and is bound on every call,
            // even when null.
            sql.append("DB_INDEXES i, DB_IND_COLUMNS c   WHERE i.TABLE_NAME = ? ");
        } else {
            sql.append("ALL_INDEXES i, ALL_IND_COLUMNS c   WHERE i.TABLE_NAME = ? ");

        }
        // The owner filter and its placeholder at position 2 are added only for a non-empty
        // schema; otherwise indexes of same-named tables under every owner are returned.
        if (schema != null && schema.length() > 0) {
            sql.append(" AND i.OWNER = ? ");
        }

        // With isUnique true only primary or unique indexes stay, which also drops every row with
        // NON_UNIQUE 1.
        if (isUnique) {
            sql.append(" AND (i.IS_PRIMARY = 'Y' or i.IS_UNIQUE = 'Y') ");
        }

        // Joins index columns to their index on index name, table owner, table name and index
        // owner, so same-named indexes of different owners do not mix.
        sql.append(" AND i.INDEX_NAME = c.INDEX_NAME " + " AND i.OWNER = c.TABLE_OWNER "
                + " AND i.TABLE_NAME = c.TABLE_NAME " + " AND i.OWNER = c.INDEX_OWNER");
        // Orders by uniqueness first, then index name and column position; TYPE is the constant 1
        // here, so it does not change the order.
        sql.append(" ORDER BY NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION ");

        PreparedStatement statement = null;
        GaussResultSetImpl resultSet = null;

        try {
            statement = this.dbConnection.prepareStatement(sql.toString());

            statement.setString(1, table);

            // This test repeats the one used when building the SQL; the two must stay identical or
            // the bound values will not match the placeholders.
            if ((schema != null) && (schema.length() > 0)) {
                statement.setString(BAND_INDEX_TWO, schema);
            }
            resultSet = (GaussResultSetImpl) statement.executeQuery();
            return resultSet.offlineResultSet();
        } finally {
            closeQuietly(resultSet);
            closeQuietly(statement);
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    public boolean supportsResultSetType(int type) throws SQLException {
        // we only support ResultSet.TYPE_FORWARD_ONLY
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.PART_SUPPORT)
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // yes, we support these combinations
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // The type argument is ignored here and in the other visibility and detection methods
        // below; each gives the same answer for every result-set type.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        // Changes made by others are reported as not visible to an open result set, whatever the
        // type.
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public Connection getConnection() throws SQLException {
        return this.dbConnection;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsMultipleOpenResults() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Only CLOSE_CURSORS_AT_COMMIT is accepted, the same value getResultSetHoldability
        // reports; HOLD_CURSORS_OVER_COMMIT gives false.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getDatabaseMajorVersion() throws SQLException {
        // Reports the driver constants rather than a server-side value, so it equals
        // getDriverMajorVersion; getDatabaseMinorVersion likewise equals getDriverMinorVersion.
        return DRIVER_MAJOR_VERSION;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getDatabaseMinorVersion() throws SQLException {
        return DRIVER_MINOR_VERSION;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getJDBCMajorVersion() throws SQLException {
        return JDBC_API_MAJOR_VERSION;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getJDBCMinorVersion() throws SQLException {
        return JDBC_API_MINOR_VERSION;
    }

    /**
     * sqlStateSQL is the constant inherited from the DatabaseMetaData interface.
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getSQLStateType() throws SQLException {
        // we return the SQLSTATE type of the SQL standard
        return sqlStateSQL;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean locatorsUpdateCopy() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
        String columnNamePattern) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Reports false for every class, consistent with unwrap below throwing for every class.
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }

    /**
     * Closes a statement that may be null, for use in finally blocks. A failing close is passed to
     * ExceptionUtil.handleUnThrowException instead of being thrown, so it cannot hide the method's
     * return value or its original exception.
     */
    private void closeQuietly(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException exception) {
            ExceptionUtil.handleUnThrowException("Exception occur when close statement", exception);
        }
    }

    /**
     * Same contract for result sets; callers close the result set first and the statement after
     * it.
     */
    private void closeQuietly(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException exception) {
            ExceptionUtil.handleUnThrowException("Exception occur when close result set", exception);
        }
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
                                      String columnNamePattern) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported.");
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    /**
     * Joins the 21 type builders with UNION; every select must keep the same column count and
     * order for the union to be valid, and UNION drops exact duplicate rows.
     */
    private String getSqlForTypeInfo(String dualTable) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSqlIntege(dualTable))
                .append(" union ")
                .append(getSqlBigint(dualTable))
                .append(" union ")
                .append(getSqlReal(dualTable))
                .append(" union ")
                .append(getSqlNumberic(dualTable))
                .append(" union ")
                .append(getSqlDate(dualTable))
                .append(" union ")
                .append(getSqlTimeStamp(dualTable))
                .append(" union ")
                .append(getSqlVarchar(dualTable))
                .append(" union ")
                .append(getSqlBinary(dualTable))
                .append(" union ")
                .append(getSqlVarbinary(dualTable))
                .append(" union ")
                .append(getSqlBlob(dualTable))
                .append(" union ")
                .append(getSqlClob(dualTable))
                .append(" union ")
                .append(getSqlBoolean(dualTable))
                .append(" union ")
                .append(getSqlFloat(dualTable))
                .append(" union ")
                .append(getSqlChar(dualTable))
                .append(" union ")
                .append(getSqlNChar(dualTable))
                .append(" union ")
                .append(getSqlNVarchar(dualTable))
                .append(" union ")
                .append(getSqlDECIMAL(dualTable))
                .append(" union ")
                .append(getSqlDouble(dualTable))
                .append(" union ")
                .append(getSqlTime(dualTable))
                .append(" union ")
                .append(getSqlTimeStampWithTimezone(dualTable))
                .append(" union ")
                .append(getSqlTimeStampWithLocalTimezone(dualTable));
        return sb.toString();
    }

    /**
     * Builds the parameter query over DB_ARGUMENTS at every call version. COLUMN_TYPE maps IN, IN
     * OUT and OUT to 1, 2 and 4 (procedureColumnIn, procedureColumnInOut, procedureColumnOut) and
     * anything else to 0. The DATA_TYPE DECODE maps server type names to java.sql.Types codes,
     * array names to 2003 (ARRAY) and unknown names to 1111 (OTHER).
     */
    private String getSqlForProcCol(String catalog, String columnNamePattern) {
        // ORDINAL_POSITION is SEQUENCE - 1, so an argument with SEQUENCE 1 is reported at 0.
        // CHAR_OCTET_LENGTH is 8000 for the listed character and binary types and NULL otherwise,
        // and only rows with DATA_LEVEL 0 are kept.
        StringBuilder stringBuilder = new StringBuilder();
        // This query returns a description of the parameters and result column of the specified procedures
        stringBuilder.append(
                "SELECT PACKAGE_NAME AS PROCEDURE_CAT, OWNER AS PROCEDURE_SCHEM, OBJECT_NAME AS "
                        + "PROCEDURE_NAME,  ARGUMENT_NAME AS COLUMN_NAME, DECODE(IN_OUT, 'IN', 1, 'IN OUT', 2, 'OUT', "
                        + "4, 0) AS COLUMN_TYPE,  DECODE (DATA_TYPE, 'BINARY_INTEGER', 4,"
                        + "'BINARY_DOUBLE', 8, 'BINARY_UINT32',4,'BINARY_BIGINT',  -5,'NUMBER', 2, 'IMAGE',2004, "
                        + "'CHAR', 1,'CLOB',2005,'VARCHAR',12,'BINARY',-2, 'VARBINARY',-3,  "
                        + "'BLOB',2004,'DATETIME',91,'DATE',91, 'TIMESTAMP',93,'TIMESTAMP_TZ',2014, 'TIMESTAMP_LTZ',93,  "
                        + "'BOOLEAN',16,'INTERVAL YEAR TO MONTH',1111,'INTERVAL DAY TO SECOND',1111,'BINARY_INTEGER[]',2003,  "
                        + "'BINARY_DOUBLE[]', 2003, 'BINARY_UINT32[]',2003,'BINARY_BIGINT[]',2003,'NUMBER[]',2003,  "
                        + "'CHAR[]',2003,'VARCHAR[]',2003,'DATE[]',2003,'TIMESTAMP[]',2003,'BOOLEAN[]',2003,  "
                        + "'TIMESTAMP_TZ[]',2003,'TIMESTAMP_LTZ[]',2003, 1111) AS DATA_TYPE, ")
                .append(" DATA_TYPE AS TYPE_NAME,DATA_PRECISION AS PRECISION, DATA_LENGTH AS LENGTH,DATA_SCALE AS SCALE, ")
                .append(" 10 AS RADIX,1 AS NULLABLE, NULL AS REMARKS, DEFAULT_VALUE AS COLUMN_DEF, NULL AS SQL_DATA_TYPE, ")
                .append(" NULL AS SQL_DATETIME_SUB, DECODE(DATA_TYPE,'CHAR', 8000,'VARCHAR', 8000,'RAW', 8000,'BINARY', 8000,  ")
                .append("'VARBINARY', 8000,NULL) AS CHAR_OCTET_LENGTH, ")
                .append(" (SEQUENCE - 1) AS ORDINAL_POSITION,'YES' AS IS_NULLABLE, NULL AS SPECIFIC_NAME  FROM DB_ARGUMENTS ")
                .append(" WHERE OWNER LIKE ? ESCAPE '/' ")
                .append(" AND OBJECT_NAME LIKE ? ESCAPE '/' AND DATA_LEVEL = 0 ");
        String mainSql = stringBuilder.toString();
        String orderSql = " ORDER BY PROCEDURE_SCHEM, PROCEDURE_NAME ";
        StringBuilder res = new StringBuilder();
        String argSql = null;
        // A specific column pattern filters argument names with LIKE alone.
        if (columnNamePattern != null && !columnNamePattern.equals(SQL_ALL_PATTERN)) {
            argSql =  " AND ARGUMENT_NAME LIKE ? ESCAPE '/' ";
        } else {
            // For a null or "%" pattern the filter also keeps rows with no argument name but a
            // data type; a NULL ARGUMENT_NAME never matches LIKE, so without the OR those rows
            // would be dropped.
            argSql =  " AND (ARGUMENT_NAME LIKE ? ESCAPE '/' OR (ARGUMENT_NAME IS NULL AND DATA_TYPE IS NOT NULL)) ";
        }
        // Null catalog: no package filter, so arguments both inside and outside packages are
        // returned; three placeholders.
        if (catalog == null) {
            return res.append(mainSql).append(argSql).append(orderSql).toString();
        } else if (catalog.equals("")) {
            // Empty catalog: only arguments outside packages, still with three placeholders.
            return res.append(mainSql).append(" AND PACKAGE_NAME IS NULL ").append(argSql).append(orderSql).toString();
        } else {
            // Any other catalog is a package-name pattern, adding a fourth placeholder before the
            // argument filter, which is why getProcedureColumns binds the catalog third.
            return res.append(mainSql).append(" AND PACKAGE_NAME LIKE ? ESCAPE '/' ").append(argSql).append(orderSql)
                .toString();
        }
    }
}
