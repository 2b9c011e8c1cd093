package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussPrepareStatement;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;
import com.huawei.gauss.jdbc.inner.GaussResultSetImpl;
import com.huawei.gauss.jdbc.inner.GaussStatementImpl;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * This a represent of the callableParams.
 */
public class CallableParams
{
    /**
     * Parameter direction codes; INOUT (3) equals IN | OUT.
     */
    public static final int PARAM_IN = 1;

    public static final int PARAM_OUT = 2;

    public static final int PARAM_INOUT = 3;

    /**
     * Length codes of an out value in the bitmap: null, 4 bytes, 8 bytes or variable length.
     */
    private static final int NULL_LENGTH = 0;

    private static final int FOUR_LENGTH = 1;

    private static final int EIGHT_LENGTH = 2;

    private static final int CHANGE_LENGTH = 3;

    /**
     * Store the mapping relationship of the out parameter's index corresponding to the index of all the parameters.
     * The key of the map is real parameter index, and the value of map is the index of out parameter
     */
    protected final Map<Integer, Integer> paramIndex2outIndex = new HashMap<Integer, Integer>();

    /**
     * Store the mapping relationship of the out parameter's name corresponding to the index of all the parameters.
     * The key of the map is the name of the out parameters, the value of map is the index of the out parameter.
     */
    protected final Map<String, Integer> paramName2outIndex = new HashMap<String, Integer>();

    /**
     * The result of all the out parameters
     */
    private GaussResultSet outParamResultSet;

    private int outParamCount = 0;

    private RowsData.FieldValue[] outValues = null;

    private CallableParamDef[] outParamsDef = null;

    private GaussStatement gaussStatement = null;

    private final boolean isBigEndianess;

    /**
     * Byte order is taken from the connection's IO client here and used for converting every out
     * value later. The out-parameter result set starts with no data and gets the connection's
     * result-set handlers.
     */
    public CallableParams(GaussStatement stmt) throws SQLException
    {
        gaussStatement = stmt;
        GaussStatementImpl statement = (GaussStatementImpl) stmt;
        GaussConnectionImpl gaussConnection = (GaussConnectionImpl) statement.getConnection();
        isBigEndianess = gaussConnection.getIOClient().isBigEndian();
        GaussResultSetImpl resultSetImpl = new GaussResultSetImpl(statement, null);

        gaussConnection.getZenithDriver().getChannelHandlerFactory()
                .createResultSetCHandlers(resultSetImpl.getChannelHandlers(), gaussConnection);

        // result set holding the out parameter values
        this.outParamResultSet = resultSetImpl;
    }

    /**
     * Decode the parameters space in the callableParams struct
     * 
     * @param buffer the input buffer which contains the decode content
     * @throws SQLException if something failed
     */
    public void decodeCallableParamDefs(ByteBuffer buffer) throws SQLException
    {
        // clear the parameters info before the decode
        outParamCount = 0;
        paramIndex2outIndex.clear();
        paramName2outIndex.clear();
        outValues = null;

        // The count comes first, then that many definitions in order; the out index of a
        // definition is its array position plus one.
        outParamCount = buffer.getInt();
        outParamsDef = new CallableParamDef[outParamCount];

        for (int i = 0; i < outParamCount; i++)
        {
            CallableParamDef oneParamDef = new CallableParamDef();
            oneParamDef.decodeCallableParamDef(buffer, gaussStatement);

            // add the parameter info to the parameter array
            outParamsDef[i] = oneParamDef;
        }

        // Index and name maps are built only for a prepared statement with exactly one cached
        // parameter set; otherwise they stay empty and every lookup by index or name fails
        // validation.
        if (gaussStatement instanceof GaussPrepareStatement)
        {
            GaussPrepareStatement ps = (GaussPrepareStatement) gaussStatement;
            if (ps.getParamsData().getParamsCache().size() == 1)
            {
                ParamsData.ParamData paramData = (ParamsData.ParamData) ps.getParamsData().getParamsCache().get(0);
                // Parameter and out indexes are both 1-based. Example: out flags on parameters 2
                // and 4 give 2->1 and 4->2. Out flags beyond outParamCount are counted but not
                // mapped, so the check below throws.
                int count = 0;
                for (int i=0; i<paramData.params.length; i++)
                {
                    if (paramData.isOutParam(i))
                    {
                        if (count < outParamCount)
                        {
                            paramIndex2outIndex.put(i+1, count+1);
                            // A repeated name keeps the out index of its last occurrence.
                            paramName2outIndex.put(outParamsDef[count].paramName, count+1);
                        }
                        count++;
                    }
                }
                // Thrown after the maps are partly filled; the next decode clears them first.
                if (count != outParamCount)
                {
                    throw ExceptionUtil.illegalJDBCArgumentException("out parameter count("+outParamCount+
                            ") is not equal to register out parameter count("+count+")");
                }
            }
        }
    }

