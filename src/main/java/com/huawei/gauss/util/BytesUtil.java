/*
 * Converts between Java values and the byte arrays of a wire format. Fixed-width numbers and
 * booleans go through FormatTransfer, which picks its BE or LE routine from an isReverseOrder
 * flag, while double and float always use the LE form. Other helpers read strings up to the first
 * zero byte, turn a day count into year, zero-based month and day, pad arrays to four-byte
 * boundaries and print bytes as hex. All methods are static and the fields are constants, so calls
 * can happen in any order.
 */
package com.huawei.gauss.util;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 处理字节转换
 */
public abstract class BytesUtil
{
    /**
     * 定义空字节数组
     */
    public static final byte[] EMPTY = new byte[0];

    /**
     * 定义 byte[] 的 NULL 长度为 -1
     */
    public static final int NULL_LENGTH = -1;
    
    public static final Charset UTF8_CHERSET = Charset.forName("UTF-8");
    
    public static final Charset GBK_CHERSET = Charset.forName("GBK");
    
    /**
     * Maps a 4-bit value to its uppercase hex digit for the two hex methods at the end.
     */
    final static char[] HEX_ARRAY = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Row 0 is a common year and row 1 a leap year, selected by the 0 or 1 that isLeapYear
     * returns.
     */
    static final int[][] DAYS_OF_MONTH = new int[][] {{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
            {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}}; 

    /** 每行字符数 */
    static final int LINE_CHAR_COUNT = 16;
    
    static final int SHORT_BYTES = 2;

    static final int INT_BYTES = 4;
    
    static final int LONG_BYTES = 8;

    /**
     * 24 × 3600 × 1000 milliseconds.
     */
    static final double MILLISECS_IN_ONE_DAY = 86400000.0; 

    /** 1年的天数 */
    static final int DAYS_1 = 365;

    /** 4年的天数 */
    static final int DAYS_4 = 1461;

    /** 100年的天数 */
    static final int DAYS_100 = 36524;

    /** 400年的天数 */
    static final int DAYS_400 = 146097;

    /** 定义值为1的BigDecimal实例对象 */
    static final BigDecimal BIGDECIMAL_ONE = new BigDecimal("1");

    /** 定义值为0的BigDecimal实例对象 */
    static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal("0");

    /** 定义值为-1的BigDecimal实例对象 */
    static final BigDecimal BIGDECIMAL_NEGATIVE_ONE = new BigDecimal("-1");

    /** (-无穷,-1)区间存放的数据 */
    static final byte INFINITY_TO_NEGATIVEONE = 0x00;

    /** [-1,0)区间存放的数据 */
    static final byte NEGATIVEONE_TO_ZERO = 0x40;

    /** [0,1)区间存放的数据 */
    static final byte ZERO_TO_ONE = -128;

    /** [1,无穷)区间存放的数据 */
    static final byte ONE_TO_INFINITY = -64;

    /**
     * BigDecimal最大有效数字
     */
    static final int BIGDECIMAL_MAX_EFFECTIVE_NUM = 38;

    // Long转成byte数组
    public static byte[] getBytes(long value, boolean isReverseOrder)
    {
        // True selects FormatTransfer.toBE and false selects toLE; the same flag convention holds
        // for every isReverseOrder parameter in this class.
        if (isReverseOrder)
        {
            return FormatTransfer.toBE(value);
        }
        else
        {
            return FormatTransfer.toLE(value);
        }
    }
    
    // int转成byte数组
    public static byte[] getBytes(int value, boolean isReverseOrder) {
        if (isReverseOrder) {
            return FormatTransfer.toBE(value);
        }
        else
        {
            return FormatTransfer.toLE(value);
        }
    }

    // Short转成byte数组
    public static byte[] getBytes(short value, boolean isReverseOrder)
    {
        if (isReverseOrder)
        {
            return FormatTransfer.toBE(value);
        }
        else
        {
            return FormatTransfer.toLE(value);
        }
    }

    // Double转成byte数组
    public static byte[] getBytes(double value)
    {
        return FormatTransfer.toLE(value);
    }

    // Float转成byte数组
    public static byte[] getBytes(float value)
    {
        return FormatTransfer.toLE(value);
    }

    // boolean 转成byte数组
    public static byte[] getBytes(boolean value, boolean isReverseOrder)
    {
        // Encoded through the int overload of FormatTransfer, so true becomes the int 1 and false
        // becomes 0; toBoolean reads it back the same way.
        int intData = 0;
        if (value)
        {
            intData = 1;
        }
        if (isReverseOrder)
        {
            return FormatTransfer.toBE(intData);
        }
        else
        {
            return FormatTransfer.toLE(intData);
        }
    }

    private static int isLeapYear(int year)
    {
        // Read as (divisible by 4 and not by 100) or divisible by 400: year 100 gives 0, while
        // years 400 and 8 give 1. The int result doubles as the DAYS_OF_MONTH row index.
        return ((year % 4) == 0) && ((year % 100) != 0) || ((year % 400) == 0) ? 1 : 0;
    }
    
    public static String toString(byte[] bytes, Charset charSet)
    {
        return new String(bytes, charSet);
    }
    
    // VarcharType, VARBinaryType 都是允许 0 字节的，对于ColumnName只取到第一个 zero byte
    public static String toStringForColumnName(byte[] bytes, Charset charSet)
    {
        // Scans the whole array but stops at the first zero byte, so any bytes after it are
        // dropped.
        return toString(bytes, 0, bytes.length, charSet);
    }

    // 取第一个NullByte前的数据
    public static String toString(byte[] bytes, int offset, int historyLength, Charset charSet)
    {
        // Stops at the first zero byte in [offset, offset + historyLength) or at the end of that
        // range. For {0x41, 0x42, 0x00, 0x43} with offset 0 and length 4, only the first two bytes
        // are decoded, giving "AB" under UTF-8.
        int index = offset;
        int end = offset + historyLength;
        while (index < end)
        {
            if (bytes[index] == 0)
            {
                break;
            }
            index ++;
        }
        return new String(Arrays.copyOfRange(bytes, offset, index), charSet); // END INDEX 是不包含的
    }

    /**
     * 根据输入值获取年月日信息
     *
     * @param days days
     * @return 年、月（从0开始）、日
     */
    public static int[] getYearMonDay(int days)
    {
        // 此计算方式，需要把现有的值都减1
        int innerDays = days;
        // Shifting by one makes the final remainder a 1-based day of the year, with 0 meaning the
        // last day of the previous year; days = 2 yields year 1, month 0, day 1.
        innerDays--;
        int[] result = new int[3];
        result[0] = 1;
        // Strips whole 400-, 100-, 4- and 1-year spans from largest to smallest, advancing the
        // year from 1 each time.
        while (innerDays >= DAYS_400)
        {
            innerDays -= DAYS_400;
            result[0] += 400;
        }

        while (innerDays >= DAYS_100)
        {
            innerDays -= DAYS_100;
            result[0] += 100;
        }

        while (innerDays >= DAYS_4)
        {
            innerDays -= DAYS_4;
            result[0] += 4;
        }

        while (innerDays >= DAYS_1)
        {
            // In a leap year, the pre-decrement charges the extra day. If what remains is then
            // under 365, the date lies within this year, so the day is given back and the loop
            // stops.
            if ((isLeapYear(result[0]) == 1) && (--innerDays < DAYS_1))
            {
                ++innerDays;
                break;
            }
            innerDays -= DAYS_1;
            result[0]++;
        }

        // A remainder of 0 lands on the last day of the year before: days = 1 returns year 0,
        // month 11, day 31.
        if (innerDays == 0)
        {
            result[0] -= 1;
            result[1] = 11;
            result[2] = 31;
        }
        else
        {
            int[] dayOfMonth = DAYS_OF_MONTH[isLeapYear(result[0])];
            result[1] = 0;
            // Subtracts whole months while the remainder exceeds the month length. For days = 33,
            // 32 is left in year 1, which passes January's 31 and ends as month 1, day 1.
            while (innerDays > dayOfMonth[result[1]])
            {
                innerDays -= dayOfMonth[result[1]];
                result[1]++;
            }
            result[2] = innerDays;
        }
        return result;
    }

    /**
     * 校验传入的byte数组的长度是否不大于指定长度。
     *
     * @param bytes 待校验的byte数组
     * @param len 指定长度
     */
    public static void validateBytesLen(byte[] bytes, int len)
    {
        // Checks only the upper bound; shorter arrays pass and are handed on to FormatTransfer.
        if (bytes.length > len)
        {
            throw new IllegalArgumentException(
                    "Invalid input array, current bytes length is " + bytes.length + ". But should be :" + len);
        }
    }

    // Byte array convert to long.
    public static long toLong(byte[] byte8, boolean isReverseOrder)
    {
        validateBytesLen(byte8, LONG_BYTES);

        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToLong(byte8);
        }
        else
        {
            return FormatTransfer.leBytesToLong(byte8);
        }
    }

