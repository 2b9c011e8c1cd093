/*
 * Decodes the server's answer to a cursor fetch into a RowsData stored on the fetch context. On
 * the cursor's first package the body starts with the statement id, type and parameter and field
 * definitions, and with fetch mode 1 extra cursor fields follow. Later packages hold only the
 * fetch acknowledgement and the rows. Each read advances the shared ByteBuffer, so the reads must
 * follow the wire order exactly.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.channel.context.statement.AbstractExecuteContext;
import com.huawei.gauss.channel.context.statement.FetchCursorRowsContext;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class FetchCursorRowsResponse extends ExecuteResponse {
    public FetchCursorRowsResponse(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
        this.fixHeader.cmdType = 6;
    }

    @Override
    void decodeBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo) throws SQLException {
        FetchCursorRowsContext tmpCtx = (FetchCursorRowsContext) context;
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage()) {
            decodeStatementIdAndType(buffer);
            decodeParamAndField(buffer);
        }
        // fetch cursor param
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage() && tmpCtx.getCursorResultSetImpl().getFetchMode() == 1) {
            // Four bytes sent only on a first-package fetch in mode 1; they are read and dropped
            // so the following fields line up.
            buffer.getInt();
        }

        if (context.getStatement().getSqlType() == 1 || context.getStatement().getLangType() == 4) {
            context.getStatement().setUpdateCount(-1);
        }

        FetchAckInfo fetchAckInfo = new FetchAckInfo();
        getFetchAck(buffer, fetchAckInfo);

        // A zero row total still produces a RowsData with no rows below whenever the statement has
        // columns.
        boolean haveResultSet = fetchAckInfo.getTotalRows() > 0;
        RowsData.FieldDef[] finalfFieldDefs = null;
        // Taken from the field definitions already held by the statement; with zero columns no
        // RowsData is set at all.
        int columnCount = context.getStatement().getFieldDefs().length;
        if (tmpCtx.getCursorResultSetImpl().isFirstPackage() && tmpCtx.getCursorResultSetImpl().getFetchMode() == 1) {
            // fetch cursor param
            int finalColumnDefsCount = buffer.getShort();
            buffer.getShort();
            if (haveResultSet) {
                finalfFieldDefs = new RowsData.FieldDef[finalColumnDefsCount];
                for (int i = 0; i < finalColumnDefsCount; i++) {
                    finalfFieldDefs[i] = new RowsData.FieldDef(buffer, true, gaussConnection.getIOClient().getCharset());
                }
            }
        }

        if (columnCount > 0) {
            RowsData.RowData[] rows = RowsData.NULL_ROWS_DATA;
            if (haveResultSet) {
                rows = parseToDataRows(fetchAckInfo.getTotalRows(), buffer);
            }

            RowsData.FieldDef[] fieldDefs = context.getStatement().getFieldDefs();
            RowsData rowsData = new RowsData(fieldDefs, rows, fetchAckInfo.getMoreRows(),
                gaussConnection.getIOClient().getByteOrder(), gaussConnection);
            // Stays null unless this was a first-package, mode 1 fetch that returned rows.
            rowsData.setFinalDefs(finalfFieldDefs);
            ((AbstractExecuteContext) context).setRowsData(rowsData);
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
