/*
 * Part of the replacement database server used by the tests and the README (see StubServer): how
 * H2's columns and values become the driver's column definitions and row values, and how bound
 * parameters come back. The layouts are the ones RowsData (column definitions, values) and
 * ParamsDataProcessor (parameters) read and write.
 */
package stubserver;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

/**
 * Type codes, column definitions, row values and parameter values.
 */
final class Values {
    static final int INTEGER = 1;
    static final int BIGINT = 2;
    static final int REAL = 3;
    static final int NUMERIC = 4;
    static final int DECIMAL = 5;
    static final int DATE = 6;
    static final int TIMESTAMP = 7;
    static final int CHAR = 8;
    static final int VARCHAR = 9;
    static final int STRING = 10;
    static final int BINARY = 11;
    static final int VARBINARY = 12;
    static final int CLOB = 13;
    static final int BLOB = 14;
    static final int CURSOR = 15;
    static final int BOOLEAN = 17;
    static final int TIMESTAMP_TZ_FAKE = 18;
    static final int TIMESTAMP_LTZ = 19;
    static final int RAW = 23;
    static final int IMAGE = 24;
    static final int TIMESTAMP_TZ = 32;
    static final int ARRAY = 33;
    static final int TIME = 113;

    /** the day the driver counts microseconds from */
    static final LocalDateTime EPOCH = LocalDateTime.of(2000, 1, 1, 0, 0);

    /** the day a TIME value stands on */
    private static final LocalDate TIME_DAY = LocalDate.of(1900, 1, 1);

    private Values() {
    }

