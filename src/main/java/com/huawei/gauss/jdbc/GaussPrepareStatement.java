package com.huawei.gauss.jdbc;

import com.huawei.gauss.channel.context.statement.ParamsData;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Gauss Prepare Statement.
 *
 */
public interface GaussPrepareStatement extends GaussStatement, PreparedStatement {
    ParamsData getParamsData();

    /**
     * Kept separately from the statement id inherited from GaussStatement.
     */
    void setPrepareStatementId(int preparedStatementId);

    int getPrepareStatementId();

    /**
     * set string fixed char.
     *
     * @param parameterIndex parameterIndex
     * @param value          value
     * @throws SQLException SQLException
     */
    void setFixedCHAR(int parameterIndex, String value) throws SQLException;

    /**
     * add sql.
     *
     * @param sql sql
     * @throws SQLException SQLException
     */
    void addMulti(String sql) throws SQLException;
}
