package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.TimeUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class converts TZ timestamp object.
 */
public class TimeStampTZ {
    /**
     * temporary ts value
     */
    private long tmpTsValue;

    /**
     * offset value
     */
    private short offset;

    /**
     * connection object
     */
    private final GaussConnection conn;

    /**
     * Calendar object
     */
    private Calendar cal;

    /**
     * @param tmpTsValue Timestamp value
     * @param offset offset value
     * @param ioConn input connection object
     * @param calendar Calandar Instance
     */
    public TimeStampTZ(long tmpTsValue, short offset,  GaussConnection ioConn, Calendar calendar) {
        this.tmpTsValue = tmpTsValue;
        this.offset = offset;
        this.conn = ioConn;
        this.cal = calendar;
    }

    /**
     * @param offset input offset value in minutes
     * @return offset string such as +08:00
     */
    public String shorttoStr(short offset) {
        // The offset is in minutes. Example: 480 gives "+08:00", and -330 gives 5 h 30 min, so
        // "-05:30".
        int tmpOffset = offset;
        String hourNumber;
        String minNumber;
        final StringBuilder resultBuf = new StringBuilder(6);

        if (offset < 0) {
            tmpOffset = Math.abs(offset);
            resultBuf.append('-');
        } else {
            resultBuf.append('+');
        }

        final int hour = tmpOffset / 60;
        final int min = tmpOffset % 60;
        if (hour < 10) {
            hourNumber = "0" + hour;
        } else {
            hourNumber = Integer.toString(hour);
        }
        if (min < 10) {
            minNumber = "0" + min;
        } else {
            minNumber = Integer.toString(min);
        }

        resultBuf.append(hourNumber);
        resultBuf.append(':');
        resultBuf.append(minNumber);
        return resultBuf.toString();
    }

    @Override
    public String toString() {
        // Decodes the stored value with the default calendar, without applying the offset, then
        // appends the offset as text.
        final Calendar calendar = Calendar.getInstance();
        final Timestamp ts  = TimeUtil.decodeDate(tmpTsValue, calendar, false);
        final StringBuilder resultBuf = new StringBuilder();

        resultBuf.append(ts.toString());
        resultBuf.append(' ');
        resultBuf.append(shorttoStr(offset));

        return  resultBuf.toString();
    }

    /**
     * This method compute the timestamp value from TZ with normal timezone
     * @return Timestamp
     */
    public Timestamp getTimestampFromTZ() {
        Calendar calendar;
        long finalValue;

        // With a caller calendar whose raw offset differs from the JVM default's, the offset is
        // subtracted first. Minutes times 60,000,000 means tmpTsValue counts microseconds; for
        // example, 480 min removes 28,800,000,000. Otherwise the value is kept and decoded in a
        // GMT calendar for its own offset.
        if (cal != null && cal.getTimeZone().getRawOffset() != conn.getIOClient().getDefaultJVMTimeZone().getRawOffset()) {
            calendar = cal;
            finalValue =  tmpTsValue - ((long) offset * (60 * 1000 * 1000));
        } else {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + shorttoStr(offset)));
            finalValue = tmpTsValue;
        }
        return TimeUtil.decodeDate(finalValue, calendar, true);
    }
}
