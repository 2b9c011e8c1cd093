/*
 * Decodes a packed decimal from bytes into a string or a BigDecimal. The Decimal constructor reads
 * a header byte holding sign and cell count, then an exponent byte, then up to 13 two-byte cells
 * of four decimal digits each. toString joins the cells into a number string and uses precision()
 * and the private digit-count helpers to choose plain or scientific notation. toBigDecimal parses
 * that string.
 */
package com.huawei.gauss.util;

import com.huawei.gauss.exception.JDBCException;

import java.math.BigDecimal;

/**
 * 
 * Decimal转换工具类
 *
 */
public class DecimalUtil
{
    
    /**
     * 定义一些用于操作Decimal的常量
     */
    private static final int DEC_SIGN_MINUS = 1; 
    
    /**
     * 普通表示法允许的最大字符串长度，超过则使用科学计数法
     */
    private static final int DEC_MAX_STR_LEN = 40; 
    
    private static final int DEC_CELL_SIZE = 13; 
    
    private static final int DEC_CELL_DIGIT = 4;
    
    /**
     * Bounds for 1 to 4 digits, then the short maximum. shortSizeToString returns one plus the
     * index of the first bound not below the value, so 345 gives 3.
     */
    private static final short[] SIZE_SHORT =
        {9, 99, 999, 9999, 32767};
    /**
     * 用于Decimal类型的转换；
     * 提供接口以生成一个java.math.BigDecimal实例；
     */
    public static class Decimal
    {
        private byte sign;
        
        private byte ncells;
        
        private short expn;
        
        private short[] cells = new short[DEC_CELL_SIZE];
        
        /**
         * 一个构造函数，用于初始化Decimal类型的数据
         * 
         * @param bt 字节数组
         * @param length 可读取的字节长度
         * @param isBigEndianess 大端小端控制；
         * @throws JDBCException 当长度不匹配时
         */
        public Decimal(byte[] bt, int length, boolean isBigEndianess) throws JDBCException
        {
            // The low header bit is the sign and the rest is the cell count. Header 0x05 gives a
            // negative value with 2 cells and needs 6 bytes. A header with its top bit set shifts
            // to a negative count and is rejected below.
            sign = (byte)(bt[0] & DEC_SIGN_MINUS);
            ncells = (byte)(bt[0] >> 1);
            
            if (ncells < 0 || ncells > DEC_CELL_SIZE)
            {
                throw new JDBCException("invalid ncells: 0 <= ncells <= " + DEC_CELL_SIZE + ", ncells = " + ncells);
            }
            
            if (ncells * 2 + 2 > length)
            {
                throw new JDBCException("length mismatch: ncells * 2 + 2 <= length, ncells = " + ncells + ", length = "
                    + length);
            }
            
            // The exponent byte counts whole cells, so it is scaled to decimal digits: 2 becomes 8
            // and -1 becomes -4.
            expn = (short)(bt[1] * DEC_CELL_DIGIT);
            for (int i = 0; i < ncells; i++)
            {
                cells[i] = BytesUtil.toShort(bt, 2 + i * 2, isBigEndianess);
            }
        }
        
        /**
         * 计算有效数字位数（去掉末尾的0）
         * 
         * @return 有效数字位数
         */
        public int precision()
        {
            if (ncells == 0)
            {
                return 0;
            }
            
            int index = 0;
            int digitCount = 0;
            int prec = 0;
            // Scans back from the last cell to the last positive cell after cells[0], then drops
            // that cell's trailing zeros. For {12, 3400} that is 1*4 - 2 = 2, plus the 2 digits of
            // 12, giving 4.
            index = ncells - 1;
            while (index > 0)
            {
                if (cells[index] <= 0)
                {
                    index -= 1;
                    continue;
                }
                
                digitCount = 0;
                short unUse = cells[index];
                while (unUse % 10 == 0)
                {
                    digitCount += 1;
                    unUse = (short)(unUse / 10);
                }
                prec += index * DEC_CELL_DIGIT - digitCount;
                
                break;
            }

            // If no later cell is positive, only cells[0] counts, with its trailing zeros removed:
            // 1200 gives 2 and 0 gives 1.
            if (index == 0)
            {
                short unUse = cells[0];
                while ((unUse % 10 == 0) && (unUse != 0))
                {
                    unUse = (short)(unUse / 10);
                }
                prec = cmCountCellDigits(unUse);
            }
            else
            {
                prec += cmCountCellDigits(cells[0]);
            }
            
            return prec;
        }
        
        /**
         * 生成Decimal的字符串表示
         */
        @Override
        public String toString()
        {
            if (ncells == 0)
            {
                return "0";
            }
            
            StringBuilder text = new StringBuilder();
            if (sign == DEC_SIGN_MINUS)
            {
                text.append('-');
            }
                        
            // cells[0] is the integer part and later cells follow the point, each padded to four
            // digits. {12, 345} with expn 4 gives "12.0345E+4", that is 120345.
            text.append(cells[0]);
            if (ncells > 1)
            {
                text.append('.');
            }

            for (int i = 1; i < ncells; i++)
            {
                int size = shortSizeToString(cells[i]);
                for (int j = 0; j < (DEC_CELL_DIGIT - size); j++)
                {
                    text.append(0);
                }
                text.append(cells[i]);
            }

            if (expn > 0)
            {
                text.append("E+").append(expn);
            } else if (expn < 0)
            {
                text.append('E').append(expn);
            }
            
            /*
             * Have to use BigDecimal class to convert to plain string, because have to stripp off all be-followed '0'
             * chars.
             */
            BigDecimal bd = new BigDecimal(text.toString());
            
         /*
          * If result has limited significant digits, try to convert it to plain string. Otherwise, keep it as scientific notation like:
          * 
          * 1). "1.23456789E+39" 
          * 2). "1.23456789E-39"
          */
            int sciExp = cmCountCellDigits(cells[0]) - 1 + expn;
            int prec = precision();
            // sciExp is the power of ten of the leading digit, 2 - 1 + 4 = 5 in that example.
            // Scientific form is kept only when the plain string, minus sign included, would pass
            // 40 characters. That length is sciExp + 1 integer digits for a positive exponent, or
            // the leading zeros plus the significant digits below -6.
            if (((sciExp < -6) && (-sciExp + prec + sign > DEC_MAX_STR_LEN))
                || ((sciExp > 0) && (sciExp + 1 + sign > DEC_MAX_STR_LEN)))
            {
                return bd.toString();
            }
            
            return bd.stripTrailingZeros().toPlainString();
        }
        
        /**
         * 将字符串表示生成一个BigDecimal实例
         * @return BigDecimal
         */
        public BigDecimal toBigDecimal()
        {
            return new BigDecimal(toString());
        }
    }
    
    /**
     * @param u16 要计算的单元值
     * @return 单元值的十进制位数
     */
    private static int cmCountCellDigits(short u16)
    {
        // Values below 10, including 0, count as 1 digit, and 10000 or more count as 5.
        if (u16 < 1000)
        {
            return u16 < 100 ? (u16 < 10 ? 1 : 2) : 3;
        }
        else
        {   
            return u16 < 10000 ? 4 : 5;
        }
            
    }
    
    private static int shortSizeToString(short num)
    {
        int i = 0;
        while (num > SIZE_SHORT[i])
        {
            i++;
        }
        
        return i + 1;
    }
}
