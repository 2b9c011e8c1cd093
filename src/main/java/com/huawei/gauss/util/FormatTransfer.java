/*
 * Converts between Java primitives and fixed-size byte arrays in both byte orders. The toLE and
 * toBE overloads split a value into 2, 4 or 8 bytes, with double and float going through their raw
 * IEEE 754 bit patterns. The le/be BytesTo* methods assemble values back, either from index 0 or
 * from a given offset. The array must hold the full width from that point, or array indexing
 * throws. reverseInt, reverseShort and reverseFloat swap byte order by writing little-endian and
 * reading big-endian, and two helpers render bytes and maps as text.
 */
package com.huawei.gauss.util;

import java.util.Map;

/**
 * FormatTransfer
 *
 */
public abstract class FormatTransfer
{
    private static final int BYTE_MASK_INT = 0xFF;
    
    private static final long BYTE_MASK_LONG = 0xFF;
    
    private static final int BYTE_LONG_LEN = 8;
    
    private static final int BYTE_INT_LEN = 4;
    
    private static final int BYTE_FLOAT_LEN = 4;
    
    private static final int BYTE_UINT_LEN = 4;
    
    private static final int BYTE_SHORT_LEN = 2;
    
    private static final int BYTE_USHORT_LEN = 2;
    
    /**
     * BE代表大端存储；LE代表小端存储; 
     * @param num 整数
     * @return 转换后的字节流（小端序）
     */
    public static byte[] toLE(long num)
    {
        byte[] res = new byte[BYTE_LONG_LEN];
        // Byte i takes bits 8i to 8i+7, so the least significant byte comes first: 0x0102 becomes
        // 02 01 00 00 00 00 00 00.
        for (int loop = 0, len = res.length, trans = 0; loop < res.length; loop++)
        {
            trans = (loop) * 8;
            res[loop] = (byte)((num >> trans) & BYTE_MASK_LONG);
        }
        
        return res;
    }
    
    /**
     * @param num long类型数字
     * @return 转换后的字节流（大端序）
     */
    public static byte[] toBE(long num)
    {
        byte[] res = new byte[BYTE_LONG_LEN];
        // Walks from the last index backwards and gives it the lowest byte, so the most
        // significant byte lands at index 0: 0x0102 becomes 00 00 00 00 00 00 01 02.
        for (int loop = res.length - 1, len = res.length, trans = 0; loop >= 0; loop--)
        {
            trans = (len - 1 - loop) * 8;
            res[loop] = (byte)((num >> (trans)) & BYTE_MASK_LONG);
        }
        
        return res;
    }
    
    /**
     * @param num 整数
     * @return 转换后的字节流，小端存储
     */
    public static byte[] toLE(int num)
    {
        byte[] res = new byte[BYTE_INT_LEN];
        for (int loop = 0, len = res.length, trans = 0; loop < res.length; loop++)
        {
            trans = (loop) * 8;
            res[loop] = (byte)((num >> (trans)) & BYTE_MASK_INT);
        }
        
        return res;
    }
    
    /**
     * @param num 整数，要转换的整数
     * @return 转换后的字节流，大端存储
     */
    public static byte[] toBE(int num)
    {
        byte[] res = new byte[BYTE_INT_LEN];
        for (int loop = res.length - 1, len = res.length, trans = 0; loop >= 0; loop--)
        {
            trans = (len - 1 - loop) * 8;
            res[loop] = (byte)((num >> (trans)) & BYTE_MASK_INT);
        }
        
        return res;
    }
    
    /**
     * @param num 数字
     * @return 长度为2的字节数据，小端存储
     */
    public static byte[] toLE(short num)
    {
        byte[] res = new byte[BYTE_SHORT_LEN];
        for (int loop = 0, len = res.length, trans = 0; loop < res.length; loop++)
        {
            trans = (loop) * 8;
            // num is sign-extended to int before shifting, but masking with 0xFF keeps each byte
            // exact, so -2 gives FE FF.
            res[loop] = (byte)((num >> (trans)) & BYTE_MASK_INT);
        }
        
        return res;
    }
    
    /**
     * @param num 短整型
     * @return 长度为2的字节数据，大端存储
     */
    public static byte[] toBE(short num)
    {
        byte[] res = new byte[BYTE_SHORT_LEN];
        for (int loop = res.length - 1, len = res.length, trans = 0; loop >= 0; loop--)
        {
            trans = (len - 1 - loop) * 8;
            res[loop] = (byte)((num >> (trans)) & BYTE_MASK_INT);
        }
        
        return res;
    }
    
