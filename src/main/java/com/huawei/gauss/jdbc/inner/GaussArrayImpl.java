package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.exception.ExceptionUtil;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gauss array implementation.
 *
 */
public class GaussArrayImpl implements Array {
    private String arrayValue = null;
    /**
     * Starts empty. setListValues stores the caller's list itself, and getListValues returns the
     * live list.
     */
    private List<Object> listValues = new ArrayList<Object>();
    private int jdbcType;
    private RowsData.FieldDef fieldDef;
    public RowsData.FieldDef getFieldDef() {
        return fieldDef;
    }
    public void setFieldDef(RowsData.FieldDef fieldDef) {
        this.fieldDef = fieldDef;
    }
    /**
     * set jdbc type.
     *
     * @param jdbcType jdbc type.
     */
    public void setJdbcType(int jdbcType) {
        this.jdbcType = jdbcType;
    }
    public GaussArrayImpl() {
    }
    /**
     * construct array.
     *
     * @param value array value
     * @param jdbcType jdbc type
     */
    public GaussArrayImpl(String value, int jdbcType) {
        this.arrayValue = value;
        this.jdbcType = jdbcType;
    }
    /**
     * get list values
     *
     * @return list values
     */
    public List<Object> getListValues() {
        return listValues;
    }
    /**
     * set list values.
     *
     * @param listValues list values
     */
    public void setListValues(List<Object> listValues) {
        this.listValues = listValues;
    }
    /**
     * set array value.
     *
     * @param value array value
     */
    public void setArrayValue(String value) {
        this.arrayValue = value;
    }
    /**
     * java.sql.Array#getBaseTypeName()
     * <p>
     * Retrieves the SQL type name of the elements in the array designated by this Array object.
     * </p>
     *
     * @return A String that is the type name for the elements of the array designated by this
     * Array object.
     * @throws SQLException Error occurred.
     */
    @Override
    public String getBaseTypeName() throws SQLException {
        FieldType fieldType = FieldType.getGaussTypeFromJDBCType(jdbcType);
        return fieldType.getName();
    }
    /**
     * java.sql.Array#getBaseType()
     * <p>
     * Retrieves the JDBC type of the elements in the array designated by this Array object.
     * </p>
     *
     * @return base type of elements in this array
     * @throws SQLException An error occurred.
     */
    @Override
    public int getBaseType() throws SQLException {
        // 0 when built with the no-argument constructor and setJdbcType was never called.
        return jdbcType;
    }
    /**
     * java.sql.Array#getArray()
     * <p>
     * Retrieves the array designated by this Array object
     * as an array in the Java programming language
     * </p>
     *
     * @return Integer array for integer and boolean; String array for varchar, string and char.
     * @throws SQLException An error occurs.
     */
    @Override
    public Object getArray() throws SQLException {
        // The array type follows jdbcType. The stored elements must be Integer or String objects
        // to match, otherwise toArray throws ArrayStoreException; unsupported types throw
        // IllegalArgumentException rather than SQLException.
        FieldType fieldType = FieldType.getGaussTypeFromJDBCType(jdbcType);
        switch (fieldType) {
            case INTEGER:
            // Boolean arrays come back as Integer[], so boolean elements are expected to be held
            // as Integer.
            case BOOLEAN:
                return this.listValues.toArray(new Integer[0]);
            case VARCHAR:
            case STRING:
            case CHAR:
                return this.listValues.toArray(new String[0]);
            default:
                throw new IllegalArgumentException(
                        "Currently only support integer and string data type.");
        }
    }
    /**
     * java.sql.Array#getArray(Map<String, Class<?>> map), not supported.
     *
     * @param map type map
     * @return never returns
     * @throws SQLException not supported.
     */
    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getArray(Map<String, Class<?>> map).");
    }
    /**
     * java.sql.Array#getArray(long index, int count), not supported.
     *
     * @return never returns
     * @throws SQLException not supported.
     */
    @Override
    public Object getArray(long index, int count) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getArray(long index, int count).");
    }
    /**
     * @see java.sql.Array#getArray(long index, int count, Map<String,Class<?>> map)
     * @throws SQLException not supported.
     */
    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map)
            throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getArray(long index, int count, Map<String, Class<?>> map).");
    }
    /**
     * @see java.sql.Array#getResultSet()
     * @throws SQLException not supported.
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getResultSet().");
    }
    /**
     * @see java.sql.Array#getResultSet(Map<String,Class<?>> map)
     * @throws SQLException not supported.
     */
    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map)
            throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getResultSet(Map<String, Class<?>> map).");
    }
    /**
     * @see java.sql.Array#getResultSet(long index, int count)
     * @throws SQLException not supported.
     */
    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getResultSet(long index, int count).");
    }
    /**
     * @see java.sql.Array#getResultSet(long index, int count, Map<String,Class<?>> map)
     * @throws SQLException not supported.
     */
    @Override
    public ResultSet getResultSet(long index, int count,
                                  Map<String, Class<?>> map) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("not support feature getResultSet(long index, int count, Map<String, Class<?>> map).");
    }
    /**
     * @see java.sql.Array#free()
     * @throws SQLException not supported.
     */
    @Override
    public void free() throws SQLException {
        // free() always throws here, so callers that free every Array must catch it.
        throw ExceptionUtil.notSupportedFeature("not support feature free().");
    }
    /**
     * process array value.
     *
     * @param arrayValueSBuilder arrayValueSBuilder
     * @param value              value
     */
    public static void processElement(StringBuilder arrayValueSBuilder,
                                      String value) {
        // Appends one double-quoted element and escapes backslash and double quote with a
        // backslash, e.g. a"b\c becomes "a\"b\\c". Separators between elements are left to the
        // caller, and a null value throws NullPointerException.
        arrayValueSBuilder.append('"');
        for (int j = 0, len = value.length(); j < len; ++j) {
            char ch = value.charAt(j);
            if (ch == '\\' || ch == '"') {
                arrayValueSBuilder.append('\\');
            }
            arrayValueSBuilder.append(ch);
        }
        arrayValueSBuilder.append('"');
    }
    public String getArrayValue() {
        return arrayValue;
    }
}
