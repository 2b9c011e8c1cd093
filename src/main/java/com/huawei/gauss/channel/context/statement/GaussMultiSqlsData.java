/*
 * Holds the statements of a multi-statement execution in order, with a cursor that walks through
 * them and an array for their affected row counts. Callers read the current statement, advance
 * with increaseSqlIndex, and stop when isEnd reports the cursor past the last entry. The cursor
 * starts at 0 and is never reset or bounded here.
 */
package com.huawei.gauss.channel.context.statement;

import java.sql.SQLException;
import java.util.List;

public class GaussMultiSqlsData {
    private List<GaussPreparedSqlInfo> preparedSqlInfos;
    private int currentSqlIndex = 0;
    private int[] sqlAffectedCounts;

    public int[] getSqlAffectedCounts() {
        return sqlAffectedCounts;
    }
    public void setSqlAffectedCounts(int[] sqlAffectedCounts) {
        this.sqlAffectedCounts = sqlAffectedCounts;
    }
    public List<GaussPreparedSqlInfo> getPreparedSqlInfos() {
        return preparedSqlInfos;
    }
    public void setPreparedSqlInfos(List<GaussPreparedSqlInfo> preparedSqlInfos) {
        this.preparedSqlInfos = preparedSqlInfos;
    }

    public GaussPreparedSqlInfo getLastPreparedSqlInfo() throws SQLException {
        if (this.preparedSqlInfos == null || this.preparedSqlInfos.size() < 1) {
            throw new SQLException("The multi sql function is used but the sql statement is not bound.");
        }
        return preparedSqlInfos.get(preparedSqlInfos.size() - 1);
    }

    public GaussPreparedSqlInfo getCurrentPreSqlInfo() throws SQLException {
        // Fails both when no list is set and when the cursor has run off the end. For example,
        // with size 2 and index 2, the test 2 < 3 holds and the method throws.
        if (this.preparedSqlInfos == null || this.preparedSqlInfos.size() < currentSqlIndex + 1) {
            throw new SQLException("The multi sql function is used but no sql statement is bound or the current sql index exceeds the total number of bound sql.");
        }
        return preparedSqlInfos.get(currentSqlIndex);
    }
    public int getCurrentSqlIndex() {
        return currentSqlIndex;
    }
    public void increaseSqlIndex() {
        this.currentSqlIndex++;
    }
    /**
     * Unlike the two getters above, there is no null check here, so the list must be set first.
     * getSqlInfoSize has the same precondition.
     */
    public boolean isEnd() {
        return currentSqlIndex >= preparedSqlInfos.size();
    }

    public int getSqlInfoSize(){
        return preparedSqlInfos.size();
    }
}
