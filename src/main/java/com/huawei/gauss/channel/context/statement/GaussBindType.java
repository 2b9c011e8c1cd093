package com.huawei.gauss.channel.context.statement;

/**
 * Each value equals the gaussType of the FieldType constant with the same name; for example,
 * GS_TIMESTAMP_TZ 0x20 is 32 and GS_NUMBER 0x04 is NUMERIC's 4. If one side changes without the
 * other, the two disagree. The declarations are not in numeric order: 0x20 comes before 0x19.
 */
public class GaussBindType {

    /* == Atomic data types == */

    /** Data type num UNKNOWN */
    public static final int GS_UNKNOWN           = -1;
    /** Data type num INTEGER */
    public static final int GS_INTEGER           = 0x01;
    /** Data type num BIGINT */
    public static final int GS_BIGINT            = 0x02;
    /** Data type num REAL */
    public static final int GS_REAL              = 0x03;
    /** Data type num NUMBER */
    public static final int GS_NUMBER            = 0x04;
    /** Data type num DECIMAL */
    public static final int GS_DECIMAL           = 0x05;
    /** Data type num DATE */
    public static final int GS_DATE              = 0x06;
    /** Data type num TIMESTAMP */
    public static final int GS_TIMESTAMP         = 0x07;
    /** Data type num CHAR */
    public static final int GS_CHAR              = 0x08;
    /** Data type num VARCHAR */
    public static final int GS_VARCHAR           = 0x09;
    /** Data type num STRING */
    public static final int GS_STRING            = 0x0A;
    /** Data type num BINARY */
    public static final int GS_BINARY            = 0x0B;
    /** Data type num VARBINARY */
    public static final int GS_VARBINARY         = 0x0C;
    /** Data type num CLOB */
    public static final int GS_CLOB              = 0x0D;
    /** Data type num BLOB */
    public static final int GS_BLOB              = 0x0E;
    /** Data type num CURSOR */
    public static final int GS_CURSOR            = 0x0F;
    /** Data type num BOOLEAN */
    public static final int GS_BOOLEAN           = 0x11;
    /** Data type num TIMESTAMP_TZ_FAKE */
    public static final int GS_TIMESTAMP_TZ_FAKE   = 0x12;
    /** Data type num TIMESTAMP_LTZ */
    public static final int GS_TIMESTAMP_LTZ       = 0x13;
    /** Data type num INTERVAL_YM */
    public static final int GS_INTERVAL_YM       = 0x15;
    /** Data type num INTERVAL_DS */
    public static final int GS_INTERVAL_DS       = 0x16;

    /** Data type num RAW */
    public static final int GS_RAW               = 0x17;
    /** Data type num IMAGE */
    public static final int GS_IMAGE             = 0x18;
    /** Data type num TIMESTAMP_TZ */
    public static final int GS_TIMESTAMP_TZ         = 0x20;
    /** Data type num UINT32 */
    public static final int GS_UINT32            = 0x19;

    /** Data type num array */
    public static final int GS_ARRAY            = 0x21;
    /** Data type num number2 */
    public static final int GS_NUMBER2            = 0x22;

    /** prevent accidental construction */
    private GaussBindType() {
    }
}
