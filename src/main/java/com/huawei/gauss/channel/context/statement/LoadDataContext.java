/*
 * An execution context for a load-data request on a prepared statement, processed through the
 * prepare-statement handler. It records which phase the exchange is in: sending the SQL, a data
 * batch, or end of file. According to that phase it hands over either the SQL text or the current
 * batch. Rows received are passed on to the result set it wraps.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.channel.CHandlerContext;
import com.huawei.gauss.channel.context.statement.prepare.AbstractPrepareExecuteContext;
import com.huawei.gauss.handler.ChannelHandler;
import com.huawei.gauss.handler.preparestmt.PrepareStmtCHandler;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.IGaussDriver;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public class LoadDataContext extends AbstractPrepareExecuteContext<GaussResultSet> {

    /**
     * The phase codes are distinct single bits, 0x2, 0x4 and 0x8. loadPhase starts at 0, which
     * matches none of them.
     */
    public static final short PHASE_SEND_SQL = 0x2;
    public static final short PHASE_SEND_DATA = 0x4;
    public static final short PHASE_SEND_EOF = 0x8;
    public static final int MAX_BUFFER_SIZE_SEND = 96 * 1024;

    private String loadFile;
    private short loadPhase;

    private String oneBatchData;

    public LoadDataContext(IGaussDriver gaussDriver,
            GaussConnection gaussConnection,GaussResultSet gaussResultSet)
                    throws SQLException {
        // The result set's statement must be a GaussPrepareStatement; otherwise the cast throws
        // ClassCastException before the context is built.
        super(gaussDriver, gaussConnection, (GaussPrepareStatement) gaussResultSet.getStatement());
        result = gaussResultSet;
    }

    /**
     * Empty: this context writes nothing to the buffer itself, and decode likewise reads nothing.
     */
    @Override
    public void encode(ByteBuffer byteBuffer) {
    }

    @Override
    public void decode(ByteBuffer byteBuffer) {
    }

    @Override
    public int getExecuteType() {
        return ExecuteType.EXECUTE_QUERY.getNo();
    }

    @Override
    public void setRowsData(RowsData rowsData) {
        this.rowsData = rowsData;
        // Stores the rows on the context and forwards them, so the wrapped result set sees the
        // same data.
        result.setRowsData(rowsData);
    }

    @Override
    public CHandlerContext.ProcessState preProcess(ChannelHandler chandler) throws SQLException {

        // The handler must be a PrepareStmtCHandler, or the cast fails. postProcess makes the same
        // cast.
        return ((PrepareStmtCHandler) chandler).preExecute(this);
    }

    @Override
    public void postProcess(ChannelHandler chandler) throws SQLException {
        ((PrepareStmtCHandler) chandler).postExecute(this);
    }

    public String getLoadFile() {
        return loadFile;
    }

    public void setLoadFile(String loadFile) {
        this.loadFile = loadFile;
    }

    public short getLoadPhase() {
        return loadPhase;
    }

    public void setLoadPhase(short loadPhase) {
        this.loadPhase = loadPhase;
    }

    public String getOneBatchData() {
        return oneBatchData;
    }

    public void setOneBatchData(String oneBatchData) {
        this.oneBatchData = oneBatchData;
    }

    public String getSqlOrBatchData() {
        // Only PHASE_SEND_SQL returns the inherited SQL text. Every other phase, including the
        // initial 0, returns the batch string, which is null until set.
        if (PHASE_SEND_SQL == this.loadPhase) {
            return sql;
        } else {
            return this.oneBatchData;
        }
    }

}
