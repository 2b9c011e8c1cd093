/*
 * Carries one statement of a multi-statement run: its SQL text, its parsed form, its bound
 * parameters, and flags for whether it was added to a batch and whether it has been encoded.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.inner.GaussPreparedSql;

public class GaussPreparedSqlInfo {

    private String orginalSql;
    private GaussPreparedSql parsedSql;
    private ParamsData paramsData;
    private boolean hasAddBatched;
    private boolean hasEncoded;

    public void setHasEncoded(boolean hasEncoded) {
        this.hasEncoded = hasEncoded;
    }

    public String getOrginalSql() {
        return orginalSql;
    }
    public void setOrginalSql(String orginalSql) {
        this.orginalSql = orginalSql;
    }
    public GaussPreparedSql getParsedSql() {
        return parsedSql;
    }
    public void setParsedSql(GaussPreparedSql parsedSql) {
        this.parsedSql = parsedSql;
    }
    public ParamsData getParamsData() {
        return paramsData;
    }
    public void setParamsData(ParamsData paramsData) {
        this.paramsData = paramsData;
    }

    /**
     * True only when a ParamsData exists and its parameter cache is non-null and non-empty. A
     * statement with zero cached parameters counts as unbound.
     */
    public boolean isBindParams(){
        if (this.getParamsData() != null &&
                this.getParamsData().getParamsCache() != null &&
                this.getParamsData().getParamsCache().size() > 0 ) {
            return true;
        }
        return false;
    }
    public boolean hasExecuted(GaussStatement statement){
        // encoded alone is not enough, the statement must also have an id
        return hasEncoded && statement.getStatementId() != -1;
    }
    /**
     * Reports the encoded flag alone, without the statement-id test that hasExecuted adds.
     */
    public boolean hasEncoded(){
        return hasEncoded;
    }

    public boolean isHasAddBatched() {
        return hasAddBatched;
    }

    public void setHasAddBatched(boolean hasAddBatched) {
        this.hasAddBatched = hasAddBatched;
    }

}
