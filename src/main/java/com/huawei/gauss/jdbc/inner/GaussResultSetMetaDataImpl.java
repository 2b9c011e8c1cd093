/*
 * Answers JDBC result-set metadata questions from an array of field definitions supplied at
 * construction, with one entry per column. Methods that depend on a particular column first pass
 * the 1-based index through validColumnIndex and then read fieldDefs[column - 1], so column 1 maps
 * to element 0. Other methods return fixed answers without reading the array or checking the
 * index. The array is the only state, and nothing here changes it after construction.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussResultSetMetaData;
import com.huawei.gauss.util.ZenithJDBCInterface;

import java.sql.SQLException;

public class GaussResultSetMetaDataImpl implements GaussResultSetMetaData {

    /**
     * Holds the column definitions in result order. The array length is the column count, and the
     * constructor keeps the reference it is given.
     */
    final RowsData.FieldDef[] fieldDefs;

    public GaussResultSetMetaDataImpl(RowsData.FieldDef[] fieldDefs) {
        this.fieldDefs = fieldDefs;
    }

    /**
     * Accepts indexes from 1 to fieldDefs.length inclusive. With three columns, 1 to 3 pass, while
     * 0 and 4 throw with SQLState S1002 and vendor code 635. With an empty array, every index
     * throws.
     */
    private void validColumnIndex(int column) throws SQLException {
        if (column < 1 || column > fieldDefs.length)
            throw ExceptionUtil.processJDBCException(
                    "Index " + column + " should start from 1 and less than " + fieldDefs.length + ".", "S1002",
                    635);
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getColumnCount() throws SQLException {
        // Reads the array length directly and takes no index, so no validation applies.
        return fieldDefs.length;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isCaseSensitive(int column) throws SQLException {
        // Returns the same answer for any index, including ones outside the column range, because
        // the array is never read.
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.NO_SUPPORT)
    public int isNullable(int column) throws SQLException {
        validColumnIndex(column);
        // Converts the definition's boolean into the ResultSetMetaData constants columnNullable or
        // columnNoNulls, so columnNullableUnknown is never returned.
        return fieldDefs[column - 1].isNullable() ? columnNullable : columnNoNulls;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getColumnDisplaySize(int column) throws SQLException {
        validColumnIndex(column);
        return fieldDefs[column - 1].getColumnWidth();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getColumnLabel(int column) throws SQLException {
        validColumnIndex(column);
        // The label is always the column name. getColumnName repeats the index check, so an
        // out-of-range index fails here before it is forwarded.
        return getColumnName(column);
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getColumnName(int column) throws SQLException {
        validColumnIndex(column);
        return fieldDefs[column - 1].getColumnName();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getPrecision(int column) throws SQLException {
        validColumnIndex(column);
        RowsData.FieldDef fieldDef = fieldDefs[column - 1];
        // Precision depends on the field type. Character and binary types report the column width;
        // for example, a VARCHAR with width 20 returns 20 whatever its stored precision. CLOB,
        // BLOB and IMAGE report -1, and every timestamp variant reports 0. All remaining types
        // fall through to the definition's own precision.
        switch (fieldDef.getFieldType()) {
        case CHAR:
        case VARCHAR:
        case STRING:
        case BINARY:
        case VARBINARY:
            return fieldDef.getColumnWidth();

        case CLOB:
        case BLOB:
        case IMAGE:
            return -1;

        case TIMESTAMP:
        case TIMESTAMP_TZ_FAKE:
        case TIMESTAMP_LTZ:
        case TIMESTAMP_TZ:
            return 0;

        default:
            return fieldDef.getPrecision();
        }
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getScale(int column) throws SQLException {
        validColumnIndex(column);
        return fieldDefs[column - 1].getScale();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public int getColumnType(int column) throws SQLException {
        validColumnIndex(column);
        // The field type supplies the java.sql.Types code, so this method performs no mapping of
        // its own.
        return fieldDefs[column - 1].getFieldType().getJdbcType();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getColumnTypeName(int column) throws SQLException {
        validColumnIndex(column);
        return fieldDefs[column - 1].getFieldType().getName();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isReadOnly(int column) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isWritable(int column) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getColumnClassName(int column) throws SQLException {
        validColumnIndex(column);
        // Returns the field type's getJdbcTypeName value as the class name. This is a different
        // value from getColumnTypeName, which uses getName.
        return fieldDefs[column - 1].getFieldType().getJdbcTypeName();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isSigned(int column) throws SQLException {
        // Returns true for every index without validation, whatever the column's type.
        return true;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isAutoIncrement(int column) throws SQLException {
        validColumnIndex(column);
        // Reads the auto-increment flag from the column definition after the range check.
        return fieldDefs[column - 1].isAutoIncrement();
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isSearchable(int column) throws SQLException {
        return false;
    }

    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public boolean isCurrency(int column) throws SQLException {
        return false;
    }

    /**
     * Return column schemaName do not have schemaName
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getSchemaName(int column) throws SQLException {
        // Returns an empty string rather than null, and any column number is accepted because no
        // index check runs. getTableName and getCatalogName behave the same way.
        return "";
    }

    /**
     * Return column tableName do not have tableName
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getTableName(int column) throws SQLException {
        return "";
    }

    /**
     * Return column catalogName do not have catalogName
     */
    @Override
    @ZenithJDBCInterface(description = ZenithJDBCInterface.Description.FULL_SUPPORT)
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    /**
     * Unwrapping is not supported; always throws.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("Feature is not supported, unimplement method or interface.");
    }
}