    /** The driver's type of an H2 column, given as java.sql.Types. */
    static int typeOf(int jdbcType) {
        switch (jdbcType) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return INTEGER;
            case Types.BIGINT:
                return BIGINT;
            case Types.BOOLEAN:
            case Types.BIT:
                return BOOLEAN;
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return REAL;
            case Types.NUMERIC:
                return NUMERIC;
            case Types.DECIMAL:
                return DECIMAL;
            case Types.CHAR:
                return CHAR;
            case Types.BINARY:
                return BINARY;
            case Types.VARBINARY:
                return VARBINARY;
            case Types.DATE:
                return DATE;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return TIME;
            case Types.TIMESTAMP:
                return TIMESTAMP;
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return TIMESTAMP_TZ;
            case Types.CLOB:
                return CLOB;
            case Types.BLOB:
                return BLOB;
            case Types.ARRAY:
                return ARRAY;
            default:
                return VARCHAR;
        }
    }

    /** One column definition: width, precision, scale, type, flags, name. */
    static void putFieldDef(Wire.Out out, int type, int width, int precision, int scale, boolean nullable,
        boolean autoIncrement, boolean array, String name) {
        out.putShort(Math.min(Math.max(width, 0), 0xFFFF));
        out.put(Math.min(Math.max(precision, 0), 0xFF));
        out.put(scale);
        out.putShort(type);
        out.put((nullable ? 1 : 0) | (autoIncrement ? 2 : 0) | (array ? 4 : 0));
        out.put(0);
        out.string4(name);
    }

    /**
     * The definitions of the columns of an H2 result; an array column carries the type of its
     * elements and the array flag.
     */
    static int[] putFieldDefs(Wire.Out out, ResultSetMetaData md) throws SQLException {
        int[] types = new int[md.getColumnCount()];
        for (int i = 1; i <= types.length; i++) {
            types[i - 1] = typeOf(md.getColumnType(i));
            int width = md.getColumnDisplaySize(i);
            int precision = md.getPrecision(i);
            if (types[i - 1] == CHAR || types[i - 1] == VARCHAR || types[i - 1] == BINARY
                || types[i - 1] == VARBINARY) {
                width = precision;
            }
            boolean array = types[i - 1] == ARRAY;
            int type = array ? Lobs.elementType(md.getColumnTypeName(i)) : types[i - 1];
            putFieldDef(out, type, width, precision, md.getScale(i),
                md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.isAutoIncrement(i), array,
                md.getColumnLabel(i));
        }
        return types;
    }

    /** Microseconds of a wall-clock time since 2000-01-01 00:00:00. */
    static long micros(LocalDateTime time) {
        return ChronoUnit.MICROS.between(EPOCH, time);
    }

    static LocalDateTime fromMicros(long micros) {
        return EPOCH.plus(micros, ChronoUnit.MICROS);
    }

    /**
     * One row: row size, column count, a reserved byte, the bitmap of value sizes (2 bits a column,
     * 0 null, 1 four bytes, 2 eight bytes, 3 variable), then the values.
     *
     * @param lobs turns the data of a LOB or array value into the locator sent in its place
     */
    static void putRow(Wire.Out out, ResultSet rs, int[] types, LobStore lobs) throws SQLException {
        int start = out.position();
        int n = types.length;
        int bitmapLen = n <= 12 ? 3 : 3 + ((n - 12 + 15) / 16) * 4;
        out.putShort(0).putShort(n).put(0);
        int bitmapAt = out.position();
        out.put(new byte[bitmapLen]);
        byte[] bitmap = new byte[bitmapLen];
        for (int i = 0; i < n; i++) {
            int size = putValue(out, rs, i + 1, types[i], lobs);
            bitmap[i >> 2] |= (byte) (size << ((i & 3) * 2));
        }
        for (int i = 0; i < bitmapLen; i++) {
            out.putByteAt(bitmapAt + i, bitmap[i]);
        }
        out.putShortAt(start, Math.min(out.position() - start, 0xFFFF));
    }

    /** A row of one BIGINT column, as generated keys are sent. */
    static void putLongRow(Wire.Out out, long value) {
        out.putShort(16).putShort(1).put(0).put(2).put(0).put(0).putLong(value);
    }

    /** Writes a value and answers its size class for the bitmap. */
    private static int putValue(Wire.Out out, ResultSet rs, int col, int type, LobStore lobs) throws SQLException {
        switch (type) {
            case INTEGER: {
                int v = rs.getInt(col);
                if (rs.wasNull()) {
                    return 0;
                }
                out.putInt(v);
                return 1;
            }
            case BOOLEAN: {
                boolean v = rs.getBoolean(col);
                if (rs.wasNull()) {
                    return 0;
                }
                out.putInt(v ? 1 : 0);
                return 1;
            }
            case BIGINT: {
                long v = rs.getLong(col);
                if (rs.wasNull()) {
                    return 0;
                }
                out.putLong(v);
                return 2;
            }
            case REAL: {
                double v = rs.getDouble(col);
                if (rs.wasNull()) {
                    return 0;
                }
                out.putDouble(v);
                return 2;
            }
            case NUMERIC:
            case DECIMAL: {
                BigDecimal v = rs.getBigDecimal(col);
                return v == null ? 0 : putVar(out, decimal(v, out.order()));
            }
            case DATE: {
                LocalDate v = rs.getObject(col, LocalDate.class);
                if (v == null) {
                    return 0;
                }
                out.putLong(micros(v.atStartOfDay()));
                return 2;
            }
            case TIME: {
                LocalTime v = rs.getObject(col, LocalTime.class);
                if (v == null) {
                    return 0;
                }
                out.putLong(micros(TIME_DAY.atTime(v)));
                return 2;
            }
            case TIMESTAMP: {
                LocalDateTime v = rs.getObject(col, LocalDateTime.class);
                if (v == null) {
                    return 0;
                }
                out.putLong(micros(v));
                return 2;
            }
            case TIMESTAMP_TZ: {
                OffsetDateTime v = rs.getObject(col, OffsetDateTime.class);
                if (v == null) {
                    return 0;
                }
                ByteBuffer b = ByteBuffer.allocate(10).order(out.order());
                b.putLong(micros(v.toLocalDateTime())).putShort((short) (v.getOffset().getTotalSeconds() / 60));
                return putVar(out, b.array());
            }
            case BINARY:
            case VARBINARY: {
                byte[] v = rs.getBytes(col);
                return v == null ? 0 : putVar(out, v);
            }
            case CLOB: {
                String v = rs.getString(col);
                return v == null ? 0 : putVar(out, lobs.locator(v.getBytes(StandardCharsets.UTF_8)));
            }
            case BLOB: {
                byte[] v = rs.getBytes(col);
                return v == null ? 0 : putVar(out, lobs.locator(v));
            }
            case ARRAY: {
                java.sql.Array v = rs.getArray(col);
                return v == null ? 0 : putVar(out, lobs.locator(Lobs.arrayData(v, out.order())));
            }
            default: {
                String v = rs.getString(col);
                return v == null ? 0 : putVar(out, v.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A variable-length value: u16 length, the bytes, padding so that the whole is 4-aligned. */
    static int putVar(Wire.Out out, byte[] data) {
        out.putShort(data.length).put(data);
        out.pad4();
        return 3;
    }

    /**
     * A decimal as DecimalUtil reads it: byte 0 the cell count shifted left by one with the sign in
     * bit 0, byte 1 the exponent in cells, then 4-digit cells; value = (c0 + c1/10^4 + ...) *
     * 10^(4 * exponent).
     */
    static byte[] decimal(BigDecimal value, ByteOrder order) {
        if (value.signum() == 0) {
            return new byte[] {0, 0};
        }
        String plain = value.abs().stripTrailingZeros().toPlainString();
        int dot = plain.indexOf('.');
        String intPart = dot < 0 ? plain : plain.substring(0, dot);
        String fracPart = dot < 0 ? "" : plain.substring(dot + 1);
        intPart = "000".substring(0, (4 - intPart.length() % 4) % 4) + intPart;
        fracPart = fracPart + "000".substring(0, (4 - fracPart.length() % 4) % 4);
        String digits = intPart + fracPart;
        int intCells = intPart.length() / 4;
        int first = 0;
        while (first < digits.length() / 4 && digits.startsWith("0000", first * 4)) {
            first++;
        }
        int last = digits.length() / 4;
        while (last > first && digits.startsWith("0000", (last - 1) * 4)) {
            last--;
        }
        int cells = Math.min(last - first, 13);
        ByteBuffer b = ByteBuffer.allocate(2 + cells * 2).order(order);
        b.put((byte) ((cells << 1) | (value.signum() < 0 ? 1 : 0)));
        b.put((byte) (intCells - 1 - first));
        for (int i = first; i < first + cells; i++) {
            b.putShort(Short.parseShort(digits.substring(i * 4, i * 4 + 4)));
        }
        return b.array();
    }

    /**
     * The parameter rows of an execute request: the type list once, then per row its size, the
     * flags (bit 0 null, 0x40 in, 0x80 out) and the values of the non-null parameters.
     *
     * @param lobs finds an uploaded LOB by the 16 bytes bound for it
     */
    static Object[][] readParams(ByteBuffer in, int paramCount, int batchCount, LobResolver lobs) {
        int n4 = Wire.align4(paramCount);
        byte[] types = new byte[n4];
        in.get(types);
        Object[][] rows = new Object[batchCount][paramCount];
        for (int r = 0; r < batchCount; r++) {
            in.getInt();
            byte[] flags = new byte[n4];
            in.get(flags);
            for (int p = 0; p < paramCount; p++) {
                if ((flags[p] & 1) == 0) {
                    rows[r][p] = readParam(in, types[p] & 0xFF, lobs);
                }
            }
        }
        return rows;
    }

    private static Object readParam(ByteBuffer in, int type, LobResolver lobs) {
        switch (type) {
            case INTEGER:
                return in.getInt();
            case BIGINT:
                return in.getLong();
            case REAL: {
                byte[] b = new byte[8];
                in.get(b);
                return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getDouble();
            }
            case NUMERIC:
            case DECIMAL:
                return new BigDecimal(Wire.string4(in));
            case DATE:
            case TIMESTAMP:
            case TIMESTAMP_TZ_FAKE:
            case TIMESTAMP_LTZ:
                return fromMicros(in.getLong());
            case BINARY:
            case VARBINARY:
            case RAW:
                return Wire.bytes4(in);
            case CLOB:
            case BLOB:
            case IMAGE: {
                byte[] locator = new byte[16];
                in.get(locator);
                return lobs.resolve(type, locator);
            }
            default:
                return Wire.string4(in);
        }
    }

    /** Turns the data of a LOB value into the locator sent in its place. */
    interface LobStore {
        byte[] locator(byte[] data);
    }

    /** Turns the 16 bytes bound for a LOB into the value to bind. */
    interface LobResolver {
        Object resolve(int type, byte[] locator);
    }
}
