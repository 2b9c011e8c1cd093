package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.TimeStampLTZ;
import com.huawei.gauss.jdbc.inner.TimeStampTZ;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.DecimalUtil;
import com.huawei.gauss.util.Number2Util;
import com.huawei.gauss.util.TimeUtil;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * <desc>
 *     One batch of result rows, the column definitions and the decoding of every value.
 * </desc>
 * <p>
 * Column definition, as the server sends it (4-byte aligned, in the connection's byte order):
 * int16 width, byte precision, byte scale (signed), int16 gauss type, byte flags (bit0 nullable,
 * bit1 auto increment, bit2 array), byte 0, int32 name length, name in the connection charset
 * padded to 4 bytes. An ARRAY column carries the type of its elements, with the array flag set.
 * </p>
 * <p>
 * Values, in the connection's byte order unless said otherwise:
 * INTEGER, BOOLEAN (1 is true), UINT32 and INTERVAL_YM (months) take 4 bytes;
 * BIGINT, CURSOR and INTERVAL_DS (microseconds) take 8 bytes;
 * REAL is an 8-byte IEEE double, always little-endian;
 * NUMERIC and DECIMAL are the cells DecimalUtil reads, NUMBER2 the cells Number2Util reads;
 * DATE, TIMESTAMP, TIMESTAMP_TZ_FAKE, TIMESTAMP_LTZ, UTC, TIME and DATE_NOTIME are an int64 count of
 * microseconds since 2000-01-01 00:00:00 of the wall clock (TIME on the day 1900-01-01);
 * TIMESTAMP_TZ is that count for the wall clock of its own zone, followed by the int16 offset of
 * the zone in minutes (10 bytes);
 * CHAR, VARCHAR and STRING are text in the connection charset; BINARY, VARBINARY and RAW are the
 * bytes themselves; CLOB, BLOB, IMAGE and arrays are the LOB locator.
 * </p>
 */
public class RowsData {
    /**
     * no rows
     */
    public static final RowData[] NULL_ROWS_DATA = new RowData[0];

    private FieldDef[] fieldDefs;

    private FieldDef[] finalDefs;

    private RowData[] rows;

    /**
     * index of the current row in rows, -1 before the first one
     */
    private int currentIndex = -1;

    /**
     * rows of the earlier batches of the same result
     */
    private int rowsBefore = 0;

    private boolean hasMoreRows;

    private final boolean isBigEndianess;

    private final GaussConnection connection;

    private String sql;

    /**
     * 构造函数
     *
     * @param fieldDefs column definitions
     * @param rows rows of this batch
     * @param hasMoreRows not 0 when the server holds more rows
     * @param byteOrder byte order of the values
     * @param connection connection, for the charset and the time zones
     * @throws SQLException when the column definitions are missing
     */
    public RowsData(FieldDef[] fieldDefs, RowData[] rows, int hasMoreRows, ByteOrder byteOrder,
        GaussConnection connection) throws SQLException {
        if (fieldDefs == null) {
            throw ExceptionUtil.objectIsNullException("column definitions are null");
        }
        this.fieldDefs = fieldDefs;
        this.rows = rows == null ? NULL_ROWS_DATA : rows;
        this.hasMoreRows = hasMoreRows != 0;
        this.isBigEndianess = ByteOrder.BIG_ENDIAN.equals(byteOrder);
        this.connection = connection;
    }

    public FieldDef[] getFieldDefs() {
        return fieldDefs;
    }

    public void resetFieldDefs(FieldDef[] fieldDefs) {
        this.fieldDefs = fieldDefs;
    }

    public FieldDef[] getFinalDefs() {
        return finalDefs;
    }

    public void setFinalDefs(FieldDef[] finalDefs) {
        this.finalDefs = finalDefs;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * move to the next row of this batch
     *
     * @return false after the last row
     */
    public boolean next() {
        if (currentIndex < rows.length) {
            currentIndex++;
        }
        return currentIndex < rows.length;
    }

    public boolean hasMoreRows() {
        return hasMoreRows;
    }

    /**
     * replace the rows by the next batch of the same result
     *
     * @param totalRows rows in the batch
     * @param moreRows not 0 when the server holds more rows
     * @param rows the rows
     */
    public void setFetchedMoreRows(int totalRows, byte moreRows, RowData[] rows) {
        this.rowsBefore += this.rows.length;
        this.rows = Arrays.copyOf(rows, totalRows);
        this.hasMoreRows = moreRows != 0;
        this.currentIndex = -1;
    }

    /**
     * the server still holds rows of this result
     *
     * @return true when the result must be closed on the server
     */
    public boolean isNeedClear() {
        return hasMoreRows;
    }

    public RowData getCurrentRowData() {
        return rows[currentIndex];
    }

    /**
     * check a 1-based column index
     *
     * @param columnIndex column index
     * @throws SQLException when it is out of range
     */
    public void validIndex(int columnIndex) throws SQLException {
        if (columnIndex < 1 || columnIndex > fieldDefs.length) {
            throw ExceptionUtil.illegalJDBCArgumentException("Column index [" + columnIndex
                + "] out of range, the column count is [" + fieldDefs.length + "].");
        }
    }

    /**
     * check that the cursor is on a row
     *
     * @throws SQLException when it is not
     */
    public void validateCurrentIndex() throws SQLException {
        if (currentIndex < 0 || currentIndex >= rows.length) {
            throw ExceptionUtil.illegalJDBCArgumentException("The cursor is not on a row.");
        }
    }

    public boolean wasNull(int columnIndex) {
        return rows[currentIndex].values[columnIndex - 1].wasNull();
    }

    public FieldType getColumnType(int columnIndex) {
        return fieldDefs[columnIndex - 1].getFieldType();
    }

    public FieldDef getFiledDef(int columnIndex) {
        return fieldDefs[columnIndex - 1];
    }

    /**
     * find a column by its name, ignoring case
     *
     * @param columnLabel name
     * @return 1-based index
     * @throws SQLException when no column has the name
     */
    public int getFieldIndex(String columnLabel) throws SQLException {
        for (int i = 0; i < fieldDefs.length; i++) {
            if (fieldDefs[i].getColumnName() != null && fieldDefs[i].getColumnName().equalsIgnoreCase(columnLabel)) {
                return i + 1;
            }
        }
        throw ExceptionUtil.illegalJDBCArgumentException("Column [" + columnLabel + "] not found.");
    }

    public boolean isBigEndianess() {
        return isBigEndianess;
    }

    public boolean isBeforeFirst() {
        return rowsBefore == 0 && currentIndex < 0 && rows.length > 0;
    }

    public boolean isAfterLast() {
        return !hasMoreRows && currentIndex >= rows.length && rowsBefore + rows.length > 0;
    }

    public boolean isFirst() {
        return rowsBefore == 0 && currentIndex == 0 && rows.length > 0;
    }

    public boolean isLast() {
        return !hasMoreRows && currentIndex >= 0 && currentIndex == rows.length - 1;
    }

    public void beforeFirst() {
        currentIndex = -1;
    }

    public void afterLast() {
        currentIndex = rows.length;
    }

    /**
     * the 1-based number of the current row in the whole result
     *
     * @return row number, 0 when the cursor is not on a row
     */
    public int getRow() {
        return (currentIndex < 0 || currentIndex >= rows.length) ? 0 : rowsBefore + currentIndex + 1;
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return fieldDefs.length;
    }

    public boolean getIsNotNullable(int columnIndex) {
        return !fieldDefs[columnIndex - 1].isNullable();
    }

    public int getColumnWidth(int columnIndex) {
        return fieldDefs[columnIndex - 1].getColumnWidth();
    }

    public String getColumnName(int columnIndex) {
        return fieldDefs[columnIndex - 1].getColumnName();
    }

    public int getPrecision(int columnIndex) {
        return fieldDefs[columnIndex - 1].getPrecision();
    }

    public int getScale(int columnIndex) {
        return fieldDefs[columnIndex - 1].getScale();
    }

    /**
     * the column holds a LOB
     *
     * @param columnIndex column index
     * @return true for BLOB, CLOB and IMAGE
     */
    public boolean checkLobType(int columnIndex) {
        FieldType type = getColumnType(columnIndex);
        return type == FieldType.BLOB || type == FieldType.CLOB || type == FieldType.IMAGE;
    }

    /**
     * get a value of the current row
     *
     * @param columnIndex 1-based column index
     * @param desiredType the java type
     * @param cal calendar for dates, or null
     * @return the value, null for SQL NULL, 0 or false for the primitive wrappers
     * @throws SQLException when the cursor is not on a row or the value can't be converted
     */
    public <V> V getValue(int columnIndex, Class<V> desiredType, Calendar cal) throws SQLException {
        validateCurrentIndex();
        FieldDef fieldDef = fieldDefs[columnIndex - 1];
        return getCurrentRowData().getValue(columnIndex - 1, fieldDef.getFieldType(), desiredType, isBigEndianess,
            cal, connection, fieldDef.isArray());
    }

    /**
     * <desc>
     *     Column definition
     * </desc>
     */
    public static class FieldDef {
        private static final int FLAG_NULLABLE = 1;

        private static final int FLAG_AUTO_INCREMENT = 2;

        private static final int FLAG_ARRAY = 4;

        private FieldType fieldType = FieldType.UNKNOWN;

        private String columnName;

        private int columnWidth;

        private int precision;

        private int scale;

        private boolean isNullable = true;

        private boolean isAutoIncrement;

        private boolean isArray;

        /**
         * 构造函数
         */
        public FieldDef() {
        }

        /**
         * decode a column definition
         *
         * @param buffer the message
         * @param isFinalDef a definition of the final columns
         * @param charset charset of the name
         * @throws SQLException when the type is unknown
         */
        public FieldDef(ByteBuffer buffer, boolean isFinalDef, Charset charset) throws SQLException {
            columnWidth = buffer.getShort() & 0xFFFF;
            precision = buffer.get() & 0xFF;
            scale = buffer.get();
            fieldType = FieldType.getFieldType(buffer.getShort());
            int flags = buffer.get();
            buffer.get();
            isNullable = (flags & FLAG_NULLABLE) != 0;
            isAutoIncrement = (flags & FLAG_AUTO_INCREMENT) != 0;
            isArray = (flags & FLAG_ARRAY) != 0;
            int nameLen = buffer.getInt();
            byte[] name = new byte[BytesUtil.align4BytesLength(nameLen)];
            buffer.get(name);
            columnName = new String(name, 0, nameLen, charset);
        }

        public FieldType getFieldType() {
            return fieldType;
        }

        public void setFieldType(FieldType fieldType) {
            this.fieldType = fieldType;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public int getColumnWidth() {
            return columnWidth;
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }

        public boolean isNullable() {
            return isNullable;
        }

        public boolean isAutoIncrement() {
            return isAutoIncrement;
        }

        public boolean isArray() {
            return isArray;
        }
    }

    /**
     * <desc>
     *     One row
     * </desc>
     */
    public static class RowData {
        private final FieldValue[] values;

        public RowData(FieldValue[] values) {
            this.values = values;
        }

        /**
         * get a value of the row
         *
         * @param columnIndex 0-based column index
         * @param fieldType type of the column
         * @param desiredType the java type
         * @param isBigEndianess byte order of the value
         * @param cal calendar for dates, or null
         * @param connection the connection
         * @param isArray the column is an array
         * @return the value
         * @throws SQLException when the value can't be converted
         */
        public <T> T getValue(int columnIndex, FieldType fieldType, Class<T> desiredType, boolean isBigEndianess,
            Calendar cal, GaussConnection connection, boolean isArray) throws SQLException {
            return values[columnIndex].getValue(fieldType, desiredType, isBigEndianess, cal, connection, isArray);
        }

        public void setValue(int columnIndex, FieldValue value) {
            values[columnIndex] = value;
        }
    }

    /**
     * <desc>
     *     One value, as it came from the server
     * </desc>
     */
    public static class FieldValue {
        /**
         * length of the value, -1 for SQL NULL
         */
        private final int length;

        /**
         * the bytes, maybe followed by padding
         */
        private final byte[] data;

        public FieldValue(int length, byte[] data) {
            this.length = length;
            this.data = data;
        }

        public boolean wasNull() {
            return length == -1;
        }

        /**
         * convert the value to a java type
         *
         * @param fieldType type of the value
         * @param desiredType the java type
         * @param isBigEndianess byte order of the value
         * @param cal calendar for dates, or null
         * @param connection the connection
         * @param isArray the value is an array
         * @return the value, null for SQL NULL, 0 or false for the primitive wrappers
         * @throws SQLException when the value can't be converted
         */
        public <T> T getValue(FieldType fieldType, Class<T> desiredType, boolean isBigEndianess, Calendar cal,
            GaussConnection connection, boolean isArray) throws SQLException {
            if (wasNull()) {
                return desiredType.cast(nullValue(desiredType));
            }
            Object value = isArray ? bytes() : decode(fieldType, desiredType, isBigEndianess, cal, connection);
            return desiredType.cast(convert(value, fieldType, desiredType, cal, connection));
        }

        private static Object nullValue(Class<?> desiredType) {
            if (desiredType == Boolean.class) {
                return Boolean.FALSE;
            }
            if (Number.class.isAssignableFrom(desiredType) && desiredType != BigDecimal.class) {
                return toNumber(0L, desiredType);
            }
            return null;
        }

        private byte[] bytes() {
            return Arrays.copyOf(data, length);
        }

        private long toLong(boolean isBigEndianess) {
            return length == 4 ? BytesUtil.toInt(data, 0, isBigEndianess) : BytesUtil.toLong(data, 0, isBigEndianess);
        }

        /**
         * the natural java value of the type
         */
        private Object decode(FieldType fieldType, Class<?> desiredType, boolean isBigEndianess, Calendar cal,
            GaussConnection connection) throws SQLException {
            switch (fieldType) {
                case INTEGER:
                    return BytesUtil.toInt(data, 0, isBigEndianess);
                case UINT32:
                    return BytesUtil.toUnsignedInt(data, 0, isBigEndianess);
                case BOOLEAN:
                    return BytesUtil.toInt(data, 0, isBigEndianess) == 1;
                case BIGINT:
                case CURSOR:
                    return toLong(isBigEndianess);
                case REAL:
                    return BytesUtil.toDouble(Arrays.copyOf(data, 8));
                case NUMERIC:
                case DECIMAL:
                    return new DecimalUtil.Decimal(data, length, isBigEndianess).toBigDecimal();
                case NUMBER2:
                    return new Number2Util.Number2(data, length, isBigEndianess).toBigDecimal();
                case DATE:
                case TIMESTAMP:
                case TIMESTAMP_TZ_FAKE:
                case UTC:
                case TIME:
                case DATE_NOTIME:
                    return TimeUtil.decodeDate(toLong(isBigEndianess), cal, false);
                case TIMESTAMP_LTZ:
                    return new TimeStampLTZ(connection, toLong(isBigEndianess), cal).getTimeStampFromLTZ();
                case TIMESTAMP_TZ:
                    TimeStampTZ timeStampTZ = new TimeStampTZ(BytesUtil.toLong(data, 0, isBigEndianess),
                        BytesUtil.toShort(data, 8, isBigEndianess), connection, cal);
                    if (desiredType == TimeStampTZ.class || desiredType == String.class) {
                        return timeStampTZ;
                    }
                    return timeStampTZ.getTimestampFromTZ();
                case INTERVAL_YM:
                    return new IntervalYM(toLong(isBigEndianess));
                case INTERVAL_DS:
                    return new IntervalDS(toLong(isBigEndianess));
                case CHAR:
                case VARCHAR:
                case STRING:
                    return new String(data, 0, length, charset(connection));
                default:
                    return bytes();
            }
        }

        private static Charset charset(GaussConnection connection) {
            return connection == null ? BytesUtil.UTF8_CHERSET : connection.getIOClient().getCharset();
        }

        /**
         * convert a decoded value to the desired type
         */
        private static Object convert(Object value, FieldType fieldType, Class<?> desiredType, Calendar cal,
            GaussConnection connection) throws SQLException {
            if (desiredType.isInstance(value)) {
                return value;
            }
            try {
                if (desiredType == String.class) {
                    return toText(value, fieldType, connection);
                }
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                } else if (value instanceof String && desiredType != byte[].class) {
                    value = fromText(((String) value).trim(), desiredType);
                    if (desiredType.isInstance(value)) {
                        return value;
                    }
                }
                if (value instanceof Number) {
                    return fromNumber((Number) value, desiredType);
                }
                if (value instanceof Timestamp) {
                    return fromTimestamp((Timestamp) value, desiredType, cal);
                }
                if (value instanceof String && desiredType == byte[].class) {
                    return ((String) value).getBytes(charset(connection));
                }
            } catch (IllegalArgumentException e) {
                throw ExceptionUtil.illegalJDBCArgumentException("Can not convert value of type [" + fieldType.getName()
                    + "] to [" + desiredType.getName() + "].", e);
            }
            throw ExceptionUtil.illegalJDBCArgumentException("Can not convert value of type [" + fieldType.getName()
                + "] to [" + desiredType.getName() + "].");
        }

        private static String toText(Object value, FieldType fieldType, GaussConnection connection) {
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            if (value instanceof Timestamp) {
                Timestamp ts = (Timestamp) value;
                switch (fieldType) {
                    case DATE:
                        return new SimpleDateFormat(TimeUtil.G_DEFAULT_DATE_FORMAT).format(ts);
                    case DATE_NOTIME:
                        return new Date(ts.getTime()).toString();
                    case TIME:
                        return new Time(ts.getTime()).toString();
                    default:
                        return ts.toString();
                }
            }
            if (value instanceof byte[]) {
                return fieldType == FieldType.RAW ? BytesUtil.rawToHex((byte[]) value)
                    : new String((byte[]) value, charset(connection));
            }
            return String.valueOf(value);
        }

        private static Object fromText(String text, Class<?> desiredType) {
            if (desiredType == Boolean.class) {
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            }
            if (Number.class.isAssignableFrom(desiredType)) {
                return new BigDecimal(text);
            }
            if (desiredType == Date.class) {
                return Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
            }
            if (desiredType == Time.class) {
                return Time.valueOf(text.length() > 8 ? text.substring(text.length() - 8) : text);
            }
            if (desiredType == Timestamp.class) {
                return Timestamp.valueOf(text);
            }
            return text;
        }

        private static Object fromNumber(Number number, Class<?> desiredType) {
            if (desiredType == Boolean.class) {
                return number.doubleValue() != 0;
            }
            if (desiredType == BigDecimal.class) {
                if (number instanceof Double || number instanceof Float) {
                    return BigDecimal.valueOf(number.doubleValue());
                }
                return number instanceof BigDecimal ? number : BigDecimal.valueOf(number.longValue());
            }
            if (Number.class.isAssignableFrom(desiredType) || desiredType == Object.class) {
                return toNumber(number, desiredType);
            }
            throw new IllegalArgumentException("not a number type");
        }

        private static Object toNumber(Number number, Class<?> desiredType) {
            if (desiredType == Integer.class) {
                return number.intValue();
            } else if (desiredType == Long.class) {
                return number.longValue();
            } else if (desiredType == Short.class) {
                return number.shortValue();
            } else if (desiredType == Byte.class) {
                return number.byteValue();
            } else if (desiredType == Double.class) {
                return number.doubleValue();
            } else if (desiredType == Float.class) {
                return number.floatValue();
            }
            return number;
        }

        private static Object fromTimestamp(Timestamp ts, Class<?> desiredType, Calendar cal) {
            Calendar calendar = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
            calendar.setTimeInMillis(ts.getTime());
            if (desiredType == Date.class) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return new Date(calendar.getTimeInMillis());
            }
            if (desiredType == Time.class) {
                calendar.set(1970, Calendar.JANUARY, 1);
                return new Time(calendar.getTimeInMillis());
            }
            if (desiredType == java.util.Date.class) {
                return new java.util.Date(ts.getTime());
            }
            if (desiredType == Long.class) {
                return ts.getTime();
            }
            throw new IllegalArgumentException("not a time type");
        }
    }
}
