/*
 * Lists protocol call versions 0 to 27, each holding its number as a byte. Message code compares
 * ioClient.getCallVersion() against getValue() to decide whether version-dependent fields exist on
 * the wire. LoginResponse and PrepareExecuteRequest both do this.
 */
package com.huawei.gauss.jdbc.inner.message;

public enum PacketVersion {
    CS_VERSION_0((byte) 0), CS_VERSION_1((byte) 1), CS_VERSION_2((byte) 2), CS_VERSION_3((byte) 3), CS_VERSION_4(
            (byte) 4), CS_VERSION_5((byte) 5), CS_VERSION_6((byte) 6), CS_VERSION_7((byte) 7), CS_VERSION_8(
            (byte) 8), CS_VERSION_9((byte) 9), CS_VERSION_10((byte) 10), CS_VERSION_11((byte) 11), CS_VERSION_12(
            (byte) 12), CS_VERSION_13((byte) 13), CS_VERSION_14((byte) 14), CS_VERSION_15((byte) 15), CS_VERSION_16(
            (byte) 16), CS_VERSION_17((byte) 17), CS_VERSION_18((byte) 18), CS_VERSION_19((byte) 19), CS_VERSION_20(
            (byte) 20), CS_VERSION_21((byte) 21), CS_VERSION_22((byte) 22), CS_VERSION_23((byte) 23), CS_VERSION_24(
            (byte) 24), CS_VERSION_25((byte) 25), CS_VERSION_26((byte) 26), CS_VERSION_27((byte) 27), ;

    /**
     * The numeric version that is compared against the client's call version.
     */
    final byte value;

    PacketVersion(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
