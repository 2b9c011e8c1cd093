/*
 * Maps each server-side column type to its code on the wire, its java.sql.Types code and the Java
 * class that holds its values, and looks these up in both directions. Each enum constant carries
 * the four values. A static block then fills three maps: a hand-written one from JDBC codes to
 * constants, and two built from values() keyed by the server code. The static lookups throw an
 * SQLException built by ExceptionUtil when a code is absent, instead of returning null. The two
 * directions are not inverses: several JDBC codes share one constant, and several constants share
 * one JDBC code.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.exception.ExceptionUtil;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public enum FieldType {
    /**
     * Fallback constant: server code -1 reports Types.OTHER, and Types.OTHER looks back up to this
     * constant.
     */
    UNKNOWN("UNKNOWN", -1, Types.OTHER, Object.class),
    /** INTEGER. */
    INTEGER("INTEGER",           1, Types.INTEGER,       Integer.class),
    /** BOOLEAN. */
    BOOLEAN("BOOLEAN",           17, Types.BOOLEAN,       Boolean.class),
    /** BIGINT. */
    BIGINT("BIGINT",            2, Types.BIGINT,        Long.class),
    /** REAL. */
    REAL("REAL",              3, Types.DOUBLE,            Double.class),
    /** NUMERIC. */
    NUMERIC("NUMERIC",           4, Types.NUMERIC,  BigDecimal.class),
    /** DECIMAL. */
    DECIMAL("DECIMAL",           5, Types.NUMERIC,  BigDecimal.class),
    /** DATE. */
    DATE("DATE",              6, Types.TIMESTAMP,           Date.class),
    /** TIMESTAMP. */
    TIMESTAMP("TIMESTAMP",         7, Types.TIMESTAMP,   Timestamp.class),
    /** CHAR. */
    CHAR("CHAR",              8, Types.CHAR,              String.class),
    /** VARCHAR. */
    VARCHAR("VARCHAR",           9, Types.VARCHAR,            String.class),
    /** STRING. */
    STRING("STRING",            10, Types.VARCHAR,            String.class),
    /** BINARY. */
    BINARY("BINARY",           11, Types.BINARY,        byte[].class),
    /** VARBINARY. */
    VARBINARY("VARBINARY",        12, Types.VARBINARY,         byte[].class),
    /** CLOB. */
    CLOB("CLOB",              13, Types.CLOB,             Clob.class),
    /** BLOB. */
    BLOB("BLOB",              14, Types.BLOB,              Blob.class),
    /**
     * The three timestamp variants all use Timestamp as their value class. Only TIMESTAMP_TZ
     * reports Types.TIMESTAMP_WITH_TIMEZONE; getJdbcType(18) and getJdbcType(19) both give plain
     * Types.TIMESTAMP.
     */
    TIMESTAMP_TZ_FAKE("TIMESTAMP_TZ_FAKE",     18, Types.TIMESTAMP,   Timestamp.class),
    TIMESTAMP_LTZ("TIMESTAMP_LTZ",         19, Types.TIMESTAMP,   Timestamp.class),
    TIMESTAMP_TZ("TIMESTAMP_TZ",         32, Types.TIMESTAMP_WITH_TIMEZONE,   Timestamp.class),
    /** CURSOR, vendor-specific jdbc type code. */
    CURSOR("CURSOR",            15, -10,      ResultSet.class),
    /** INTERVAL_YM, vendor-specific jdbc type code. */
    INTERVAL_YM("INTERVAL_YM",         21, -103,      IntervalYM.class),
    /** INTERVAL_DS, vendor-specific jdbc type code. */
    INTERVAL_DS("INTERVAL_DS",         22, -104,      IntervalDS.class),
    /** RAW. */
    RAW("RAW",               23, Types.BINARY,        byte[].class),
    /** IMAGE. */
    IMAGE("IMAGE",             24, Types.BLOB,               Blob.class),
    /** UINT32 . */
    UINT32("INTEGER UNSIGNED",    25, Types.INTEGER, Long.class),
    /** UTC. */
    UTC("UTC",             106, Types.TIMESTAMP, Timestamp.class),
    /** TIME. */
    TIME("TIME",            113, Types.TIME, Time.class),
    /** DATE_NOTIME. */
    DATE_NOTIME("DATE_NOTIME",            114, Types.DATE, java.sql.Date.class),
    /**
     * Server code 33 resolves to Types.ARRAY, but no entry in the JDBC-side index points at this
     * constant, because Types.ARRAY is put there as VARCHAR.
     */
    ARRAY("ARRAY",            33, Types.ARRAY, Array.class),
    /** NUMBER2 */
    NUMBER2("NUMBER2",     34,     Types.NUMERIC,  BigDecimal.class);

    /** field type name. */
    private final String name;
    /** gauss type. */
    private final int gaussType;
    /** jdbc type. */
    private final int javaType;
    /** jdbc type class. */
    private final Class<?> jdbcClazz;
    /** jdbc type to field type. */
    private final static Map<Integer, FieldType> JDBCTYPEINDEX = new HashMap<Integer, FieldType>();
    /** gauss type to field type. */
    private final static Map<Integer, FieldType> GAUSSTYPEINDEX = new HashMap<Integer, FieldType>();
    /** gauss type to jdbc types */
    private final static Map<Integer, Integer> GAUSSTYPETOJDBCTYPE = new HashMap<Integer, Integer>();

    static {
        // The constructor runs for every constant before these static maps are initialised, so the
        // maps can only be filled here. This index holds only the JDBC codes listed, so codes such
        // as Types.TIME or Types.TIMESTAMP_WITH_TIMEZONE reach the exception in
        // getGaussTypeFromJDBCType.
        JDBCTYPEINDEX.put(java.sql.Types.OTHER, FieldType.UNKNOWN);
        // Types.NULL resolves to VARCHAR (server code 9), whereas Types.VARCHAR on the next line
        // resolves to STRING (server code 10).
        JDBCTYPEINDEX.put(java.sql.Types.NULL, FieldType.VARCHAR);
        JDBCTYPEINDEX.put(java.sql.Types.VARCHAR, FieldType.STRING);
        JDBCTYPEINDEX.put(java.sql.Types.CHAR, FieldType.CHAR);
        JDBCTYPEINDEX.put(java.sql.Types.CLOB, FieldType.CLOB);
        // LONGVARCHAR is corresponding to CLOB
        JDBCTYPEINDEX.put(java.sql.Types.LONGVARCHAR, FieldType.CLOB);
        JDBCTYPEINDEX.put(java.sql.Types.BINARY, FieldType.BINARY);
        JDBCTYPEINDEX.put(java.sql.Types.VARBINARY, FieldType.VARBINARY);
        JDBCTYPEINDEX.put(java.sql.Types.BLOB, FieldType.BLOB);
        // image is corresponding to BLOB
        JDBCTYPEINDEX.put(java.sql.Types.LONGVARBINARY, FieldType.BLOB);
        JDBCTYPEINDEX.put(java.sql.Types.BOOLEAN, FieldType.BOOLEAN);
        // SMALLINT, TINYINT, INTEGER and BIT all resolve to the INTEGER constant, so calling
        // getJdbcType() on the result gives Types.INTEGER, not the code passed in.
        JDBCTYPEINDEX.put(java.sql.Types.SMALLINT, FieldType.INTEGER);
        JDBCTYPEINDEX.put(java.sql.Types.TINYINT, FieldType.INTEGER);
        JDBCTYPEINDEX.put(java.sql.Types.INTEGER, FieldType.INTEGER);
        JDBCTYPEINDEX.put(java.sql.Types.BIGINT, FieldType.BIGINT);
        JDBCTYPEINDEX.put(java.sql.Types.DECIMAL, FieldType.DECIMAL);
        JDBCTYPEINDEX.put(java.sql.Types.NUMERIC, FieldType.NUMERIC);
        JDBCTYPEINDEX.put(java.sql.Types.DOUBLE, FieldType.REAL);
        JDBCTYPEINDEX.put(java.sql.Types.FLOAT, FieldType.REAL);
        JDBCTYPEINDEX.put(java.sql.Types.REAL, FieldType.REAL);
        JDBCTYPEINDEX.put(java.sql.Types.TIMESTAMP, FieldType.TIMESTAMP);
        JDBCTYPEINDEX.put(java.sql.Types.DATE, FieldType.DATE);
        // Both the standard REF_CURSOR code and the code -10 resolve to CURSOR, and CURSOR itself
        // reports -10.
        JDBCTYPEINDEX.put(java.sql.Types.REF_CURSOR, FieldType.CURSOR);
        // vendor-specific cursor type code
        JDBCTYPEINDEX.put(-10, FieldType.CURSOR);
        JDBCTYPEINDEX.put(java.sql.Types.BIT, FieldType.INTEGER);
        JDBCTYPEINDEX.put(java.sql.Types.ARRAY, FieldType.VARCHAR);

        // Every constant here has a distinct server code, so each one is reachable by
        // getFieldType. A constant added later with a repeated code would overwrite the earlier
        // entry, since values() runs in declaration order.
        for (FieldType type : FieldType.values()) {
            FieldType.GAUSSTYPEINDEX.put(type.getGaussType(), type);
        }

        // Built from the same constants, so for any code k, getJdbcType(k) equals
        // getFieldType(k).getJdbcType(). For example, 5 (DECIMAL) gives Types.NUMERIC.
        for (FieldType type : FieldType.values()) {
            FieldType.GAUSSTYPETOJDBCTYPE.put(type.getGaussType(), type.getJdbcType());
        }
    }

    /**
     * constructor.
     *
     * @param nameIn field type name
     * @param gaussTypeIn gauss type
     * @param javaTypeIn jdbc type
     * @param classIn jdbc type class
     */
    FieldType(String nameIn, int gaussTypeIn, int javaTypeIn, Class<?> classIn) {
        name = nameIn;
        gaussType = gaussTypeIn;
        javaType = javaTypeIn;
        jdbcClazz = classIn;
    }


    /**
     * Looks up a server code in the precomputed map and returns its JDBC code. For example, 114
     * gives Types.DATE and 6 gives Types.TIMESTAMP. Codes with no constant, such as 16 or 20,
     * throw.
     */
    static public int getJdbcType(int gaussType)throws SQLException{
        Integer type = GAUSSTYPETOJDBCTYPE.get(gaussType);
        if (null == type) {
            throw ExceptionUtil.illegalJDBCArgumentException("Illegal gaussType,value is ["+ gaussType +"].");
        }
        return type.intValue();
    }

    /**
     * Picks the constant for a value bound with the given JDBC code. For example, Types.DECIMAL
     * gives DECIMAL and Types.FLOAT gives REAL. Codes missing from the hand-built index throw.
     */
    static public FieldType getGaussTypeFromJDBCType(int jdbcType) throws SQLException {
        FieldType type = JDBCTYPEINDEX.get(jdbcType);
        if (null == type) {
            throw ExceptionUtil.illegalJDBCArgumentException("Illegal jdbcType,value is ["+ jdbcType +"].");
        }
        return type;
    }

    static public FieldType getFieldType(int gaussType) throws SQLException {
        FieldType type = GAUSSTYPEINDEX.get(gaussType);
        if (null == type) {
            throw ExceptionUtil.illegalJDBCArgumentException("Illegal gaussType,value is ["+ gaussType +"].");
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public int getGaussType() {
        return gaussType;
    }

    public int getJdbcType() {
        return javaType;
    }

    /**
     * Returns Class.getName() of the value class: for example java.lang.Integer for INTEGER,
     * java.util.Date for DATE, and [B for the byte[] types.
     */
    public String getJdbcTypeName() {
        return jdbcClazz.getName();
    }
}
