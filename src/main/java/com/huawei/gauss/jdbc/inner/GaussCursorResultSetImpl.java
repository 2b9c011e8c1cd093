/*
 * Reads cursor rows in batches. fetchFirstPackage loads the first batch once, and next() fetches a
 * further batch through the statement when the current one is used up but reports more rows,
 * counting each row it delivers on the statement. close() releases the rows when they need
 * clearing and then closes the owning statement. fetchMode is only stored and returned here.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussStatement;

import java.sql.SQLException;

/**
 * Cursor ResultSet.
 */
public class GaussCursorResultSetImpl extends GaussResultSetImpl {

    /**
     * 游标默认执行查询
     */
    public static final int FETCH_MODE_NORMAL = 0;

    /**
     * 游标准备执行游标查询
     */
    public static final int FETCH_MODE_PREP_EXEC = 1;

    /**
     * 游标已经获取到游标ID
     */
    public static final int FETCH_MODE_PREP_FETCH = 2;

    /**
     * 是否首包标志
     */
    private boolean isFirstPackage = true;

    /**
     * 游标使用模式
     */
    private int fetchMode = FETCH_MODE_NORMAL;

    /**
     * GaussCursorResultSetImpl
     * @param gaussStatement Statement
     * @param sql sql
     * @param paramFetchMode fetchMode
     */
    public GaussCursorResultSetImpl(GaussStatement gaussStatement, String sql, int paramFetchMode) {
        super(gaussStatement, sql);
        this.fetchMode = paramFetchMode;
    }

    /**
     * fetch first package
     * @throws SQLException sql
     */
    public void fetchFirstPackage() throws SQLException {
        // The flag makes repeated calls fetch only once; setFirstPackage(true) lets the next call
        // fetch again.
        if (this.isFirstPackage) {
            this.rowsData = GaussResultSetHelper.fetchCursorRows(this.gaussStatement, this);
            this.isFirstPackage = false;
        }
    }

    /**
     * @return boolean
     * @throws SQLException throw exception
     */
    @Override
    public boolean next() throws SQLException {
        boolean flag = this.rowsData.next();
        // Only one refetch is tried; if the new batch yields no row, next returns false.
        if (!flag && this.rowsData.hasMoreRows()) {
            this.rowsData = GaussResultSetHelper.fetchCursorRows(this.gaussStatement, this);
            flag = this.rowsData.next();
        }

        if (flag) {
            // Only rows actually delivered are counted.
            this.gaussStatement.incCurrRowSize();
        }

        return flag;
    }

    @Override
    public void close() throws SQLException {
        // A null rowsData makes a repeated close return at once.
        if (this.rowsData == null) {
            return;
        }

        try {
            if (this.rowsData.isNeedClear()) {
                GaussResultSetHelper.close(this, this.gaussStatement);
            }
        } finally {
            // Cleared even when releasing the rows throws, so any later close returns early.
            this.rowsData = null;
        }

        try {
            this.gaussStatement.close();
        } catch (SQLException ex) {
            // A failure here is passed to the handler instead of being thrown, so close still
            // returns normally.
            ExceptionUtil.handleUnThrowException("Exception occur when close statement.", ex);
        }
    }

    /**
     * @return 是否首包
     */
    public boolean isFirstPackage() {
        return isFirstPackage;
    }

    /**
     * @param isFirstPack 是否首包
     */
    public void setFirstPackage(boolean isFirstPack) {
        this.isFirstPackage = isFirstPack;
    }

    /**
     * @return 游标使用模式
     */
    public int getFetchMode() {
        return fetchMode;
    }

    /**
     * @param fetchMode 游标使用模式
     */
    public void setFetchMode(int fetchMode) {
        this.fetchMode = fetchMode;
    }
}
