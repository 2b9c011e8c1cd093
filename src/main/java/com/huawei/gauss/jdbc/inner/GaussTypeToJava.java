/*
 * Holds a fixed, static lookup from database type names to java.sql.Types codes, filled once when
 * the class loads; getJavaType is the only read path and the class cannot be instantiated.
 */
package com.huawei.gauss.jdbc.inner;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * GaussType type about java type.
 */
public class GaussTypeToJava {
    /**
     * default map size
     */
    private static final int DEFAULT_MAP_SIZE = 40;

    /**
     * map from gaussTypeName to jdbc type
     */
    private static Map<String, Integer> gaussToJdbcType = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);

    // insert type mapping
    static {
        // Keys are matched exactly as written, case included, so "INT" is found but "int" is not;
        // all signed, unsigned and narrow integer names collapse to INTEGER, so width and sign are
        // not carried in the result.
        gaussToJdbcType.put("INT", Types.INTEGER);
        gaussToJdbcType.put("INT SIGNED", Types.INTEGER);
        gaussToJdbcType.put("INTEGER", Types.INTEGER);
        gaussToJdbcType.put("INTEGER SIGNED", Types.INTEGER);
        gaussToJdbcType.put("SHORT", Types.INTEGER);
        gaussToJdbcType.put("TINYINT", Types.INTEGER);
        gaussToJdbcType.put("SMALLINT", Types.INTEGER);
        gaussToJdbcType.put("BINARY_INTEGER", Types.INTEGER);
        gaussToJdbcType.put("BINARY_UINT32", Types.INTEGER);
        gaussToJdbcType.put("UINT", Types.INTEGER);
        gaussToJdbcType.put("INTEGER UNSIGNED", Types.INTEGER);

        gaussToJdbcType.put("BINARY_BIGINT", Types.BIGINT);
        gaussToJdbcType.put("BIGINT SIGNED", Types.BIGINT);
        gaussToJdbcType.put("BIGINT", Types.BIGINT);

        gaussToJdbcType.put("BINARY_DOUBLE", Types.DOUBLE);

        gaussToJdbcType.put("DOUBLE", Types.DOUBLE);
        gaussToJdbcType.put("REAL", Types.DOUBLE);
        gaussToJdbcType.put("FLOAT", Types.DOUBLE);

        // NUMBER, NUMBER2, DECIMAL and NUMERIC all report NUMERIC, with no precision or scale
        // attached.
        gaussToJdbcType.put("NUMBER", Types.NUMERIC);
        gaussToJdbcType.put("DECIMAL", Types.NUMERIC);
        gaussToJdbcType.put("NUMERIC", Types.NUMERIC);
        gaussToJdbcType.put("NUMBER2", Types.NUMERIC);


        // NCHAR keeps its own national code, yet NVARCHAR and NVARCHAR2 further down map to plain
        // VARCHAR; the long text names TEXT, LONGTEXT and LONG report CLOB.
        gaussToJdbcType.put("CHAR", Types.CHAR);
        gaussToJdbcType.put("NCHAR", Types.NCHAR);
        gaussToJdbcType.put("CLOB", Types.CLOB);
        gaussToJdbcType.put("TEXT", Types.CLOB);
        gaussToJdbcType.put("LONGTEXT", Types.CLOB);
        gaussToJdbcType.put("LONG", Types.CLOB);

        gaussToJdbcType.put("VARCHAR", Types.VARCHAR);
        gaussToJdbcType.put("VARCHAR2", Types.VARCHAR);
        gaussToJdbcType.put("NVARCHAR", Types.VARCHAR);
        gaussToJdbcType.put("NVARCHAR2", Types.VARCHAR);

        // RAW is reported as VARBINARY and IMAGE as BLOB, alongside their usual counterparts.
        gaussToJdbcType.put("BINARY", Types.BINARY);
        gaussToJdbcType.put("VARBINARY", Types.VARBINARY);
        gaussToJdbcType.put("IMAGE", Types.BLOB);
        gaussToJdbcType.put("BLOB", Types.BLOB);
        gaussToJdbcType.put("RAW", Types.VARBINARY);

        // DATETIME and DATE both report DATE; only TIMESTAMP_TZ reports TIMESTAMP_WITH_TIMEZONE,
        // while TIMESTAMP_LTZ falls back to plain TIMESTAMP.
        gaussToJdbcType.put("DATETIME", Types.DATE);
        gaussToJdbcType.put("DATE", Types.DATE);
        gaussToJdbcType.put("TIMESTAMP", Types.TIMESTAMP);
        gaussToJdbcType.put("TIMESTAMP_TZ", Types.TIMESTAMP_WITH_TIMEZONE);
        gaussToJdbcType.put("TIMESTAMP_LTZ", Types.TIMESTAMP);
        gaussToJdbcType.put("BOOLEAN", Types.BOOLEAN);

        // Interval types have no JDBC code of their own here and report OTHER.
        gaussToJdbcType.put("INTERVAL YEAR TO MONTH", Types.OTHER);
        gaussToJdbcType.put("INTERVAL DAY TO SECOND", Types.OTHER);

        // Array names carry a "[]" suffix and every one reports ARRAY, so the element type is not
        // part of the result.
        gaussToJdbcType.put("BINARY_INTEGER[]", Types.ARRAY);
        gaussToJdbcType.put("BINARY_DOUBLE[]", Types.ARRAY);
        gaussToJdbcType.put("BINARY_UINT32[]", Types.ARRAY);
        gaussToJdbcType.put("BINARY_BIGINT[]", Types.ARRAY);
        gaussToJdbcType.put("NUMBER[]", Types.ARRAY);
        gaussToJdbcType.put("NUMBER2[]", Types.ARRAY);
        gaussToJdbcType.put("CHAR[]", Types.ARRAY);
        gaussToJdbcType.put("VARCHAR[]", Types.ARRAY);
        gaussToJdbcType.put("DATE[]", Types.ARRAY);
        gaussToJdbcType.put("TIMESTAMP[]", Types.ARRAY);
        gaussToJdbcType.put("BOOLEAN[]", Types.ARRAY);
        gaussToJdbcType.put("TIMESTAMP_TZ[]", Types.ARRAY);
        gaussToJdbcType.put("TIMESTAMP_LTZ[]", Types.ARRAY);
    }

    /**
     * not instantiable
     */
    private GaussTypeToJava() {

    }

    /**
     * get jdbcType
     * @param gaussType gaussType
     * @return jdbcType
     */
    public static Integer getJavaType(String gaussType) {
        // Returns null for any name not listed above, so a caller unboxing to int has to check
        // first; for example "UINT" gives Types.INTEGER and "TIMESTAMP_LTZ[]" gives Types.ARRAY.
        return gaussToJdbcType.get(gaussType);
    }

}