    /**
     * @param doub 浮点数
     * @return 字节流（小端序）
     */
    public static byte[] toLE(double doub)
    {
        // Raw bits keep NaN payloads as they are, unlike doubleToLongBits, which collapses every
        // NaN to one canonical pattern.
        return toLE(Double.doubleToRawLongBits(doub));
    }
    
    /**
     * 
     * @param doub 浮点数
     * @return 字节流（大端序）
     */
    public static byte[] toBE(double doub)
    {
        return toBE(Double.doubleToRawLongBits(doub));
    }
    
    /**
     * @param value 浮点数
     * @return 字节流（小端序）
     */
    public static byte[] toLE(float value)
    {
        return toLE(Float.floatToRawIntBits(value));
    }
    
    /**
     * 
     * @param value 浮点型
     * @return 字节流（大端序）
     */
    public static byte[] toBE(float value)
    {
        return toBE(Float.floatToRawIntBits(value));
    }
    
    /**
     * 
     * @param data 字节数组
     * @return 字符串
     */
    public static String bytesToString(byte[] data)
    {
        StringBuilder res = new StringBuilder();
        for (int loop = 0, len = data.length; loop < len; loop++)
        {
            // Each byte becomes the char with the same unsigned value, 0 to 255, so 0xE9 yields
            // U+00E9 and no multi-byte decoding takes place.
            res.append((char)(data[loop] & BYTE_MASK_INT));
        }
        return res.toString();
    }
    
