/*
 * An abstract Number that stores an interval as one signed long and derives every numeric view
 * from it; the subclasses in this package define the unit and the text form. The numeric
 * conversions narrow the long as Java casts do. The date, time, timestamp, byte-array and string
 * conversions throw SQLException unless a subclass overrides them.
 */
package com.huawei.gauss.channel.context.statement;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public abstract class Interval extends Number {

    private static final long serialVersionUID = 5900509643051465331L;
    private long data;

    public BigDecimal bigDecimalValue() {
        return BigDecimal.valueOf(this.data);
    }

    public boolean booleanValue() {
        return this.data != 0;
    }

    @Override
    public byte byteValue() {
        // Narrowing keeps only the low byte, so 300 gives 44. intValue likewise wraps values
        // outside the int range.
        return Long.valueOf(this.data).byteValue();
    }

    public Date dateValue() throws SQLException {
        throw new SQLException("Conversion to Date failed");
    }

    @Override
    public double doubleValue() {
        return Long.valueOf(this.data).doubleValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof Interval)) {
            return false;
        }
        // The exact class must match, so an IntervalDS and an IntervalYM holding the same long are
        // unequal even though both pass the instanceof test.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Interval itvl = (Interval) obj;
        return (this.data == itvl.data);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal intervals hold the same long and therefore share a hash.
        return Long.valueOf(this.data).hashCode();
    }

    @Override
    public float floatValue() {
        return Long.valueOf(this.data).floatValue();
    }

    public byte[] getBytes() throws SQLException {
        throw new SQLException("Conversion to byte array failed");
    }

    public Interval() {
    }

    public Interval(long itvl) {
        this.data = itvl;
    }

    @Override
    public int intValue() {
        return Long.valueOf(this.data).intValue();
    }

    public abstract boolean isConvertibleTo(Class<?> obj);

    @Override
    public long longValue() {
        return this.data;
    }

    public abstract Object makeJdbcArray(int numElems);

    public String stringValue() throws SQLException {
        throw new SQLException("Conversion to String failed");
    }

    public Time timeValue() throws SQLException {
        throw new SQLException("Conversion to Time failed");
    }

    public Timestamp timestampValue() throws SQLException {
        throw new SQLException("Conversion to Timestamp failed");
    }

    public abstract Object toJdbc() throws SQLException;

}
