/*
 * Maps upper-case database type names, as used for array element types, to java.sql.Types codes
 * through one static table filled once at class load. A lookup matches the whole name exactly and
 * is case-sensitive, so "int" or "INT " finds nothing. Several aliases share a code: every integer
 * spelling, signed or unsigned and including SHORT and TINYINT, becomes INTEGER, and the
 * floating-point names become DOUBLE.
 */
package com.huawei.gauss.jdbc.inner;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * value type
 *
 */
public class GaussArrayType {
    /**
     * The table holds 36 names; a HashMap sized 40 rounds up to 64 buckets with a resize threshold
     * of 48, so filling it never rehashes.
     */
    private static final int DEFAULT_MAP_SIZE = 40;
    private static Map<String, Integer> gaussArrayTypeNameToJdbcType = new HashMap<String, Integer>(DEFAULT_MAP_SIZE);
    static {
        gaussArrayTypeNameToJdbcType.put("INT", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("INT SIGNED", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("INTEGER SIGNED", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("INTEGER", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("SHORT", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("TINYINT", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("SMALLINT", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("BINARY_INTEGER", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("BINARY_UINT32", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("UINT", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("INTEGER UNSIGNED", Types.INTEGER);
        gaussArrayTypeNameToJdbcType.put("BINARY_BIGINT", Types.BIGINT);
        gaussArrayTypeNameToJdbcType.put("BIGINT SIGNED", Types.BIGINT);
        gaussArrayTypeNameToJdbcType.put("BIGINT", Types.BIGINT);
        gaussArrayTypeNameToJdbcType.put("BINARY_DOUBLE", Types.DOUBLE);
        gaussArrayTypeNameToJdbcType.put("DOUBLE", Types.DOUBLE);
        gaussArrayTypeNameToJdbcType.put("REAL", Types.DOUBLE);
        gaussArrayTypeNameToJdbcType.put("FLOAT", Types.DOUBLE);
        // NUMBER, DECIMAL, NUMERIC and NUMBER2 all map to Types.NUMERIC.
        gaussArrayTypeNameToJdbcType.put("NUMBER", Types.NUMERIC);
        gaussArrayTypeNameToJdbcType.put("DECIMAL", Types.NUMERIC);
        gaussArrayTypeNameToJdbcType.put("NUMERIC", Types.NUMERIC);
        gaussArrayTypeNameToJdbcType.put("NUMBER2", Types.NUMERIC);
        gaussArrayTypeNameToJdbcType.put("CHAR", Types.CHAR);
        gaussArrayTypeNameToJdbcType.put("NCHAR", Types.NCHAR);
        gaussArrayTypeNameToJdbcType.put("VARCHAR", Types.VARCHAR);
        gaussArrayTypeNameToJdbcType.put("VARCHAR2", Types.VARCHAR);
        // The national varying types collapse to VARCHAR, while NCHAR keeps its own NCHAR code.
        gaussArrayTypeNameToJdbcType.put("NVARCHAR", Types.VARCHAR);
        gaussArrayTypeNameToJdbcType.put("NVARCHAR2", Types.VARCHAR);
        // DATETIME and DATE share Types.DATE, while the timestamp names get TIMESTAMP, or
        // TIMESTAMP_WITH_TIMEZONE for TIMESTAMP_TZ.
        gaussArrayTypeNameToJdbcType.put("DATETIME", Types.DATE);
        gaussArrayTypeNameToJdbcType.put("DATE", Types.DATE);
        gaussArrayTypeNameToJdbcType.put("TIMESTAMP", Types.TIMESTAMP);
        gaussArrayTypeNameToJdbcType.put("TIMESTAMP_LTZ", Types.TIMESTAMP);
        gaussArrayTypeNameToJdbcType.put("TIMESTAMP_TZ", Types.TIMESTAMP_WITH_TIMEZONE);
        gaussArrayTypeNameToJdbcType.put("BOOLEAN", Types.BOOLEAN);
        // Both interval kinds have no matching java.sql.Types constant, so they map to
        // Types.OTHER.
        gaussArrayTypeNameToJdbcType.put("INTERVAL YEAR TO MONTH", Types.OTHER);
        gaussArrayTypeNameToJdbcType.put("INTERVAL DAY TO SECOND", Types.OTHER);
    }

    /**
     * The private constructor keeps the class to static use only.
     */
    private GaussArrayType() {
    }

    /**
     * Returns the boxed code for an exact name, or null for an unknown name; callers must check
     * for null before unboxing to int, or a NullPointerException follows.
     */
    public static Integer getJdbcTypeByGaussArray(String arrayTypeName) {
        return gaussArrayTypeNameToJdbcType.get(arrayTypeName);
    }
}
