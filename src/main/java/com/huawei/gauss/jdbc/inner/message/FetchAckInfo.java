/*
 * Holds the total row count and more-rows flag decoded from a fetch acknowledgement;
 * ExecuteResponse.getFetchAck sets the fields directly, and callers read them through the getters.
 */
package com.huawei.gauss.jdbc.inner.message;

/**
 * fetch应答信息
 *
 */
public class FetchAckInfo {
    /**
     * 总行数
     */
    protected int totalRows;

    /**
     * 更多行标志
     */
    protected byte moreRows;

    /**
     * 获得总行数
     * @return 总行数
     */
    public int getTotalRows() {
        return totalRows;
    }

    /**
     * 获得moreRows
     * @return moreRows
     */
    public byte getMoreRows() {
        return moreRows;
    }

    @Override
    public String toString() {
        return "FetchAckInfo [totalRows=" + totalRows + ", moreRows=" + moreRows + "]";
    }
}
