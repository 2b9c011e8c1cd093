package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteOrder;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * GaussOfflineResultSet is intend for supporting meta/discription and other freq API, which don't need to involve streaming algorithm.
 * </p>
 *
 */
public class GaussOfflineResultSet extends GaussResultSetImpl {

    /**
     * GaussResultSet is used as column.
     */
    private boolean isForColumns = false;

    /**
     * <p>
     * construct and get all the result data from source result set.
     * </p>
     *
     * @param gaussResultSetImpl the origin result set
     * @throws SQLException wrapper
     */
    public GaussOfflineResultSet(GaussResultSetImpl gaussResultSetImpl) throws SQLException {
        // No statement is passed to the parent. All rows are copied into this set by fetchAllData
        // before the constructor returns.
        super(null, null);
        isOfflineResult = true;
        fetchAllData(gaussResultSetImpl);
    }

    /**
     * <p>
     * construct and get all the result data from source result set.
     * </p>
     *
     * @param gaussResultSetImpl the origin result set
     * @param isForColumns is returned as column
     * @throws SQLException wrapper
     */
    public GaussOfflineResultSet(GaussResultSetImpl gaussResultSetImpl, boolean isForColumns)
        throws SQLException {
        super(null, null);
        isOfflineResult = true;
        this.isForColumns = isForColumns;
        fetchAllData(gaussResultSetImpl);
    }

    /**
     * <p>
     * read all the result data to RowsData.<br>
     * if it's for columns. the data type field will be map to the atrribute readable.
     * </p>
     *
     * @param gaussResultSet source result set
     * @throws SQLException wrapper
     */
    protected final void fetchAllData(GaussResultSetImpl gaussResultSet) throws SQLException {
        // This drains the source with next(), leaving the source positioned after its last row.
        List<RowsData.RowData> allRowDatas = new ArrayList<>();
        while (gaussResultSet.next()) {
            if (isForColumns) {
                // Column 4 holds a type name as text. It is replaced in place by its
                // java.sql.Types code, and a name GaussTypeToJava does not know becomes
                // Types.OTHER (1111).
                RowsData.FieldDef[] fieldDefs = gaussResultSet.rowsData.getFieldDefs();
                FieldType fieldType = fieldDefs[4].getFieldType();
                RowsData.RowData rowData = gaussResultSet.rowsData.getCurrentRowData();
                String dataTypeValue =
                    rowData.getValue(4, fieldType, String.class, gaussResultSet.rowsData.isBigEndianess(),
                        null, (GaussConnection) gaussResultSet.gaussStatement.getConnection(), fieldDefs[4].isArray());
                Integer javaType = GaussTypeToJava.getJavaType(dataTypeValue);
                if (javaType == null) {
                    javaType = java.sql.Types.OTHER;
                }
                RowsData.FieldValue fieldValue =
                    new RowsData.FieldValue(4, BytesUtil.getBytes(javaType, gaussResultSet.rowsData.isBigEndianess()));
                rowData.setValue(4, fieldValue);
                allRowDatas.add(rowData);
            } else {
                allRowDatas.add(gaussResultSet.rowsData.getCurrentRowData());
            }
        }
        RowsData.RowData[] allDatas = allRowDatas.toArray(new RowsData.RowData[0]);
        if (isForColumns) {
            RowsData.FieldDef[] fieldDefs = gaussResultSet.rowsData.getFieldDefs();
            // Column 4's type is switched to INTEGER only after the loop, because the loop still
            // reads the value with its original type.
            fieldDefs[4].setFieldType(FieldType.INTEGER);
        }
        rowsData =
            new RowsData(gaussResultSet.rowsData.getFieldDefs(), allDatas, 0, gaussResultSet.gaussStatement
                .isBigEndianess() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN, gaussResultSet.gaussStatement
                .gaussConnection);

        // The cursor is set before the first row, so the first next() returns row 0, like a fresh
        // result set.
        rowsData.beforeFirst();
    }

    @Override
    public void close() throws SQLException {
        // Closing only drops the rows. next and isClosed detect a closed set by rowsData being
        // null.
        rowsData = null;
        isOfflineResult = false;
    }

    @Override
    public boolean next() throws SQLException {
        if (rowsData == null) {
            throw new SQLException("ResultSet operation not allowed after ResultSet closed.");
        } else {
            return rowsData.next();
        }
    }

    /**
     * Checks to see if the result set has been closed.
     *
     * @return boolean whether the result set is closed.
     * @throws SQLException SQLException
     */
    @Override
    public boolean isClosed() throws SQLException {
        return rowsData == null;
    }

    /**
     * this is an offline result set. the statement object has no use.
     * return null instead.
     * @return this is offline result set, statement is null.
     * @throws SQLException just ignore
     */
    @Override
    public Statement getStatement() throws SQLException {
        return null;
    }
}