    /**
     * Decode the values in the callableParams struct
     * 
     * @param buffer the input buffer which contains the decode content
     * @throws SQLException if something failed
     */
    public void decodeCallableOutParamValues(ByteBuffer buffer) throws SQLException
    {
        // skip the header fields
        buffer.getShort();

        buffer.getShort();

        buffer.get();

        // compute the bitmap length, 2 bits per parameter,
        // growing in steps of 4 bytes beyond the first 12 parameters

        int bitmapLen = 0;
        // Two bits per value: 3 bytes cover 12 values and every further 16 values add 4 bytes.
        // Example: 12 gives 3, 13 gives 7, 28 gives 7, 29 gives 11.
        if (outParamCount <= 12)
        {
            bitmapLen = 3;
        }
        else
        {
            bitmapLen = 3 + ((((outParamCount - 12 + 15) / 16) * 4));
        }

        // read the bitmap out
        byte[] bitmap = new byte[bitmapLen];
        buffer.get(bitmap);

        // decode the data row
        outValues = new RowsData.FieldValue[outParamCount];
        int columnFlag = -1;
        int j = 0;
        for (j = 0; j < outParamCount; j++)
        {
            // Each bitmap byte holds four 2-bit flags, lowest bits first; j >> 2 picks the byte
            // and the shift at the end of the loop exposes the next flag.
            if (j % 4 == 0)
            {
                columnFlag = bitmap[j >> 2];
            }

            switch (columnFlag & 3)
            {
                case NULL_LENGTH: {
                    // A null value consumes no buffer bytes and is stored with length -1.
                    outValues[j] = new RowsData.FieldValue(-1, new byte[0]);
                    break;
                }
                case FOUR_LENGTH: {
                    byte[] bytes4 = new byte[4];
                    buffer.get(bytes4);
                    outValues[j] = new RowsData.FieldValue(4, bytes4);
                    break;
                }
                case EIGHT_LENGTH: {
                    byte[] bytes8 = new byte[8];
                    buffer.get(bytes8);
                    outValues[j] = new RowsData.FieldValue(8, bytes8);
                    break;
                }
                case CHANGE_LENGTH: {
                    byte[] len = new byte[2];
                    buffer.get(len);

                    // The length prefix is an unsigned 16-bit value (0 to 65535) in the buffer's
                    // byte order.
                    int curColumnLength = BytesUtil.toUnsignedShort(len, 0, buffer.order().equals(ByteOrder.BIG_ENDIAN));

                    // calculate this column's length with the 4-byte alignment
                    int curColumnTmp = curColumnLength + ((4 - ((curColumnLength + 2) % 4)) % 4);

                    // Padding makes prefix plus data a multiple of 4: length 5 reads 6 bytes (2 +
                    // 6 = 8), length 6 reads 6, length 0 reads 2.
                    byte[] bytes = new byte[curColumnTmp];
                    buffer.get(bytes);
                    // Keeps the unpadded length, so any padding bytes sit past the value length in
                    // the array.
                    outValues[j] = new RowsData.FieldValue(curColumnLength, bytes);
                }
                    break;
            }

            columnFlag = columnFlag >> 2;
        }
    }