    /**
     * @param bt 字节数组（大端序）
     * @return 长整型
     */
    public static long beBytesToLong(byte[] bt)
    {
        long res = 0L;
        
        for (int loop = BYTE_LONG_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_LONG_LEN - 1 - loop) * 8;
            // The mask undoes the byte's sign extension. Without it, a byte of 0x80 or more would
            // also set every bit above its own position.
            res |= (((long)bt[loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组（大端序）
     * @param offset 起始偏移
     * @return 长整型
     */
    public static long beBytesToLong(byte[] bt, int offset)
    {
        long res = 0L;
        
        for (int loop = BYTE_LONG_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_LONG_LEN - 1 - loop) * 8;
            // Reads bt[offset] to bt[offset+7], with the byte at offset most significant.
            res |= (((long)bt[offset + loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组（大端序）
     * @param offset 起始偏移
     * @return 无符号int
     */
    public static long beBytesToUnsignedInt(byte[] bt, int offset)
    {
        long res = 0L;
        
        // Building the value in a long keeps the top bit as magnitude, so FF FF FF FF gives
        // 4294967295 rather than -1.
        for (int loop = BYTE_UINT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_UINT_LEN - 1 - loop) * 8;
            res |= (((long)bt[offset + loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组（大端序）
     * @param offset 起始偏移
     * @return 无符号的ushort
     */
    public static int beBytesToUnsignedShort(byte[] bt, int offset)
    {
        // Only 16 bits are assembled, so the result stays within 0 to 65535; FF FE gives 65534.
        int res = 0;
        
        for (int loop = BYTE_USHORT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_USHORT_LEN - 1 - loop) * 8;
            res |= (((int)bt[offset + loop]) & BYTE_MASK_INT) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组（小端序）
     * @return 长整型
     */
    public static long leBytesToLong(byte[] bt)
    {
        long res = 0L;
        
        for (int loop = 0, trans = 0; loop < BYTE_LONG_LEN; loop++)
        {
            // Byte i is shifted left by 8i, so index 0 is least significant: 01 followed by seven
            // 00 bytes gives 1.
            trans = (loop) * 8;
            res |= (((long)bt[loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * 将一部分字节数组转换为一个长整型数字
     * @param bt 字节数组（小端序）
     * @param offset 起始偏移
     * @return 长整型
     */
    public static long leBytesToLong(byte[] bt, int offset)
    {
        long res = 0L;
        
        for (int loop = 0, trans = 0; loop < BYTE_LONG_LEN; loop++)
        {
            trans = (loop) * 8;
            res |= (((long)bt[offset + loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组（小端序）
     * @param offset 起始偏移
     * @return 无符号int
     */
    public static long leBytesToUnsignedInt(byte[] bt, int offset)
    {
        long res = 0L;
        
        for (int loop = 0, trans = 0; loop < BYTE_UINT_LEN; loop++)
        {
            trans = (loop) * 8;
            // The long keeps values above Integer.MAX_VALUE positive: FF FF FF 7F gives
            // 2147483647, while FF FF FF FF gives 4294967295.
            res |= (((long)bt[offset + loop]) & BYTE_MASK_LONG) << (trans);
        }
        
        return res;
    }
    
    /**
     * Reads two bytes from offset with the first as the low byte, so 34 12 gives 0x1234.
     */
    public static int leBytesToUnsignedShort(byte[] bt, int offset)
    {
        int res = 0;
        
        for (int loop = 0, trans = 0; loop < BYTE_USHORT_LEN; loop++)
        {
            trans = (loop) * 8;
            res |= (((int)bt[offset + loop]) & BYTE_MASK_INT) << (trans);
        }
        
        return res;
    }
    
    /**
     * 大端字节转int，从数组头开始
     * @param bt 字节数组
     * @return int
     */
    public static int beBytesToInt(byte[] bt)
    {
        int res = 0;
        
        for (int loop = BYTE_INT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_INT_LEN - 1 - loop) * 8;
            // The top byte at index 0 is left unmasked because its sign-extension bits are shifted
            // out past bit 31, so the result equals the masked form.
            res |= (loop != 0) ? ((((int)bt[loop]) & BYTE_MASK_INT) << (trans)) : (bt[loop]) << (trans);
        }
        
        return res;
    }
    
    /**
     * 大端字节转int，从指定偏移开始
     * @param bt 字节数组
     * @param offset 起始偏移
     * @return int
     */
    public static int beBytesToInt(byte[] bt, int offset)
    {
        int res = 0;
        
        for (int loop = BYTE_INT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_INT_LEN - 1 - loop) * 8;
            res |= (loop != 0) ? ((((int)bt[offset + loop]) & BYTE_MASK_INT) << (trans)) : (bt[offset + loop]) << (trans);
        }
        
        return res;
    }
    
    /**
     * @param bt 字节数组
     * @return 把第0-3位按小端序转换为int
     */
    public static int leBytesToInt(byte[] bt)
    {
        int res = 0;
        
        for (int loop = 0, trans = 0; loop < BYTE_INT_LEN; loop++)
        {
            trans = (loop) * 8;
            // Here the unmasked byte is the last one, the most significant in little-endian order,
            // for the same reason.
            res |= (loop != BYTE_INT_LEN - 1) ? ((((int)bt[loop]) & BYTE_MASK_INT) << (trans)) : (bt[loop]) << (trans);
        }
        
        return res;
    }
    
    /**
     * 小端字节转int
     * @param bt 字节数组
     * @param offset 位移
     * @return int
     */
    public static int leBytesToInt(byte[] bt, int offset)
    {
        int res = 0;
        
        for (int loop = 0, trans = 0; loop < BYTE_INT_LEN; loop++)
        {
            trans = (loop) * 8;
            res |= (loop != BYTE_INT_LEN - 1) ? ((((int)bt[offset + loop]) & BYTE_MASK_INT) << (trans))
                : (bt[offset + loop]) << (trans);
        }
        
        return res;
    }
    
    /**
     * Big-Endian bytes to short.
     * 
     * @param bt
     * @return short value
     */
    public static short beBytesToShort(byte[] bt)
    {
        short res = 0;
        
        for (int loop = BYTE_SHORT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_SHORT_LEN - 1 - loop) * 8;
            // The compound |= narrows the int back to short, so bit 7 of the high byte becomes the
            // sign; FF FE gives -2.
            res |= (((int)bt[loop]) & BYTE_MASK_INT) << (trans);
        }
        
        return res;
    }
    
    /**
     * Big-Endian bytes to short.
     * 
     * @param bt
     * @param offset bt offset
     * @return short value
     */
    public static short beBytesToShort(byte[] bt, int offset)
    {
        short res = 0;
        
        for (int loop = BYTE_SHORT_LEN - 1, trans = 0; loop >= 0; loop--)
        {
            trans = (BYTE_SHORT_LEN - 1 - loop) * 8;
            res |= (((int)bt[loop + offset]) & BYTE_MASK_INT) << (trans);
        }
        
        return res;
    }
    
    /**
     * Convert le bytes to short.
     * 
     * @param bt
     * @return short value
     */
    public static short leBytesToShort(byte[] bt)
    {
        short res = 0;
        
        for (int loop = 0, trans = 0; loop < BYTE_SHORT_LEN; loop++)
        {
            trans = (loop) * 8;
            res |= (((int)bt[loop]) & BYTE_MASK_INT) << (trans);
        }
        return res;
    }
    
    /**
     * Convert le bytes to short.
     * 
     * @param bt
     * @param offset bt offset
     * @return short value
     */
    public static short leBytesToShort(byte[] bt, int offset)
    {
        short res = 0;
        
        for (int loop = 0, trans = 0; loop < BYTE_SHORT_LEN; loop++)
        {
            trans = (loop) * 8;
            // The byte at offset is the low byte, so FE FF gives -2.
            res |= (((int)bt[loop + offset]) & BYTE_MASK_INT) << (trans);
        }
        return res;
    }
    
    /**
     * Big-Endian bytes to float.
     * 
     * @param bt
     * @return float value
     */
    public static float beBytesToFloat(byte[] bt)
    {
        int temp = 0;
        for (int loop = 0; loop < BYTE_FLOAT_LEN; loop++)
        {
            // Each pass ORs in the next byte and shifts left by 8, except the last, so bytes 0 to
            // 3 end in bits 31 to 0. The result is reinterpreted as float bits, so 3F 80 00 00
            // gives 1.0f.
            temp = (loop != BYTE_FLOAT_LEN - 1) ? ((temp | (((int)bt[loop]) & BYTE_MASK_INT)) << 8)
                : (temp | ((int)bt[loop]) & BYTE_MASK_INT);
        }
        
        return Float.intBitsToFloat(temp);
    }
    
    /**
     * Convert le bytes to float.
     * 
     * @param bt
     * @return float value
     */
    public static float leBytesToFloat(byte[] bt)
    {
        int temp = 0;
        for (int loop = BYTE_FLOAT_LEN - 1; loop >= 0; loop--)
        {
            // The same accumulation runs from the last index down, so index 3 ends highest; 00 00
            // 80 3F gives 1.0f.
            temp = (loop != 0) ? ((temp | (((int)bt[loop]) & BYTE_MASK_INT)) << 8)
                : (temp | ((int)bt[loop]) & BYTE_MASK_INT);
        }
        return Float.intBitsToFloat(temp);
    }
    
    /**
     * Big-Endian bytes to double.
     * 
     * @param bt
     * @return double value
     */
    public static double beBytesToDouble(byte[] bt)
    {
        // Only the first 8 bytes are read, starting at index 0.
        return Double.longBitsToDouble(beBytesToLong(bt));
    }
    
    /**
     * Little-Endian bytes to double.
     * 
     * @param bt
     * @return double value
     */
    public static double leBytesToDouble(byte[] bt)
    {
        // Reads the first 8 bytes with index 0 least significant, then reinterprets them as IEEE
        // 754 bits.
        return Double.longBitsToDouble(leBytesToLong(bt));
    }
    
    /**
     * 翻转整型的字节序
     * @param input 整型
     * @return 翻转后的整型
     */
    public static int reverseInt(int input)
    {
        // Writing little-endian and reading big-endian swaps the bytes: 0x01020304 gives 04 03 02
        // 01, which reads back as 0x04030201.
        return beBytesToInt(toLE((input)));
    }
    
    /**
     * 翻转一个短整型的字节序
     * @param input 输入
     * @return 转换之后的短整型
     */
    public static short reverseShort(short input)
    {
        // 0x0102 becomes 0x0201. The result is a signed short, so 0x00FF becomes 0xFF00, that is
        // -256.
        return beBytesToShort(toLE((input)));
    }
    
    /**
     * 翻转一个浮点数的字节序
     * @param input 浮点数
     * @return 新浮点数
     */
    public static float reverseFloat(float input)
    {
        // The float's raw bits are swapped and reinterpreted, so the result is generally an
        // unrelated value. 1.0f, bits 3F800000, becomes bits 0000803F, a tiny subnormal.
        return beBytesToFloat(toLE((input)));
    }
    
    public static <K, V> String map2String(Map<K, V> map)
    {
        StringBuilder sb = new StringBuilder();
        String lineSep = System.lineSeparator();
        // isFirst puts the separator only between entries, so there is no trailing separator, and
        // an empty map gives "". Entries follow the map's iteration order, each written as key,
        // "->", a tab, then value.
        boolean isFirst = true;
        
        for (Map.Entry<K, V> entry : map.entrySet())
        {
            if (!isFirst)
            {
                sb.append(lineSep);
            }
            isFirst = false;
            
            sb.append(entry.getKey()).append("->\t").append(entry.getValue());
        }
        
        return sb.toString();
    }
}
