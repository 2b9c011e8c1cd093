/*
 * Decodes a fetch-cursor-rows response, reusing ExecuteResponse's header, field and row decoders.
 * On the cursor result set's first package it first reads the statement id, type, parameter and
 * field definitions. With fetch mode 1 on that package, it also skips an extra four bytes and
 * reads the final field-definition section. Later packages carry only the row header and rows.
 * Unlike an execute response, it reads no cursor list, callable out values or generated keys.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class FetchCursorRowsResponse extends ExecuteResponse {
    
    public FetchCursorRowsResponse(GaussConnection ddsConnection,
            DefaultCHandlerContext<?> context) {
        super(ddsConnection, context);
    }

    @Override
    void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo ddsInfo)
            throws SQLException {
        FetchCursorRowsContext tmpCtx = (FetchCursorRowsContext) context;
        
        // 非第一次获取时，不用解析 stmtId 等信息
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()) {
            decodeStatementIdAndType(buffer);
            
            decodeParamAndField(buffer);
        }
        
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()
                && tmpCtx.getCursorResultSetImpl().getFetchMode() == 1) {
            // This extra four-byte skip exists only on the first package in fetch mode 1, matching
            // the final-definition section read further down under the same condition.
            buffer.getInt();
        }
        // Four bytes precede the row count in every package and are skipped unread.
        buffer.getInt();
        RowsData.FieldDef[] fieldDefs = context.getStatement().getFieldDefs();
        int columnCount = context.getStatement().getFieldDefs().length;
        int rowCount = buffer.getShort();
        
        // 是否还有更多行
        int hasMoreRow = buffer.get();
        
        // 忽略1字节
        buffer.get();
        
        // 是否有结果集
        int haveResultSet = rowCount > EMPTY_DATA_COUNT ? 1 : 0;
        
        if (context.getStatement().getSqlType() == 1
                || context.getStatement().getLangType() == 4) {
            context.getStatement().setUpdateCount(-1);
        }
        

        int finalColumnDefsCount;
        RowsData.FieldDef[] finalfFieldDefs = null;
        
        // The final-definition count and padding are present only on the first package in fetch
        // mode 1; reading them otherwise would consume row bytes.
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()
                && tmpCtx.getCursorResultSetImpl().getFetchMode() == 1) {
            finalColumnDefsCount = buffer.getShort();

            // 忽略2字节
            buffer.getShort();

            if (haveResultSet == HAS_RESULT_SET) {
                finalfFieldDefs = new RowsData.FieldDef[finalColumnDefsCount];
                for (int i = 0; i < finalColumnDefsCount; i++) {
                    finalfFieldDefs[i] = new RowsData.FieldDef(buffer, true);
                }
            }
        }
        
        // Later packages rely on the field definitions stored on the statement by the first
        // package's decodeParamAndField.
        if (columnCount > 0) {
            
            // 可能是空结果集，只有列定义，行为空
            RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
            if (haveResultSet == HAS_RESULT_SET) {
                rows = parseToDataRows(rowCount, buffer);
            }
            
            RowsData rowsData = new RowsData(fieldDefs, rows, hasMoreRow,
                    ddsConnection.getIOClient().getByteOrder());
            rowsData.setFinalDefs(finalfFieldDefs);
            ((AbstractExecuteContext<?>) context).setRowsData(rowsData);
        }
    }
    
    @Override
    public int getMessageType() {
        return 6;
    }
    
    @Override
    public String getMessageTypeName() {
        return "FetchCusorRowsResponse";
    }
    
}