    /**
     * Get a field out value by index, this is for the proc columns
     * 
     * @param columnIndex the index of this column
     * @return the out param object
     */
    public <T> T getCallableOutValueByColumnIndex(int columnIndex, Class<T> desireType, Calendar cal)
            throws SQLException
    {
        // Validation guarantees the key exists, so unboxing the map value cannot throw. Both
        // decode steps must have run first; outValues is null until the values are decoded.
        isValidIndex(columnIndex);
        int realOutIndex = paramIndex2outIndex.get(columnIndex);

        FieldType fieldType = outParamsDef[realOutIndex - 1].paramType;

        try
        {
            return outValues[realOutIndex - 1].getValue(fieldType, desireType, isBigEndianess, cal,
                    (GaussConnection) gaussStatement.getConnection(), false);
        }
        catch (RuntimeException e)
        {
            StringBuilder err = new StringBuilder();
            err.append("Get column [");
            err.append(fieldType.getName());
            err.append("] value failed");
            err.append(", cause data type is [");
            err.append(fieldType.getName());
            err.append("], but desired data type is [");
            err.append(desireType.getName()).append("].");

            // Conversion failures become an SQLException with state S1002 and vendor code 635,
            // keeping the original as cause.
            throw ExceptionUtil.processJDBCException(err.toString(), "S1002", 635, e);

        }
    }

    /**
     * Get a field out value by parameter name, this is for the proc columns
     * 
     * @param columnName the name of this column
     * @return the out param object
     */
    public <T> T getCallableOutValueByColumnName(String columnName, Class<T> desireType, Calendar cal)
            throws SQLException
    {
        // Unlike lookup by index, a RuntimeException from conversion here is not wrapped and
        // reaches the caller as is.
        isValidName(columnName);

        int realOutIndex = paramName2outIndex.get(columnName);
        FieldType fieldType = outParamsDef[realOutIndex - 1].paramType;

        return outValues[realOutIndex - 1].getValue(fieldType, desireType, isBigEndianess, cal,
                (GaussConnection) gaussStatement.getConnection(), false);
    }

    /**
     * Maps the given column name to its column index
     * 
     * @param columnName the name of this column
     * @return the out param index
     * @throws SQLException if the column not find
     */
    public int getColumnIndex(String columnName) throws SQLException
    {
        isValidName(columnName);
        // Returns the 1-based out index, not the parameter's position in the call.
        return paramName2outIndex.get(columnName);
    }

    /**
     * Get the value is null or not by parameter index.
     * 
     * @param columnIndex the index of this column
     * @return true if the SQL NULL value, otherwise false
     */
    public boolean wasNull(int columnIndex) throws SQLException
    {
        // Requires decodeCallableOutParamValues to have run for the current definitions.
        isValidIndex(columnIndex);

        int realOutIndex = paramIndex2outIndex.get(columnIndex);
        return outValues[realOutIndex - 1].wasNull();
    }

    /**
     * Get the column identified by columnIndex's type
     * 
     * @param columnIndex the index of the column in the out parameters
     * @return the type of the parameter
     */
    public FieldType getColumnType(int columnIndex) throws SQLException
    {
        isValidIndex(columnIndex);

        int realOutIndex = paramIndex2outIndex.get(columnIndex);
        return outParamsDef[realOutIndex - 1].paramType;
    }

    /**
     * The definition of the parameter
     */
    public static class CallableParamDef
    {
        String paramName;

        FieldType paramType;

        int size;

        int paramPrecision;

        int paramScale;

        int inOutType;

