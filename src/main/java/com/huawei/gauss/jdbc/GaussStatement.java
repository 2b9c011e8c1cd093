package com.huawei.gauss.jdbc;

import com.huawei.gauss.channel.context.statement.CallableParams;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.inner.GaussParamDef;
import com.huawei.gauss.jdbc.inner.GaussResultSetImpl;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Gauss statement.
 *
 */
public interface GaussStatement extends Statement {
    /**
     * has not been executed.
     */
    int HAS_NOT_EXECUTE = -1;

    /**
     * convert second to mill second.
     */
    int SECOND_TO_MS = 1000;

    /**
     * invalid setQueryTimeout value.
     */
    int INVALID_SECONDS_VALUE = -1;

    /**
     * default fetch size is 0, use default value of actualfetchsize when fetchsize is 0.
     */
    int DEFAULT_FETCH_SIZE = 0;

    /**
     * default max filed size is 0, 0 indicates no limit.
     */
    int DEFAULT_MAX_FIELD_SIZE = 0;

    /**
     * default max rows is 0, 0 indicates no limit.
     */
    int DEFAULT_MAX_ROWS = 0;

    /**
     * is auto commit.
     *
     * @return <code>true</code> is auto commit, <code>false</code> is not auto commit.
     */
    boolean isAutoCommit();

    /**
     * get statement id.
     *
     * @return statement id.
     */
    int getStatementId();

    /**
     * set statement id.
     *
     * @param statementId statement id.
     */
    void setStatementId(int statementId);

    /**
     * set resultSet.
     *
     * @param rowsData resultSet
     */
    void setResultSet(RowsData rowsData);

    /**
     * set update count.
     *
     * @param updateCount updateCount
     */
    void setUpdateCount(int updateCount);

    /**
     * get sql type.
     *
     * @return sql type.
     */
    int getSqlType();

    /**
     * set sql type.
     *
     * @param sqlType sql type.
     */
    void setSqlType(int sqlType);

    /**
     * get lang type.
     *
     * @return lang type.
     */
    int getLangType();

    /**
     * set lang type.
     *
     * @param langType lang type.
     */
    void setLangType(int langType);

    /**
     * whether big endianess.
     *
     * @return <code>true</code> big endian, <code>false</code> little endian.
     */
    boolean isBigEndianess();

    /**
     * whether statement is executed.
     *
     * @return <code>true</code> is executed, <code>false</code> not executed.
     */
    boolean hasExecuted();

    /**
     * set statement state as executed.
     */
    void setExecuted();

    /**
     * get affected rows.
     *
     * @return affected rows.
     */
    int[] getAffectedRows();

    /**
     * set affected rows.
     *
     * @param affectedRows affected rows.
     */
    void setAffectedRows(int[] affectedRows);

    /**
     * get field defs.
     *
     * @return field defs
     */
    RowsData.FieldDef[] getFieldDefs();

    /**
     * set field defs
     *
     * @param fieldDefs field defs.
     */
    void setFieldDefs(RowsData.FieldDef[] fieldDefs);

    /**
     * get parameter defs.
     *
     * @return parameter defs.
     */
    GaussParamDef[] getParamDefs();

    /**
     * set parameter defs
     *
     * @param gaussParamDefs parameter parameter defs.
     */
    void setParamDefs(GaussParamDef[] gaussParamDefs);

    /**
     * get callable parameters.
     *
     * @return callable parameters.
     */
    CallableParams getCallableParams();

    /**
     * set callable parameters.
     *
     * @param callableParams callable parameters.
     */
    void setCallableParams(CallableParams callableParams);

    /**
     * set result set of generated set.
     *
     * @param genetedKeyRows result set of generated set.
     */
    void setGeneratedKeyRows(GaussResultSetImpl genetedKeyRows);

    /**
     * get result set of generated set.
     *
     * @return result set of generated set.
     */
    GaussResultSetImpl getGeneratedKeyRows();

    /**
     * add result of resultSetId.
     *
     * @param resultSetId result of resultSetId.
     */
    void addOneReturnResultSet(long resultSetId);

    /**
     * fetch all returnning results.
     *
     * @throws SQLException SQLException
     */
    void fetchAllReturnResults() throws SQLException;

    /**
     * whether statement is PreparedStatement or not.
     */
    boolean isPrepareStatement();
}
