package com.huawei.gauss.jdbc;

import com.huawei.gauss.channel.context.statement.RowsData;

import java.sql.ResultSet;

/**
 * GaussResultSet wrap ResultSet
 */
public interface GaussResultSet extends ResultSet {
    /**
     * setRowsData
     * @param rowsData  RowsData
     */
    void setRowsData(final RowsData rowsData);
}