    // Byte array convert to long.
    public static long toLong(byte[] byte8, int offset, boolean isReverseOrder)
    {
        // The offset overloads skip validateBytesLen, so the caller must make sure enough bytes
        // follow offset.
        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToLong(byte8, offset);
        }
        else
        {
            return FormatTransfer.leBytesToLong(byte8, offset);
        }
    }

    // Byte array convert to Unsigned int.
    public static long toUnsignedInt(byte[] byte4, int offset, boolean isReverseOrder)
    {
        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToUnsignedInt(byte4, offset);
        }
        else
        {
            return FormatTransfer.leBytesToUnsignedInt(byte4, offset);
        }
    }

    // Byte array convert to int.
    public static int toInt(byte[] byte4, boolean isReverseOrder)
    {
        validateBytesLen(byte4, INT_BYTES);

        if (isReverseOrder) 
        {
            return FormatTransfer.beBytesToInt(byte4);
        }
        else
        {
            return FormatTransfer.leBytesToInt(byte4);
        }
    }

    public static int toInt(byte[] byte4, int offset, boolean isReverseOrder)
    {
        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToInt(byte4, offset);
        }
        else
        {
            return FormatTransfer.leBytesToInt(byte4, offset);
        }
    }

    // Byte array convert to short.
    public static short toShort(byte[] byte2, boolean isReverseOrder)
    {
        validateBytesLen(byte2, SHORT_BYTES);

        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToShort(byte2);
        }
        else
        {
            return FormatTransfer.leBytesToShort(byte2);
        }
    }

    // Byte array convert to Unsigned short.
    public static int toUnsignedShort(byte[] byte2, int offset, boolean isReverseOrder)
    {
        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToUnsignedShort(byte2, offset);
        }
        else
        {
            return FormatTransfer.leBytesToUnsignedShort(byte2, offset);
        }
    }

    // Byte array convert to short.
    public static short toShort(byte[] byte2, int offset, boolean isReverseOrder)
    {
        if (isReverseOrder)
        {
            return FormatTransfer.beBytesToShort(byte2, offset);
        }
        else
        {
            return FormatTransfer.leBytesToShort(byte2, offset);
        }
    }

    // Byte array convert to double.
    public static double toDouble(byte[] byte8)
    {
        validateBytesLen(byte8, LONG_BYTES);

        double res = FormatTransfer.leBytesToDouble(byte8);
        // Since -0.0 == 0.0 is true in Java, both zeros pass this test and become positive zero,
        // so a stored -0.0 is returned as 0.0.
        if (res == -0.0) {
            res = 0.0;
        }
        return res;
    }

    // Byte array convert to float.
    public static float toFloat(byte[] byte4)
    {
        validateBytesLen(byte4, INT_BYTES);
        return FormatTransfer.leBytesToFloat(byte4);
    }

    // Byte array convert to boolean.
    public static boolean toBoolean(byte[] byte4, boolean isReverseOrder)
    {
        validateBytesLen(byte4, INT_BYTES);

        if (isReverseOrder)
        {
            // Only exactly 1 decodes as true; 0, 2 or any other value gives false.
            return FormatTransfer.beBytesToInt(byte4) == 1;
        }
        else
        {
            return FormatTransfer.leBytesToInt(byte4) == 1;
        }
    }

    /**
     * 将字符串转化为byte数组
     *
     * @param str 待转化的字符串
     * @param charSet 使用的字符集
     * @return 字符串对应的字节数组
     */
    public static byte[] getBytes(String str, Charset charSet)
    {
        // Null yields a new zero-length array instead of throwing.
        if (null == str)
        {
            // 避免null处理的问题
            return new byte[0];
        }
        else
        {
            return str.getBytes(charSet);
        }
    }

    /**
     * 对齐数组并补零，返回四位对齐的新数组；已对齐时仍追加4个零字节
     *
     * @param data 输入数据
     * @return 四位对齐的新数组
     */
    public static byte[] align4BytesArrayAddZero(byte[] data)
    {
        if (data == null)
        {
            throw new NullPointerException();
        }
        // Examples: length 5 gives 8, length 8 gives 12 and length 0 gives 4. The result is always
        // a new array ending in at least one zero byte.
        int appendSize = (4 - data.length % 4) % 4;
        if (appendSize == 0)
        {
            appendSize = 4;
        }
        byte[] newSizeData = new byte[data.length + appendSize];
        System.arraycopy(data, 0, newSizeData, 0, data.length);
        return newSizeData;
    }

    /**
     * 字节数组四位对齐
     *
     * @param data 原始数据
     * @return 四位对齐的新数组
     */
    public static byte[] align4BytesArray(byte[] data)
    {
        int appendSize = (4 - data.length % 4) % 4;
        // Unlike the method above, an aligned input, including an empty one, is returned as the
        // same instance, so writes to the result reach the caller's array; length 6 instead gives
        // a new array of 8. A null input throws NullPointerException here.
        if (appendSize == 0)
        {
            return data;
        }
        byte[] newSizeData = new byte[data.length + appendSize];
        System.arraycopy(data, 0, newSizeData, 0, data.length);
        return newSizeData;
    }
    public static int align4BytesLength(int size)
    {
        // Same rounding applied to a length alone: 5 gives 8, and 8 stays 8.
        int appendSize = (4 - size % 4) % 4;
        return size + appendSize;
    }
    
    public static String bytesToHexSimple(byte[] bytes) 
    {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder strBuffer = new StringBuilder(bytes.length * 2);
        int ch;
        for (byte bt : bytes) {
            // Masking with 0xFF undoes sign extension, so byte -1 indexes as 255 and prints "FF"
            // instead of failing on a negative index.
            ch = bt & 0xFF;
            strBuffer.append(HEX_ARRAY[ch >>> 4]);
            strBuffer.append(HEX_ARRAY[ch & 0x0F]);
            // Every byte, the last included, is followed by a space: {0x0A, 0xFF} gives "0A FF ".
            strBuffer.append(' ');
        }
        return strBuffer.toString();
    }
    
    public static String rawToHex(byte[] bytes) 
    {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder strBuffer = new StringBuilder(bytes.length * 2);
        int ch;
        for (byte bt : bytes) {
            ch = bt & 0xFF;
            strBuffer.append(HEX_ARRAY[ch >>> 4]);
            // Same digits with no separator: {0x0A, 0xFF} gives "0AFF".
            strBuffer.append(HEX_ARRAY[ch & 0x0F]);
        }
        return strBuffer.toString();
    }
}
