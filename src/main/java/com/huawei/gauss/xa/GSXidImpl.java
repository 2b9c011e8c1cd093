package com.huawei.gauss.xa;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * XA Xid implemented interface.
 */
public class GSXidImpl implements Xid {
    /**
     * The hex digits are upper case only. Decoding looks each character up in this string.
     */
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    @Override
    public int getFormatId() {
        return formatId;
    }

    /**
     * get global transaction id.
     *
     * @return global transaction id
     */
    @Override
    public byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }

    /**
     * get branch qualifier.
     *
     * @return branch qualifier.
     */
    @Override
    public byte[] getBranchQualifier() {
        return branchQualifier;
    }

    @Override
    public int hashCode() {
        int basic = 31;
        int res = 1;
        // This uses the same three fields as equals, so equal Xids always hash the same.
        res = basic * res + Arrays.hashCode(branchQualifier);
        res = basic * res + formatId;
        res = basic * res + Arrays.hashCode(globalTransactionId);
        return res;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Any Xid implementation can compare equal to this one, as long as its format id and its
        // id bytes match.
        if (!(obj instanceof Xid)) {
            return false;
        }

        Xid otherXid = (Xid) obj;

        if (otherXid.getFormatId() == formatId
                && Arrays.equals(globalTransactionId, otherXid.getGlobalTransactionId())
                && Arrays.equals(branchQualifier, otherXid.getBranchQualifier())) {
            return true;
        }

        return false;
    }

    /**
     * assign formatId, global id, branc id for xid object.
     *
     * @param id format id.
     * @param globalTrxId global trx id.
     * @param branchId branch id.
     */
    public void toXid(long id, String globalTrxId, String branchId) {
        // The format id is narrowed from long to int.
        formatId = (int) id;
        globalTransactionId = this.decodeBase16(globalTrxId);
        branchQualifier = this.decodeBase16(branchId);
    }

    /**
     * convert xid obj to xid impl obj.
     *
     * @param xidObj xid object.
     */
    public void convertXid(Xid xidObj) {
        formatId = xidObj.getFormatId();
        // The stored ids are the UTF-8 bytes of the hex text, not the raw ids. For example, raw
        // bytes {0x1F} are stored as the two bytes of "1F".
        globalTransactionId = encodeBase16(xidObj.getGlobalTransactionId()).getBytes(StandardCharsets.UTF_8);
        branchQualifier = encodeBase16(xidObj.getBranchQualifier()).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * encode src to base 16 format.
     *
     * @param src origin bytes to be encoded.
     * @return encoded string.
     */
    public String encodeBase16(byte[] src) {
        StringBuilder strBuilder = new StringBuilder(src.length * 2);

        for (byte bt : src) {
            // The mask makes the byte unsigned first, so 0xAB becomes 171 and is encoded as "AB".
            int value = bt & 0xff;
            strBuilder.append(HEX_DIGITS.charAt((byte) (value >> 4)));
            strBuilder.append(HEX_DIGITS.charAt((byte) (value & 0x0F)));
        }

        return strBuilder.toString();
    }

    /**
     * decode src from base16 format.
     *
     * @param src origin string to be decoded.
     * @return decoded bytes.
     */
    public byte[] decodeBase16(String src) {
        // Every two characters produce one byte, so "1F2A" gives 2 bytes. With an odd length, the
        // last character is ignored.
        byte[] data = new byte[src.length() / 2];
        int index = 0;
        int num = data.length;
        for (int dataIndex = 0; dataIndex < num; dataIndex++) {
            // The high digit is shifted left by four and the low digit is added to it. For "1F",
            // that is (1 << 4) + 15 = 31.
            data[dataIndex] = (byte) (
                    (byte) (HEX_DIGITS.indexOf(src.charAt(index++)) << 4)
                            + (byte) HEX_DIGITS.indexOf(src.charAt(index++))
            );
        }

        return data;
    }
}
