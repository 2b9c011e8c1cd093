/*
 * A day-to-second interval whose long counts microseconds (1,000,000 per second). It prints as
 * days, hours, minutes and seconds with a trimmed fraction, and exposes whole milliseconds and the
 * sub-second part in nanoseconds.
 */
package com.huawei.gauss.channel.context.statement;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Locale;

public class IntervalDS extends Interval {

    private static final long serialVersionUID = 0;
    private static final long ITVL_UNITS_PER_DAY = 24 * 3600 * 1000000L;
    private static final long ITVL_UNITS_PER_HOUR = 3600 * 1000000L;
    private static final long ITVL_UNITS_PER_MINUTE = 60 * 1000000L;
    private static final long ITVL_UNITS_PER_SECOND = 1000000L;
    private static final long ITVL_UNITS_PER_MILLIS = 1000L;
    private static final long ITVL_NANOS_PER_MICROSEC = 1000L;

    public IntervalDS(long itvl) {
        super(itvl);
    }

    IntervalDS() {
        super(0);
    }

    @Override
    public String stringValue() {
        return toString();
    }

    @Override
    public String toString() {
        return toString(longValue());
    }

    /**
     * Peels off days, hours, minutes and seconds by division, subtracting each part before the
     * next, then formats the leftover microseconds. For example, 90061500000 gives 1 day, 1 hour,
     * 1 minute, 1 second and 500000 left over, so the text is 1 1:1:1.5. Fields are not
     * zero-padded.
     */
    public static String toString(long itvl) {
        long _itvl = itvl;
        StringBuilder sb = new StringBuilder();
        // Negative values print a leading minus and are formatted by magnitude, so -1500000 gives
        // -0 0:0:1.5.
        if (_itvl < 0) {
            sb.append('-');
            _itvl = -_itvl;
        }
        int days = (int) (_itvl / ITVL_UNITS_PER_DAY);
        _itvl -= days * ITVL_UNITS_PER_DAY;
        sb.append(days);
        sb.append(' ');

        int hours = (int) (_itvl / ITVL_UNITS_PER_HOUR);
        _itvl -= hours * ITVL_UNITS_PER_HOUR;
        sb.append(hours);
        sb.append(':');

        int minutes = (int) (_itvl / ITVL_UNITS_PER_MINUTE);
        _itvl -= minutes * ITVL_UNITS_PER_MINUTE;
        sb.append(minutes);
        sb.append(':');

        int seconds = (int) (_itvl / ITVL_UNITS_PER_SECOND);
        _itvl -= seconds * ITVL_UNITS_PER_SECOND;
        sb.append(seconds);

        // A whole number of seconds still shows .0 rather than no fraction.
        if (_itvl == 0) {
            sb.append(".0");
        } else {
            // Padding to six digits places the microseconds after the point, so 500 gives .000500.
            // stripTrailingZeros then drops the right-hand zeros, and substring(1) removes the
            // leading 0 of 0.0005, leaving .0005.
            BigDecimal value = new BigDecimal("." + String.format("%06d", (int) _itvl, Locale.ENGLISH));
            sb.append(value.stripTrailingZeros().toPlainString().substring(1));
        }

        return sb.toString();
    }

    public int getNanos() {
        // The remainder keeps the sign of the dividend, so a negative interval yields negative
        // nanos. For example, 1500000 leaves 500000 microseconds, times 1000 = 500000000.
        return (int) ((longValue() % ITVL_UNITS_PER_SECOND) * ITVL_NANOS_PER_MICROSEC); // we
                                                                                        // could
                                                                                        // return
                                                                                        // a
                                                                                        // long
                                                                                        // but
                                                                                        // the
                                                                                        // result
                                                                                        // of
                                                                                        // Timestamp.getNanos
                                                                                        // is
                                                                                        // int
                                                                                        // anyway
    }

    public long getMillis() {
        // Integer division truncates toward zero, so 1999 microseconds gives 1.
        return longValue() / ITVL_UNITS_PER_MILLIS;
    }

    @Override
    public boolean isConvertibleTo(Class<?> type) {
        // Accepts only String and Long, matched by exact class name, so Integer returns false.
        return type.getName().compareTo("java.lang.String") == 0 || type.getName().compareTo("java.lang.Long") == 0;
    }

    @Override
    public Object makeJdbcArray(int size) {
        return new IntervalDS[size];
    }

    @Override
    public Object toJdbc() throws SQLException {
        return this;
    }

}
