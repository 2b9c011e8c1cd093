/*
 * A year-to-month interval whose long counts months and prints as years-months, for example 14 as
 * 1-2.
 */
package com.huawei.gauss.channel.context.statement;

import java.sql.SQLException;

public class IntervalYM extends Interval {

    private static final int ITVL_MONTHS_PER_YEAR = 12;
    private static final long serialVersionUID = 0;

    public IntervalYM(long itvl) {
        super(itvl);
    }

    IntervalYM() {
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
     * Division and remainder truncate toward zero, so -14 gives year -1 and month -2, while
     * toString prints -1-2 from the magnitude.
     */
    public int getYear() {
        return (int) (this.longValue() / ITVL_MONTHS_PER_YEAR);
    }

    public int getMonth() {
        return (int) (this.longValue() % ITVL_MONTHS_PER_YEAR);
    }

    public static String toString(long itvl) {
        long _itvl = itvl;
        StringBuilder sb = new StringBuilder();
        if (_itvl < 0) {
            sb.append('-');
            _itvl = -_itvl;
        }
        // There is no padding, so 5 months prints as 0-5.
        sb.append(_itvl / ITVL_MONTHS_PER_YEAR);
        sb.append('-');
        sb.append(_itvl % ITVL_MONTHS_PER_YEAR);
        return sb.toString();
    }

    @Override
    public boolean isConvertibleTo(Class<?> type) {
        // Accepts String, Long and Integer by exact class name; IntervalDS does not list Integer.
        return type.getName().compareTo("java.lang.String") == 0 ||
                type.getName().compareTo("java.lang.Long") == 0 ||
                type.getName().compareTo("java.lang.Integer") == 0;
    }

    @Override
    public Object makeJdbcArray(int size) {
        return new IntervalYM[size];
    }

    @Override
    public Object toJdbc() throws SQLException {
        return this;
    }

}