        public void decodeCallableParamDef(ByteBuffer buffer, GaussStatement gaussStatement) throws SQLException
        {
            // The name is a fixed 68-byte field, converted with the connection's charset.
            byte[] name = new byte[68];
            buffer.get(name);
            paramName = BytesUtil.toStringForColumnName(name,
                    ((GaussConnectionImpl) gaussStatement.getConnection()).getIOClient().getCharset());

            // the data_width is read as two bytes, its meaning depends on the parameter type
            byte[] width = new byte[2];
            buffer.get(width);

            inOutType = buffer.get();

            // the type of this call_param
            byte gsType = (byte) buffer.get();
            paramType = FieldType.getFieldType(gsType);
            if (paramType == FieldType.NUMERIC || paramType == FieldType.DECIMAL)
            {
                // the data_width is split into two bytes, the first represents precision, and the second
                // represents scale.
                paramPrecision = width[0];
                paramScale = width[1];
            }
            else if (paramType == FieldType.TIMESTAMP || paramType == FieldType.DATE
                    || paramType == FieldType.TIMESTAMP_TZ_FAKE || paramType == FieldType.TIMESTAMP_LTZ
                    || paramType == FieldType.TIMESTAMP_TZ)
            {
                /*
                 * For datetime types the first byte of data_width holds the precision.
                 */
                paramPrecision = width[0];
            }
            else
            {
                // For other types the width is a signed 16-bit size in the buffer's byte order;
                // precision and scale stay 0.
                size = BytesUtil.toShort(width, buffer.order().equals(ByteOrder.BIG_ENDIAN));
            }
        }

        /**
         * @return the paramName
         */
        public String getParamName()
        {
            return paramName;
        }

        /**
         * @param paramName the paramName to set
         */
        public void setParamName(String paramName)
        {
            this.paramName = paramName;
        }

        /**
         * @return the paramType
         */
        public FieldType getParamType()
        {
            return paramType;
        }

        /**
         * @param paramType the paramType to set
         */
        public void setParamType(FieldType paramType)
        {
            this.paramType = paramType;
        }

        /**
         * @return the size
         */
        public int getSize()
        {
            return size;
        }

        /**
         * @param size the size to set
         */
        public void setSize(int size)
        {
            this.size = size;
        }

        /**
         * @return the paramPrecision
         */
        public int getParamPrecision()
        {
            return paramPrecision;
        }

        /**
         * @param precision the paramPrecision to set
         */
        public void setParamPrecision(int precision)
        {
            this.paramPrecision = precision;
        }

        /**
         * @return the paramScale
         */
        public int getParamScale()
        {
            return paramScale;
        }

        /**
         * @param scale the paramScale to set
         */
        public void setParamScale(int scale)
        {
            this.paramScale = scale;
        }

        /**
         * @return the inOutType
         */
        public int getInOutType()
        {
            return inOutType;
        }

        /**
         * @param inOutType the inOutType to set
         */
        public void setInOutType(int inOutType)
        {
            this.inOutType = inOutType;
        }

    }

    /**
     * Rejects indexes below 1 first, then any index that is not a mapped out parameter, which
     * includes IN parameters.
     */
    public void isValidIndex(int columnIndex) throws SQLException
    {
        // validate parameter index
        if (columnIndex <= 0)
        {
            throw ExceptionUtil.illegalJDBCArgumentException("Column index must larger than 0!");
        }

        if (!paramIndex2outIndex.containsKey(columnIndex))
        {
            throw ExceptionUtil.illegalJDBCArgumentException("invalid column index");
        }
    }

    /**
     * Names are matched exactly, case included.
     */
    public void isValidName(String columnName) throws SQLException
    {
        if (!paramName2outIndex.containsKey(columnName))
        {
            throw ExceptionUtil.illegalJDBCArgumentException("invalid column name");
        }
    }

    /**
     * Check the data type of the column is Lob or not
     * 
     * @param columnIndex the index of this column
     * @return is true if the data type is lob, otherwise false
     */
    public boolean checkLobType(int columnIndex) throws SQLException
    {
        isValidIndex(columnIndex);

        int realOutIndex = paramIndex2outIndex.get(columnIndex);
        FieldType type = outParamsDef[realOutIndex - 1].paramType;
        // IMAGE counts as a LOB alongside BLOB and CLOB.
        return (type == FieldType.BLOB || type == FieldType.CLOB || type == FieldType.IMAGE);

    }

    /**
     * get the name of a column with its index
     * 
     * @param columnIndex the index of this column
     * @return the name of this column
     * @throws SQLException if error occurs
     */
    public String getColumnName(int columnIndex) throws SQLException
    {
        isValidIndex(columnIndex);

        int realOutIndex = paramIndex2outIndex.get(columnIndex);
        return outParamsDef[realOutIndex - 1].paramName;
    }

    public GaussResultSet getOutParamResultSet()
    {
        return outParamResultSet;
    }
}
