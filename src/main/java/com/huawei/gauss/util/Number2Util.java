package com.huawei.gauss.util;

import com.huawei.gauss.exception.JDBCException;

import java.math.BigDecimal;

/**
 * Decodes a variable-length decimal: one header byte holding sign and exponent, then up to 21
 * cells of two decimal digits each.
 */
public class Number2Util {

    public static class Number2 {

        private byte length;

        private byte cellCount;

        private int firstByte;

        private int exponent;

        private byte sign;

        private byte[] cells;

        public Number2() {
            this.cells = new byte[MAX_DATA_LENGTH];
        }

        /**
         * bt must hold at least length bytes. bt[0] is the header and bt[1..length-1] are the
         * cells.
         */
        public Number2(byte[] bt, int length, boolean isBigEndianess) throws JDBCException {
            this.cells = new byte[MAX_DATA_LENGTH];
            this.length = (byte) length;
            // Allows at most MAX_DATA_LENGTH cells, so length can be at most 22.
            if (this.length - 1 > MAX_DATA_LENGTH) {
                throw new JDBCException("length mistake: length = " + length + " overflow!");
            }
            this.cellCount = (byte) (this.length - 1);
            this.firstByte = bt[0] & 0xFF;
            // firstByte: one byte
            // sign: the sign bit of firstByte
            // 0: negative 1: positive
            this.sign = (byte) ((this.firstByte >> 7) & 1);
            // sign must be set first, because decodeExponent picks its base from it.
            this.exponent = decodeExponent();
            // cells[]: real cells
            for (int i = 0; i < cellCount; i++) {
                cells[i] = bt[i + 1];
            }
        }

        /**
         * Number of significant decimal digits.
         *
         * @return int
         */
        public int precision() {
            // Zero cells means the value 0. Otherwise digits are counted up to the last non-zero
            // cell after cells[0]. For example, cells {12, 34, 50} give 2*2 - 1 (the trailing zero
            // of 50) plus 2 for cells[0], so 5 digits (12.345).
            if (cellCount == 0) {
                return 0;
            }
            int index = 0;
            int prec = 0;
            for (index = cellCount - 1; index > 0; index--) {
                if (cells[index] > 0) {
                    prec += (index * DIGITS_PER_CELL - isTrailingZeroCell(cells[index]));
                    break;
                }
            }

            // Only cells[0] is significant: one digit below 10, otherwise 2 less a trailing zero
            // (20 counts as 1).
            if (index == 0) {
                if (cells[0] < 10) {
                    prec = 1;
                } else {
                    prec = 2 - isTrailingZeroCell(cells[0]);
                }
            } else {
                prec += digitCount(cells[0]);
            }

            return prec;
        }

        /**
         * Change this data to String
         *
         * @return String
         */
        @Override
        public String toString() {
            // Builds "c0.c1c2...E±exp" with each later cell padded to two digits; sign 0 adds a
            // leading '-'. For example, cells {1, 5} with exponent 2 give "1.05E+2", which is 105.
            if (cellCount == 0) {
                return "0";
            }
            StringBuilder text = new StringBuilder();
            if (sign == 0) {
                text.append('-');
            }
            text.append(cells[0]);
            if (cellCount > 1) {
                text.append('.');
            }
            for (int index = 1; index < cellCount; index++) {
                if (cells[index] < 10) {
                    text.append(0);
                }
                text.append(cells[index]);
            }
            if (exponent > 0) {
                text.append("E+").append(exponent);
            } else if (exponent < 0) {
                text.append('E').append(exponent);
            }

            BigDecimal bd = new BigDecimal(text.toString());
            int sciExp = sciExponent(cells[0]);
            int prec = precision();
            // sciExp is the power of ten of the leading digit. The checks estimate the plain
            // string's length, counting the minus sign when sign is 0, and keep scientific form
            // once that would exceed 40.
            if ((sciExp < -6 && -sciExp + prec + 1 - sign > MAX_PLAIN_DIGITS)
                    || (sciExp > 0 && sciExp + 1 + 1 - sign > MAX_PLAIN_DIGITS)) {
                return bd.toString();
            } else {
                // Otherwise prints without an exponent and without trailing zeros, so cells {12,
                // 50} with exponent 0 give "12.5".
                return bd.stripTrailingZeros().toPlainString();
            }
        }

        /**
         * Change this data to BigDecimal
         *
         * @return BigDecimal
         */
        public BigDecimal toBigDecimal() {
            // Built from toString, so the result has the scale of that text.
            return new BigDecimal(this.toString());
        }

        /**
         * A two-digit cells[0] puts the leading digit one place higher. For example, 12 with
         * exponent 2 (1200) gives 3.
         */
        private int sciExponent(byte cell0) {
            return exponent + (cell0 >= 10 ? 1 : 0);
        }

        /**
         * Decodes the exponent from the first byte.
         *
         * @return int
         */
        private int decodeExponent() {
            // The exponent is always even because cells hold two digits. Header 194 with the sign
            // bit set gives (194 - 193) * 2 = 2; header 62 with it clear gives 0.
            if (sign == 0) {
                return (POS_EXP_BASE - firstByte) * 2;
            } else {
                return (firstByte - NEG_EXP_BASE) * 2;
            }
        }

        /**
         * Number of decimal digits in the leading cell.
         *
         * @return int
         */
        private int digitCount(byte cell0) {
            return cell0 >= 10 ? 2 : 1;
        }
    }

    /**
     * Returns 1 if the cell ends with a zero digit, else 0.
     *
     * @return int
     */
    private static int isTrailingZeroCell(byte cell) {
        // A cell value of 0 also counts as ending in zero.
        if (cell % 10 == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Zero byte
     */
    private static final byte ZERO = (byte) 0x00;

    /**
     * Exponent base used when the sign bit is set
     */
    private static final int NEG_EXP_BASE = 193;

    /**
     * Exponent base used when the sign bit is clear
     */
    private static final int POS_EXP_BASE = 62;

    /**
     * Maximum number of digits of plain representation
     */
    private static final int MAX_PLAIN_DIGITS = 40;

    /**
     * Max length of the value
     */
    private static final int MAX_DATA_LENGTH = 21;

    /**
     * decimal digits' number in each cell
     */
    private static final int DIGITS_PER_CELL = 2;

}
