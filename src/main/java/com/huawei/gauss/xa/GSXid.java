/*
 * Holds an XA transaction id (format id, global id and branch qualifier) and converts byte arrays
 * to and from lowercase hex text. set builds it from hex strings, and setFrom copies another Xid
 * but stores the hex text bytes rather than the raw ones. equals and hashCode compare the three
 * parts by content.
 */
package com.huawei.gauss.xa;

import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * Implement the Xid interface using the standard byte arrays. The XID
 * components are passed to and from the server as hex.
 *
 */
class GSXid implements Xid {
    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;

    public int getFormatId() {
        return formatId;
    }

    public byte[] getGlobalTransactionId() {
        return globalTransactionId;
    }

    public byte[] getBranchQualifier() {
        return branchQualifier;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int res = 1;
        res = prime * res + Arrays.hashCode(branchQualifier);
        res = prime * res + formatId;
        res = prime * res + Arrays.hashCode(globalTransactionId);

        return res;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Any Xid implementation can be equal to this one if its format id and byte arrays match.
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

    public void set(long formatId, String globalTrxIds, String bQualifiers) {
        this.formatId = (int) formatId;
        globalTransactionId = fromHex(globalTrxIds);
        branchQualifier = fromHex(bQualifiers);
    }

    public void setFrom(Xid xidObj) {
        formatId = xidObj.getFormatId();
        // Each source byte becomes two ASCII hex characters, so the id {0x0A, 0xFF} is stored as
        // the four bytes of "0aff".
        globalTransactionId = toHex(xidObj.getGlobalTransactionId()).getBytes();
        branchQualifier = toHex(xidObj.getBranchQualifier()).getBytes();
    }

    public String toHex(byte[] src) {
        StringBuffer strbuf = new StringBuffer(src.length * 2);

        for (int i = 0; i < src.length; i++) {
            // Values below 0x10 get a leading zero so each byte yields exactly two digits, for
            // example 0x05 gives "05".
            if (((int) src[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString((int) src[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    public byte[] fromHex(String src) {
        // Each pair of characters forms one byte, so "0aff" gives {0x0A, 0xFF}. An odd trailing
        // character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[src.length() / 2];

        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(src.substring(2 * i, 2 * i + 2), 16);
        }

        return data;
    }
}
