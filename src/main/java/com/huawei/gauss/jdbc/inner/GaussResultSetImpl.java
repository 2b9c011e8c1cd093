/*
 * Wraps the rows of one executed statement as a forward-only, read-only JDBC result set. next()
 * walks the installed RowsData and, once it runs dry while the server still reports rows, asks
 * GaussResultSetHelper for the next batch. Each row reached is counted on the owning statement,
 * which can stop iteration through isReachMaxSize(). The typed getters check the 1-based column
 * index and read through RowsData, recording the column in lastReadFieldIndex so wasNull() can
 * report on the last read. LOB and array columns hold locator bytes that are turned into
 * GaussBlobImpl or GaussClobImpl objects and loaded from the server before their contents are
 * used. Scrolling, updates and several JDBC types are rejected or answered with fixed values.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.channel.context.statement.RowsData;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussResultSet;
import com.huawei.gauss.jdbc.GaussStatement;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.ZenithJDBCInterface.Description;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * Forward-only, read-only result set backed by {@link RowsData}. Update methods are not supported.
 */
public class GaussResultSetImpl extends ChannelExecutor implements GaussResultSet
{
    /**
     * Simple statement.
     */
    protected GaussStatementImpl gaussStatement;

    /**
     * Pointer to row data.
     */
    protected RowsData rowsData;

    /**
     * Fetch rows before fetch data.
     */
    protected int fetchRows;

    /**
     * Server info.
     */
    protected String serverInfo = "";

    /**
     * is used for wasNull.
     */
    protected int lastReadFieldIndex = -1;

    /**
     * Is offline or not.
     */
    protected boolean isOfflineResult = false;

    /**
     * Is closed or not.
     */
    protected boolean isClosedFlag = false;

    /**
     * SQL query.
     */
    private String sql;
    
    /**
     * Warning chain returned by getWarnings. Other code sets it through setSqlWarning, and
     * clearWarnings resets it to null. It starts as null, so a new result set reports no warnings.
     */
    private SQLWarning sqlWarning ;

    /**
     * GaussResultSetImpl constructor.
     * 
     * @param gaussStatement
     *            Statement
     * @param sql
     *            sql
     */
    public GaussResultSetImpl(GaussStatement gaussStatement, String sql)
    {
        // The cast requires the statement to be a GaussStatementImpl; any other GaussStatement
        // implementation fails here with ClassCastException. The sql string is kept so setRowsData
        // can hand it to each RowsData it installs.
        this.gaussStatement = (GaussStatementImpl) gaussStatement;
        this.sql = sql;
    }

    // **********************************************************
    // NEXT
    // **********************************************************
    private void checkStatementLangType() throws SQLException {
    	// The language type is read from the statement returned by getStatement(), so the check
    	// follows whichever statement this set was created for.
    	GaussStatement stat = (GaussStatement) this.getStatement();
        // language type 4 is a PL/SQL statement
        if(stat.getLangType() == 4)
        {
        	throw ExceptionUtil.illegalJDBCArgumentException("can't retrieve data for PLSQL statement by using next");
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#next()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean next() throws SQLException
    {
        // The closed check runs before the language check. A closed, non-offline set of a PL/SQL
        // statement therefore reports closure, not the language error.
        isClosedResult();
        checkStatementLangType();
        // hasNext stays false when no RowsData is installed or gaussStatement.isReachMaxSize() is
        // already true. next() then reports the end without moving any cursor.
        boolean hasNext = false;
        if (rowsData != null) 
        {
        	// isReachMaxSize is consulted before advancing. Once it turns true, every later next()
        	// returns false even if the current batch or the server still holds rows.
        	if(!gaussStatement.isReachMaxSize()){
        		hasNext = rowsData.next();

                // fetch the next batch of rows from the server
                if (!hasNext && rowsData.hasMoreRows())
                {
                    // fetchMoreRows returns the RowsData to use from now on, and the field is
                    // replaced. The following next() therefore steps into the new batch, and later
                    // getters and wasNull() all read from it.
                    rowsData = GaussResultSetHelper.fetchMoreRows(gaussStatement, this, rowsData);
                    hasNext = rowsData.next();
                }
                // The statement's row counter only grows for a row actually reached, so a false
                // return leaves it unchanged.
                if(hasNext){
            		gaussStatement.incCurrRowSize();
            	}	
        	}
        }
        return hasNext;
    }

    // **********************************************************
    // CLOSE
    // **********************************************************
    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#close()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void close() throws SQLException 
    {
    	// A second close() returns here without contacting the server again.
    	if(isClosed())
    		return ;
    	try
    	{
	        // Close the result if is dirty set.
	        if (rowsData != null && rowsData.isNeedClear()) 
	        {
	            // The server-side release through GaussResultSetHelper.close only happens when the
	            // current RowsData reports that it needs clearing. A set with no RowsData, or a
	            // batch that needs no clearing, is just marked closed.
	            GaussResultSetHelper.close(this, gaussStatement);
	            
	        }
    	}
    	finally
    	{
    		// Mark.
            this.isClosedFlag = true;
            // These steps sit in finally, so the set is marked closed and rowsData dropped even if
            // the helper throws. Later getters then fail the closed check instead of touching the
            // released rows.
            rowsData = null;
    	}

    }

    // **********************************************************
    // wasNull
    // **********************************************************
    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#wasNull()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean wasNull() throws SQLException
    {
        // lastReadFieldIndex stays -1 until some getter has read a column, so calling wasNull()
        // before any read throws.
        this.isClosedResult();
        // has get data 
        if(lastReadFieldIndex == -1){
            throw ExceptionUtil.illegalJDBCArgumentException("has not get data");
        }

        // Default value is true
        boolean isNull = true;
        // With no RowsData installed, the default answer of true is returned.
        if (rowsData != null)
        {
            // Get data by last read column index. For static, just get the
            // previous column
            // null info of the data value.
            rowsData.validIndex(lastReadFieldIndex);
            rowsData.validateCurrentIndex();

            // Has  any data.
            isNull = rowsData.wasNull(lastReadFieldIndex);
        }
        return isNull;
    }

    // **********************************************************
    // getXXX
    // **********************************************************
    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getString(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public String getString(int columnIndex) throws SQLException
    {
        isClosedResult();
        // The column index is validated before the cursor. A SQL NULL then returns null at once.
        // That early path sets lastReadFieldIndex itself because getValueByColumnIndex, which
        // normally records it, is never called.
        rowsData.validIndex(columnIndex);
        // Check the column index first, then current index
        rowsData.validateCurrentIndex();
        // If the data is null then return null
        if (rowsData.wasNull(columnIndex)) 
        {
            this.lastReadFieldIndex = columnIndex;
            return null;
        }
  
        String result = null;
        // The column's FieldType picks the conversion. CLOB, BLOB and IMAGE values are loaded and
        // decoded, BINARY and VARBINARY bytes are decoded with the connection charset, and RAW
        // bytes become text through BytesUtil.rawToHex. BOOLEAN goes through getBoolean, and every
        // other type is converted to String by RowsData.
        FieldType type = this.rowsData.getColumnType(columnIndex);
        // Check the data type, then get the data according to the data type.
        switch (type) 
        {
            case CLOB : 
                 result = this.resClob(columnIndex);
                break;
            case BINARY : 
            case VARBINARY : 
            	{
	                byte[] bin = this.getValueByColumnIndex(columnIndex, byte[].class);
	                // The connection is cast to GaussConnectionImpl to reach the IO client's
	                // charset, so the same stored bytes can yield different text under different
	                // connection charsets.
	                result = new String(bin,((GaussConnectionImpl) gaussStatement.getConnection()).getIOClient().getCharset());
	            }
                break;
            case RAW : 
            	{
	                byte[] bin = this.getValueByColumnIndex(columnIndex, byte[].class);
	                result = BytesUtil.rawToHex(bin);
	            }
				break;
            case BLOB : 
            case IMAGE :
                // BLOB and IMAGE content is fetched in full and decoded as text in the connection
                // charset, the same way as BINARY values.
                result = this.resImageBlob(columnIndex);
        		break;
            case BOOLEAN :
            	{
            		// getBoolean returns a primitive that is boxed here, so the rendered text is
            		// always "true" or "false". SQL NULL has already returned null above.
            		Object obj = this.getBoolean(columnIndex);
            		if(obj!=null){
            			result = obj.toString();
            		}
            	}

            		break;
            default: 
        		// Numbers, dates and character types all reach this branch, so their text form is
        		// whatever RowsData.getValue produces for String.class.
        		result = this.getValueByColumnIndex(columnIndex, String.class);
        }
        return result;
    }
    
    
    private String resImageBlob(int columnIndex) throws SQLException{
    	// Turns the column's locator bytes into a blob, pulls all of its data from the server and
    	// reads it from position 1 for its whole length. JDBC lob positions are 1-based, and the
    	// length is narrowed to int. The bytes are decoded with the connection charset and the
    	// blob is freed. If createBlob yields null, the result stays null.
    	String result = null;
    	byte[] blobs = this.getValueByColumnIndex(columnIndex,byte[].class);
        GaussBlobImpl blob = GaussLobHelper.createBlob(blobs, this.gaussStatement.isBigEndianess());
        if(blob != null){
            blob.setResultSet(this);
            blob.fetchAllDataFromServer();
            result = new String(blob.getBytes(1,(int) (blob.length())),((GaussConnectionImpl) gaussStatement.getConnection()).getIOClient().getCharset());
            blob.free();
        }
        return result;
    }
    
    //parse array element.
    private void parseArrayElement(int elementCount, int readOffset,byte[] te, int dataType, GaussArrayImpl arrayImpl) throws SQLException{
        // Reads elementCount element descriptors of 16 bytes each, starting at readOffset, as four
        // 4-byte ints. Only the second int (where the value starts in te) and the third (its size
        // in bytes) are kept; the first and fourth are stepped over. Example: with readOffset 16
        // and two elements, the descriptors occupy bytes 16 to 31 and 32 to 47. Each value is
        // copied from te between valueOffset and valueOffset + valueSize.
        int valueOffset = 0;
        int valueSize = 0;
        // Every int in the payload, descriptor fields and integer element values alike, is decoded
        // with the statement's byte order.
        boolean isBigEndianess = this.gaussStatement.isBigEndianess();

        for (int index = 0; index < elementCount; ++index) {
            BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            valueOffset = BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            valueSize = BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            Object valuObject = null;
            // A value offset of -1 skips the switch, so that element stays null and its data type
            // is never checked.
            if (valueOffset != -1) {
                // dataType is the element code already reduced by 20000 in getArrayValues. Codes 1
                // and 17 are decoded as ints and codes 8, 9 and 10 as strings in the connection
                // charset. Any other code throws IllegalArgumentException, which is not an
                // SQLException. Each decoded element also resets the array's JDBC type from the
                // same code.
                switch (dataType) {
                    case 1:
                    case 17:
                        arrayImpl.setJdbcType(FieldType.getJdbcType(dataType));
                        valuObject = BytesUtil.toInt(Arrays.copyOfRange(te, valueOffset, (valueOffset + valueSize)), isBigEndianess);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        arrayImpl.setJdbcType(FieldType.getJdbcType(dataType));
                        valuObject = BytesUtil.toString(Arrays.copyOfRange(te, valueOffset, (valueOffset + valueSize)),  ((GaussConnectionImpl) gaussStatement.getConnection()).getIOClient().getCharset());
                        break;
                    default:
                        throw new IllegalArgumentException("Currently only support integer and string data type.");
                }
            }
            // Elements are appended in descriptor order, nulls included, so list position i holds
            // element i of the stored array.
            arrayImpl.getListValues().add(valuObject);
        }

    }
    /**
     * get array as the blob to client.
     * @param columnIndex
     * @throws SQLException 
     */
    private boolean getArrayValues(int columnIndex, GaussArrayImpl arrayImpl) throws SQLException {
        // Returns true only when the column value itself is null, which callers turn into a null
        // array. Otherwise the locator becomes a blob whose full data is fetched. The first 16
        // bytes hold four header ints and the element descriptors start right after them. The
        // method fills arrayImpl and returns false.
        byte[] blobs = this.getValueByColumnIndex(columnIndex, byte[].class);
        if (blobs == null) {
            return true;
        }
        boolean isBigEndianess = this.gaussStatement.isBigEndianess();
        GaussBlobImpl blob = GaussLobHelper.createBlob(blobs, isBigEndianess);
        // If createBlob returns null, nothing is parsed and false is still returned, so the caller
        // gets an array with no elements rather than null.
        if (blob != null) {
            blob.setResultSet(this);
            blob.fetchAllDataFromServer();
            byte[] te = blob.getBytes(1, (int)(blob.length()));
            int readOffset = 0; 
            // array element count.
            int elementCount = BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            // array type.
            BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            // element data type.
            int dataType = BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            //element reserved filed.
            BytesUtil.toInt(Arrays.copyOfRange(te, readOffset, (readOffset + 4)), isBigEndianess);
            readOffset += 4;
            // The stored element code is offset by 20000: a stored 20001 becomes 1 and a stored
            // 20009 becomes 9, which are codes parseArrayElement switches on. A stored -1 is kept
            // as -1 and reaches the throwing default branch there, unless every element is null.
            if(dataType!=-1){
                dataType = dataType - 20000;
            }
            this.parseArrayElement(elementCount, readOffset, te, dataType, arrayImpl);
            blob.free();
        }
        return false;
    }
    
    /**
     * clob function.
     * 
     * @param columnIndex columnIndex
     * @return String content 
     * @throws SQLException SQLException
     */
    private String resClob(int columnIndex) throws SQLException
    {
    	String result = null;
    	// Unlike the BLOB path, there is no explicit fetchAllDataFromServer call here. The text
    	// comes from clob.getContent(), and the clob is freed once read. A null from createClob
    	// leaves the result null.
    	byte[] bs = this.getValueByColumnIndex(columnIndex, byte[].class);
        GaussClobImpl clob = GaussLobHelper.createClob(bs, this.gaussStatement.isBigEndianess());
        if(clob != null){
            clob.setResultSet(this);
            result = clob.getContent();
            clob.free();
        } 
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBoolean(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean getBoolean(int columnIndex) throws SQLException 
    {
        // A null from RowsData is mapped to false instead of being unboxed, so callers need
        // wasNull() to tell a false value from a missing one. With no RowsData installed the
        // answer is also false.
        isClosedResult();
        boolean result = false;
        if (rowsData != null) 
        {
            Boolean temp = this.getValueByColumnIndex(columnIndex, Boolean.class);
            if (temp != null) 
            {
                result = temp;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getByte(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public byte getByte(int columnIndex) throws SQLException 
    {
        // With no RowsData installed the result is 0. Otherwise the Byte that RowsData returns for
        // the column is unboxed as is.
        isClosedResult();
        byte result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Byte.class);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getShort(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public short getShort(int columnIndex) throws SQLException 
    {
        // Same pattern as getByte, with RowsData converting the column to Short.
        isClosedResult();
        short result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Short.class);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getInt(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getInt(int columnIndex) throws SQLException 
    {
        // RowsData converts the column to Integer and the value is unboxed. getObject and
        // getResult2Object use this for INTEGER columns and follow it with a wasNull() check.
        isClosedResult();
        int result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Integer.class);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getLong(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public long getLong(int columnIndex) throws SQLException 
    {
        // Used by getResult2Object for BIGINT columns. The conversion to Long is done by RowsData,
        // and this method only unboxes it.
        isClosedResult();
        long result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Long.class);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFloat(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public float getFloat(int columnIndex) throws SQLException 
    {
        // Conversion to float is left to RowsData for whatever type the column has.
        isClosedResult();
        float result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Float.class);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDouble(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public double getDouble(int columnIndex) throws SQLException 
    {
        // getResult2Object uses this for REAL columns, so those surface from getObject as Double.
        isClosedResult();
        double result = 0;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Double.class);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(int, int)
     * is not supported, so use getBigDecimal(int column)
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException 
    {
        // The scale argument is not applied; the value comes back exactly as getBigDecimal(int)
        // produces it. With no RowsData installed the result is null.
        isClosedResult();
        BigDecimal result = null;
        if (rowsData != null)
        {
        	result = getBigDecimal(columnIndex);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBytes(int)
     * get CLOB BLOB IMAGE value as byte[]
     * get other string values as the byte[] which holds the origin value
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public byte[] getBytes(int columnIndex) throws SQLException 
    {
        // Like getString, the null path records lastReadFieldIndex itself so that wasNull() works
        // after a null read.
        isClosedResult();
        rowsData.validIndex(columnIndex);
        rowsData.validateCurrentIndex();
        // If the data is null then return null
        if (rowsData.wasNull(columnIndex)) 
        {
            this.lastReadFieldIndex = columnIndex;
            return null;
        }
        byte[] result = null;
        FieldType type = this.rowsData.getColumnType(columnIndex);
        // CLOB, BLOB and IMAGE are all read as blobs, so a CLOB yields its stored bytes without
        // any character decoding. Binary and character types return the bytes RowsData holds for
        // the column. Any other type, for instance INTEGER or DATE, throws a not-supported error
        // naming its JDBC type.
        switch (type) {
            case CLOB:
            case BLOB:
            case IMAGE:
                {
	                byte[] bs = this.getValueByColumnIndex(columnIndex, byte[].class);
		            GaussBlobImpl blob = GaussLobHelper.createBlob(bs, this.gaussStatement.isBigEndianess());
		            if(blob != null){
		                blob.setResultSet(this);
		                blob.fetchAllDataFromServer();
		                result = blob.getBytes(1, (int)(blob.length()));
		                blob.free();
		            }
	                break;
				}
            case BINARY:
            case VARBINARY:
            case RAW:
            case STRING:
            case CHAR:
            case VARCHAR:
                result = this.getValueByColumnIndex(columnIndex, byte[].class);
                break;
            default:
                throw ExceptionUtil.notSupportedFeature(type.getJdbcTypeName() + " type can not convert to bytes value.");
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Date getDate(int columnIndex) throws SQLException 
    {
        isClosedResult();
        Calendar calendar = null;
        if (gaussStatement != null) 
        {
            // When no calendar is given, the connection's default JVM calendar is fetched through
            // the IO client on every call. A null statement leaves the calendar null, and RowsData
            // receives it that way.
            calendar = ((GaussConnection) gaussStatement.getConnection()).getIOClient().getDefaultJVMCalendar();
        }
        Date result = null;
        if (rowsData != null)
        {
            result = this.getValueByColumnIndex(columnIndex, Date.class, calendar);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Time getTime(int columnIndex) throws SQLException 
    {
        isClosedResult();
        Calendar calendar = null;
        if (gaussStatement != null) 
        {
            calendar = ((GaussConnection) gaussStatement.getConnection()).getIOClient().getDefaultJVMCalendar();
        }
        Time result = null;
        if (rowsData != null) 
        {
            // The same default calendar as getDate(int) is used, so times read here and by
            // getTime(int, Calendar) agree only when the caller passes that calendar.
            result = this.getValueByColumnIndex(columnIndex, Time.class, calendar);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Timestamp getTimestamp(int columnIndex) throws SQLException 
    {
        isClosedResult();
        Calendar calendar = null;
        if (gaussStatement != null) 
        {
            calendar = ((GaussConnection) gaussStatement.getConnection()).getIOClient().getDefaultJVMCalendar();
        }
        Timestamp result = null;
        if (rowsData != null) 
        {
            // getObject routes DATE and every timestamp column type through this method, so those
            // columns surface from getObject as Timestamp built with the connection's default
            // calendar.
            result = this.getValueByColumnIndex(columnIndex, Timestamp.class, calendar);
        }
        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getAsciiStream(int)
     */
    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException 
    {
        // The ASCII and Unicode stream variants throw, by index and by label. Byte and character
        // streams are available through getBinaryStream and getCharacterStream.
        throw ExceptionUtil.notSupportedFeature("getAsciiStream(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getUnicodeStream(int)
     * @deprecated
     */
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException 
    {
        throw ExceptionUtil.notSupportedFeature("getUnicodeStream(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBinaryStream(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public InputStream getBinaryStream(int columnIndex) throws SQLException 
    {
        isClosedResult();
        // The whole value is read into memory by getBytes before wrapping, so types getBytes
        // rejects fail here the same way, and a SQL NULL gives a null stream.
        byte[] data = getBytes(columnIndex);
        if (data == null)
        {
            return null;
        }
        
        return new ByteArrayInputStream(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getString(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public String getString(String columnLabel) throws SQLException 
    {
        // findColumn maps the label to a 1-based index through RowsData. Most label-based getters
        // below delegate to their index form in this way.
        int index = findColumn(columnLabel);
        return getString(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBoolean(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean getBoolean(String columnLabel) throws SQLException 
    {
        return getBoolean(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getByte(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public byte getByte(String columnLabel) throws SQLException 
    {
        return getByte(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getShort(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public short getShort(String columnLabel) throws SQLException 
    {
        return getShort(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getInt(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getInt(String columnLabel) throws SQLException 
    {
        return getInt(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getLong(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public long getLong(String columnLabel) throws SQLException 
    {
        return getLong(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getFloat(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public float getFloat(String columnLabel) throws SQLException 
    {
        return getFloat(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDouble(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public double getDouble(String columnLabel) throws SQLException 
    {
        return getDouble(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
     * is not supported, so use getBigDecimal(int column)
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBytes(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public byte[] getBytes(String columnLabel) throws SQLException 
    {
        return getBytes(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Date getDate(String columnLabel) throws SQLException 
    {
        return getDate(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Time getTime(String columnLabel) throws SQLException 
    {
        return getTime(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getAsciiStream(java.lang.String)
     */
    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("getAsciiStream(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
     * @deprecated
     */
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("getUnicodeStream(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBinaryStream(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public InputStream getBinaryStream(String columnLabel) throws SQLException 
    {
        return getBinaryStream(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getWarnings()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public SQLWarning getWarnings() throws SQLException 
    {
        return sqlWarning;
        
    }

	/**
	 * Replaces the chain rather than appending to it.
	 */
	public void setSqlWarning(SQLWarning sqlWarning) {
		this.sqlWarning = sqlWarning;
	}

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#clearWarnings()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void clearWarnings() throws SQLException 
    {
        sqlWarning = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCursorName()
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public String getCursorName() throws SQLException
    {
        // Named cursors are not exposed; null is returned even on a closed set.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getMetaData()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public GaussResultSetMetaDataImpl getMetaData() throws SQLException 
    {
        // A new metadata object is built on each call from the field definitions of whatever
        // RowsData is installed at that moment. With no RowsData the result is null rather than an
        // empty description.
        isClosedResult();
        if (rowsData == null)
        {
            return null;
        }
        else
        {
            return new GaussResultSetMetaDataImpl(rowsData.getFieldDefs());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Object getObject(int columnIndex) throws SQLException 
    {
        isClosedResult();
        rowsData.validIndex(columnIndex);
        rowsData.validateCurrentIndex();
        FieldType type = this.rowsData.getColumnType(columnIndex);
        // Array columns are detected from the field definition, not from the FieldType. They are
        // returned as the Java array from GaussArrayImpl.getArray(), and all other columns are
        // mapped by type in getResult2Object.
        boolean isArrayType = this.rowsData.getFiledDef(columnIndex).isArray();
        if(isArrayType){
        	return this.getArrayForObject(columnIndex);
        }else{
        	 return this.getResult2Object(type, columnIndex);
        }
       
    }

    /**
     * get generic object.
     * (non-Javadoc).
     * 
     * @param columnIndex
     *            columnIndex.
     * @param type
     *            type.
     * @throws SQLException
     *             SQLException.
     * @return T.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The target class is matched by exact equality, so subclasses and primitive class objects
        // such as int.class fall through to the not-supported branch. Boxed numeric and boolean
        // targets come from the primitive getters and are therefore never null. Callers must check
        // wasNull() for those.
        if (type == null) {
            throw ExceptionUtil.illegalJDBCArgumentException("type parameter can not be null");
        }
        if (type.equals(String.class)) {
            return type.cast(this.getString(columnIndex));
        } else if (type.equals(Integer.class)) {
            return type.cast(this.getInt(columnIndex));
        } else if (type.equals(Boolean.class)) {
            return type.cast(this.getBoolean(columnIndex));
        } else if (type.equals(Byte.class)) {
            return type.cast(this.getByte(columnIndex));
        } else if (type.equals(Short.class)) {
            return type.cast(this.getShort(columnIndex));
        } else if (type.equals(Long.class)) {
            return type.cast(this.getLong(columnIndex));
        } else if (type.equals(Float.class)) {
            return type.cast(this.getFloat(columnIndex));
        } else if (type.equals(Double.class)) {
            return type.cast(this.getDouble(columnIndex));
        } else if (type.equals(BigDecimal.class)) {
            return type.cast(this.getBigDecimal(columnIndex));
        } else if (type.equals(byte[].class)) {
            return type.cast(this.getBytes(columnIndex));
        } else if (type.equals(Time.class)) {
            return type.cast(this.getTime(columnIndex));
        } else if (type.equals(Date.class)) {
            return type.cast(this.getDate(columnIndex));
        } else if (type.equals(Timestamp.class)) {
            return type.cast(this.getTimestamp(columnIndex));
        } else if (type.equals(LocalDate.class)) {
            // The java.time targets check the underlying value for null before converting.
            // LocalDate goes through getDate, so the connection's default calendar applies before
            // toLocalDate().
            Date date = this.getDate(columnIndex);
            return date == null ? null : type.cast(date.toLocalDate());
        } else if (type.equals(LocalDateTime.class)) {   
            Timestamp timestamp = this.getTimestamp(columnIndex);
            return timestamp == null ? null : type.cast(timestamp.toLocalDateTime());
        } else if (type.equals(LocalTime.class)) {
            Time time = this.getTime(columnIndex);
            return time == null ? null : type.cast(time.toLocalTime());
        } else if (type.equals(Clob.class)) {
            // this case is not support.
            throw ExceptionUtil.notSupportedFeature("Clob type is exceptional data type.");
        } else if (type.equals(Blob.class)) {
            // this case is not support.
            throw ExceptionUtil.notSupportedFeature("Blob type is exceptional data type.");
        } else {
            // Any other class is rejected with a not-supported error that names it, as Clob and
            // Blob are above.
            throw ExceptionUtil.notSupportedFeature("type parameter :" + type.toString() + " is exceptional data type.");
        }
    }

    /**
     * get generic object.
     * (non-Javadoc).
     * 
     * @param columnLabel
     *            columnLabel.
     * @param type
     *            type.
     * @throws SQLException
     *             SQLException.
     * @return T.
     */
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {

        return this.getObject(this.findColumn(columnLabel), type);
    }


    private Object getResult2Object(FieldType type, int columnIndex) throws SQLException{
    	// Each FieldType is read with the getter whose Java type fits it. CLOB becomes Clob,
    	// BINARY and VARBINARY become byte[], BLOB and IMAGE become Blob, BOOLEAN becomes Boolean,
    	// BIGINT becomes Long and INTEGER becomes Integer. REAL becomes Double, NUMERIC, DECIMAL
    	// and NUMBER2 become BigDecimal, the date and timestamp types become Timestamp, and
    	// anything else becomes String.
    	Object result = null;
        switch (type) {
            case CLOB:
                result = this.getClob(columnIndex);
                break;
            case BINARY:
            case VARBINARY:
                result = this.getBytes(columnIndex);
                break;
            case BLOB:
            case IMAGE:
                result = this.getBlob(columnIndex);
                break;
            case BOOLEAN:
                result = this.getBoolean(columnIndex);
                break;
            case BIGINT:
                result = this.getLong(columnIndex);
                break;
            case INTEGER:
                result = this.getInt(columnIndex);
                break;
            case REAL:
                result = this.getDouble(columnIndex);
                break;
            case NUMERIC:
            case DECIMAL:
            case NUMBER2:
                result = this.getBigDecimal(columnIndex);
                break;
            case DATE:
            case TIMESTAMP:
            case TIMESTAMP_TZ_FAKE:
            case TIMESTAMP_LTZ:
            case TIMESTAMP_TZ:
                result = this.getTimestamp(columnIndex);
                break;
            default:
                result = this.getString(columnIndex);
                break;
        }
        // Every branch reads the column and so sets lastReadFieldIndex to it. wasNull() then
        // checks that same column and replaces the result with null for SQL NULL; for example, a
        // null INTEGER column yields null instead of a boxed int.
        return wasNull() ? null : result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Object getObject(String columnLabel) throws SQLException 
    {
        return getObject(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#findColumn(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int findColumn(String columnLabel) throws SQLException 
    {
        // Returns 0 when no RowsData is installed. 0 is not a valid 1-based index, so getters that
        // go through isValidIndexColumn reject it afterwards. How labels are matched is up to
        // RowsData.getFieldIndex.
        int result = 0;
        if (rowsData != null) 
        {
            result = rowsData.getFieldIndex(columnLabel);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCharacterStream(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Reader getCharacterStream(int columnIndex) throws SQLException 
    {
        // The closed check is done by getString. The text is read in full and then wrapped, so a
        // CLOB column is loaded completely before the Reader exists.
        String data = getString(columnIndex);
        if (data == null)
        {
            return null;
        }
        return new StringReader(data);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getCharacterStream(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Reader getCharacterStream(String columnLabel) throws SQLException 
    {
        return getCharacterStream(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        isClosedResult();
        // Whatever RowsData returns for the column is passed back unchanged, with no mapping of
        // its own.
        return getValueByColumnIndex(columnIndex, BigDecimal.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBigDecimal(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBlob(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Blob getBlob(int columnIndex) throws SQLException 
    {
    	isClosedResult();
        // The raw column bytes are read first, so a null value returns null before checkLobColumn
        // runs, and only non-null values are type-checked. Here the byte order comes from
        // RowsData, not from the statement as in getString.
        byte[] value = this.getValueByColumnIndex(columnIndex,byte[].class);
        if(value==null)
        	return null;
        this.checkLobColumn(columnIndex);
        GaussBlobImpl blob = GaussLobHelper.createBlob(value, this.rowsData.isBigEndianess());
        // The blob comes back already filled from the server and linked to this result set. It is
        // not freed here, so releasing it is up to the caller.
        if(blob != null){
        	blob.setResultSet(this);
            blob.fetchAllDataFromServer();
        }
        return blob;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getClob(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Clob getClob(int columnIndex) throws SQLException {
    	isClosedResult();
        byte[] value = this.getValueByColumnIndex(columnIndex,byte[].class);
        if(value==null)
        	return null;
        this.checkLobColumn(columnIndex);
        GaussClobImpl clob = GaussLobHelper.createClob(value, this.rowsData.isBigEndianess());
        if(clob != null){
        	clob.setResultSet(this);
            // getLobString() is invoked so the text is loaded before the clob is handed out; the
            // clob stays linked to this result set and is not freed here.
            clob.getLobString();
        }
        return clob;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getBlob(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Blob getBlob(String columnLabel) throws SQLException
    {
        return this.getBlob(this.findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getClob(java.lang.String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Clob getClob(String columnLabel) throws SQLException
    {
        return this.getClob(this.findColumn(columnLabel));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isBeforeFirst()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isBeforeFirst() throws SQLException
    {
        isClosedResult();
        // Position queries are answered by RowsData. With no RowsData installed, isBeforeFirst,
        // isAfterLast, isFirst and isLast each return false.
        boolean isBeforeFirst = false;
        if (rowsData != null)
        {
            isBeforeFirst = rowsData.isBeforeFirst();
        }
        return isBeforeFirst;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isAfterLast()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isAfterLast() throws SQLException
    {
        isClosedResult();
        boolean isAfterLast = false;
        if (rowsData != null)
        {
            isAfterLast = rowsData.isAfterLast();
        }
        return isAfterLast;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isFirst()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isFirst() throws SQLException
    {
        isClosedResult();
        boolean isFirstRow = false;
        if (rowsData != null)
        {
            isFirstRow = rowsData.isFirst();
        }
        return isFirstRow;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#isLast()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isLast() throws SQLException
    {
        isClosedResult();
        boolean isLastRow = false;
        if (rowsData != null)
        {
            isLastRow = rowsData.isLast();
        }
        return isLastRow;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#beforeFirst()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void beforeFirst() throws SQLException
    {
        isClosedResult();
        // Repositioning is delegated to RowsData; with no RowsData the call does nothing.
        if (rowsData != null)
        {
            rowsData.beforeFirst();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#afterLast()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void afterLast() throws SQLException
    {
        isClosedResult();
        if (rowsData != null) 
        {
            rowsData.afterLast();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#first()
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean first() throws SQLException
    {
        // first, last, absolute, relative and previous do not move the cursor and simply return
        // false, without a closed check.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#last()
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean last() throws SQLException
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRow()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getRow() throws SQLException
    {
        // Gives 0 when no RowsData is installed, the JDBC value for having no current row.
        isClosedResult();
        int result = 0;
        if (rowsData != null)
        {
            result = rowsData.getRow();
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#absolute(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean absolute(int row) throws SQLException
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#relative(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean relative(int rows) throws SQLException
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#previous()
     */
    @Override
    @ZenithJDBCInterface(description = Description.NO_SUPPORT)
    public boolean previous() throws SQLException
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#setFetchDirection(int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.PART_SUPPORT)
    public void setFetchDirection(int direction) throws SQLException
    {
        // Only FETCH_FORWARD is accepted; any other direction raises an error with SQLState 0A000.
        // Nothing is stored, since getFetchDirection always answers FETCH_FORWARD.
        if (direction != ResultSet.FETCH_FORWARD) 
        {
            throw ExceptionUtil.processJDBCException("Fetch direction only support "
                    + "ResultSet.FETCH_FORWARD.", "0A000", 513);
        }
    }

    /*
     * (non-Javadoc).
     * 
     * @see java.sql.ResultSet#getFetchDirection()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getFetchDirection() throws SQLException
    {
        return ResultSet.FETCH_FORWARD;
    }

   
    /**
     * (non-Javadoc).
     * 
     * @see java.sql.ResultSet#setFetchSize(int)
     * @param rows the number of rows to fetch
     * @throws SQLException if a illegalJDBCargument exception.
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void setFetchSize(int rows) throws SQLException
    {
        // Zero is allowed and stored; negative values throw with the value in the message. The
        // value is kept in fetchRows, which getFetchRows returns.
        if (rows < 0)
        {
            throw ExceptionUtil.illegalJDBCArgumentException("Fetch rows >= 0 is not satisfied, rows is [" + rows + "].");
        }
        
        this.fetchRows = rows;
    }
    
    /**
     * get fetch row count on the resultset.
     * @return  get fetch row count.
     */
    public int getFetchRows(){
    	// Returns the value last stored by setFetchSize, or 0 before any call.
    	return this.fetchRows;
    }

    /**
     * (non-Javadoc).
     * 
     * @see java.sql.ResultSet#getFetchSize()
     * @throws SQLException if a exception happen.
     * @return  get the fetch size.
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getFetchSize() throws SQLException
    {
        // Reports the row count of the installed RowsData, not the fetchRows value set by
        // setFetchSize. For example, after setFetchSize(50) it still returns whatever
        // getRowCount() gives.
        this.isClosedResult();
        int result = 0;
        if (rowsData != null)
        {
            result = rowsData.getRowCount();
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getType()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getType() throws SQLException
    {
        // Fixed answers: the type is always TYPE_FORWARD_ONLY and the concurrency
        // CONCUR_READ_ONLY, whatever the statement asked for.
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getConcurrency()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getConcurrency() throws SQLException 
    {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowUpdated()
     */
    @Override
    public boolean rowUpdated() throws SQLException
    {
        // Row change detection is not offered; rowUpdated, rowInserted and rowDeleted all throw
        // the error built by ExceptionUtil.notSupportedFeature.
        throw ExceptionUtil.notSupportedFeature("rowUpdated");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowInserted()
     */
    @Override
    public boolean rowInserted() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("rowInserted");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#rowDeleted()
     */
    @Override
    public boolean rowDeleted() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("rowDeleted");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNull(int)
     */
    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        // Every updateXxx method in this class, by index or by label, throws the not-supported
        // error. The label variants never resolve the column first, so an unknown label gives the
        // same error.
        throw ExceptionUtil.notSupportedFeature("updateNull");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBoolean(int, boolean)
     */
    @Override
    public void updateBoolean(int columnIndex, boolean arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBoolean");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateByte(int, byte)
     */
    @Override
    public void updateByte(int columnIndex, byte arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateByte");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateShort(int, short)
     */
    @Override
    public void updateShort(int columnIndex, short arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateShort");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateInt(int, int)
     */
    @Override
    public void updateInt(int columnIndex, int arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateInt");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateLong(int, long)
     */
    @Override
    public void updateLong(int columnIndex, long arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateLong");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateFloat(int, float)
     */
    @Override
    public void updateFloat(int columnIndex, float arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateFloat");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDouble(int, double)
     */
    @Override
    public void updateDouble(int columnIndex, double arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateDouble");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBigDecimal(int, java.math.BigDecimal)
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBigDecimal");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateString(int, java.lang.String)
     */
    @Override
    public void updateString(int columnIndex, String arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateString");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBytes(int, byte[])
     */
    @Override
    public void updateBytes(int columnIndex, byte[] arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBytes");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDate(int, java.sql.Date)
     */
    @Override
    public void updateDate(int columnIndex, Date arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateDate");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTime(int, java.sql.Time)
     */
    @Override
    public void updateTime(int columnIndex, Time arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateTime");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTimestamp(int, java.sql.Timestamp)
     */
    @Override
    public void updateTimestamp(int columnIndex, Timestamp arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateTimestamp");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, int)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream arg, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateAsciiStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, int)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream arg, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBinaryStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, int)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader arg, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateCharacterStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object, int)
     */
    @Override
    public void updateObject(int columnIndex, Object arg, int scaleOrLength) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateObject");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(int, java.lang.Object)
     */
    @Override
    public void updateObject(int columnIndex, Object arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateObject");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNull(java.lang.String)
     */
    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateNull");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBoolean(java.lang.String, boolean)
     */
    @Override
    public void updateBoolean(String columnLabel, boolean arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBoolean");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateByte(java.lang.String, byte)
     */
    @Override
    public void updateByte(String columnLabel, byte arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateByte");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateShort(java.lang.String, short)
     */
    @Override
    public void updateShort(String columnLabel, short arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateShort");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateInt(java.lang.String, int)
     */
    @Override
    public void updateInt(String columnLabel, int arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateInt");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateLong(java.lang.String, long)
     */
    @Override
    public void updateLong(String columnLabel, long arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateLong");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateFloat(java.lang.String, float)
     */
    @Override
    public void updateFloat(String columnLabel, float arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateFloat");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDouble(java.lang.String, double)
     */
    @Override
    public void updateDouble(String columnLabel, double arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateDouble");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBigDecimal(java.lang.String, java.math.BigDecimal)
     */
    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBigDecimal");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateString(java.lang.String, java.lang.String)
     */
    @Override
    public void updateString(String columnLabel, String arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateString");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBytes(java.lang.String, byte[])
     */
    @Override
    public void updateBytes(String columnLabel, byte[] arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBytes");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateDate(java.lang.String, java.sql.Date)
     */
    @Override
    public void updateDate(String columnLabel, Date arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateDate");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTime(java.lang.String, java.sql.Time)
     */
    @Override
    public void updateTime(String columnLabel, Time arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateTime");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateTimestamp(java.lang.String, java.sql.Timestamp)
     */
    @Override
    public void updateTimestamp(String columnLabel, Timestamp arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateTimestamp");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, int)
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream arg, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateAsciiStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, int)
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream arg, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateBinaryStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, int)
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateCharacterStream");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object, int)
     */
    @Override
    public void updateObject(String columnLabel, Object arg, int scaleOrLength) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateObject");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateObject(java.lang.String, java.lang.Object)
     */
    @Override
    public void updateObject(String columnLabel, Object arg) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateObject");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#insertRow()
     */
    @Override
    public void insertRow() throws SQLException
    {
        // Row-level editing is rejected in the same way. That covers insertRow, updateRow,
        // deleteRow, refreshRow, cancelRowUpdates and the moves to and from the insert row.
        throw ExceptionUtil.notSupportedFeature("insertRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRow()
     */
    @Override
    public void updateRow() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("updateRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#deleteRow()
     */
    @Override
    public void deleteRow() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("deleteRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#refreshRow()
     */
    @Override
    public void refreshRow() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("refreshRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#cancelRowUpdates()
     */
    @Override
    public void cancelRowUpdates() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("cancelRowUpdates");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#moveToInsertRow()
     */
    @Override
    public void moveToInsertRow() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("moveToInsertRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#moveToCurrentRow()
     */
    @Override
    public void moveToCurrentRow() throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("moveToCurrentRow");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(int, java.util.Map)
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        // Type maps are not applied; both getObject overloads that take a Map throw.
        throw ExceptionUtil.notSupportedFeature("getObject(int,Map<String, Class<?>>)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRef(int)
     */
    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        throw ExceptionUtil.notSupportedFeature("getRef(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getArray(int)
     */
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        // Builds a GaussArrayImpl that carries the column's field definition and a JDBC type
        // derived from the column type. getArrayValues then fills its element list, and a null
        // column gives null.
        this.isClosedResult();
        GaussArrayImpl result = null;
        if(this.rowsData != null){
            this.rowsData.validIndex(columnIndex);
            this.rowsData.validateCurrentIndex(); 
 
            FieldType fieldType = this.rowsData.getColumnType(columnIndex);
            // get the field def
            RowsData.FieldDef fieldDef = this.rowsData.getFiledDef(columnIndex);
            // create the array object.
            result = new GaussArrayImpl();
            // set the field def.
            result.setFieldDef(fieldDef);
            // This JDBC type is only the starting value; parseArrayElement overwrites it with the
            // element type of each non-null element it decodes.
            result.setJdbcType(FieldType.getJdbcType(fieldType.getGaussType()));
            // get array values.
           boolean isNull = this.getArrayValues(columnIndex, result);
            // isNull is true only when the column value itself is null; an array whose blob cannot
            // be created comes back with no elements.
            if(isNull){
                result = null;
            }
        }
        return result;
    }
  
    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getObject(java.lang.String, java.util.Map)
     */
    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("getObject(String,Map<String, Class<?>>)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRef(java.lang.String)
     */
    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getRef(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getArray(java.lang.String)
     */
    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return this.getArray(this.findColumn(columnLabel));
    }

    /*
     * (non-Javadoc).
     * 
     * @see java.sql.ResultSet#getDate(int, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        // The caller's calendar, null included, goes straight to RowsData. There is no fallback to
        // the connection's default calendar as in getDate(int).
        Date result = null;
        if (rowsData != null) 
        {
            result = this.getValueByColumnIndex(columnIndex, Date.class, cal);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getDate(java.lang.String, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Date getDate(String columnLabel, Calendar cal) throws SQLException 
    {
        return this.getDate(this.findColumn(columnLabel), cal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(int, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Time getTime(int columnIndex, Calendar cal) throws SQLException 
    {
        Time result = null;
        if (rowsData != null) {
            // Same as getDate(int, Calendar), for Time values.
            result = this.getValueByColumnIndex(columnIndex, Time.class, cal);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTime(java.lang.String, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return this.getTime(this.findColumn(columnLabel), cal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(int, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        Timestamp result = null;
        if (rowsData != null) {
            // Same as getDate(int, Calendar), for Timestamp values.
            result = this.getValueByColumnIndex(columnIndex, Timestamp.class, cal);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getTimestamp(java.lang.String, java.util.Calendar)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return this.getTimestamp(this.findColumn(columnLabel), cal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getURL(int)
     */
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        // URL values cannot be read, by index or by label.
        throw ExceptionUtil.notSupportedFeature("getURL(int)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getURL(java.lang.String)
     */
    @Override
    public URL getURL(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getURL(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRef(int, java.sql.Ref)
     */
    @Override
    public void updateRef(int columnIndex, Ref ref) throws SQLException {

        // Ref, Blob, Clob, Array, RowId, NString, NClob and SQLXML values cannot be written; each
        // of these update overloads throws.
        throw ExceptionUtil.notSupportedFeature("updateRef(int,Ref)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRef(java.lang.String, java.sql.Ref)
     */
    @Override
    public void updateRef(String columnLabel, Ref ref) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateRef(String,Ref)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(int, java.sql.Blob)
     */
    @Override
    public void updateBlob(int columnIndex, Blob blob) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(int,Blob)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.sql.Blob)
     */
    @Override
    public void updateBlob(String columnLabel, Blob arg) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(String,Blob)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(int, java.sql.Clob)
     */
    @Override
    public void updateClob(int columnIndex, Clob arg) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(int,Clob)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.sql.Clob)
     */
    @Override
    public void updateClob(String columnLabel, Clob arg) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(String,Clob)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateArray(int, java.sql.Array)
     */
    @Override
    public void updateArray(int columnIndex, Array array) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateArray(int,Array)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateArray(java.lang.String, java.sql.Array)
     */
    @Override
    public void updateArray(String columnLabel, Array array) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateArray(String,Array)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRowId(int)
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        // Row ids are not exposed, by index or by label.
        throw ExceptionUtil.notSupportedFeature("getRowId(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getRowId(java.lang.String)
     */
    @Override
    public RowId getRowId(String columnLabel) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("getRowId(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRowId(int, java.sql.RowId)
     */
    @Override
    public void updateRowId(int columnIndex, RowId rowId) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateRowId(int,RowId)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateRowId(java.lang.String, java.sql.RowId)
     */
    @Override
    public void updateRowId(String columnLabel, RowId rowId) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateRowId(String,RowId)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNString(int, java.lang.String)
     */
    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNString(int,String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNString(java.lang.String, java.lang.String)
     */
    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("updateNString(String,String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(int, java.sql.NClob)
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(int,NClob)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.sql.NClob)
     */
    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(String,NClob)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNClob(int)
     */
    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        // The national-character reads (NClob, NString, NCharacterStream) throw. getClob,
        // getString and getCharacterStream give the same column contents without the N prefix.
        throw ExceptionUtil.notSupportedFeature("getNClob(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNClob(java.lang.String)
     */
    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getNClob(String)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getSQLXML(int)
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        // SQLXML values cannot be read or written.
        throw ExceptionUtil.notSupportedFeature("getSQLXML(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getSQLXML(java.lang.String)
     */
    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getSQLXML(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateSQLXML(int, java.sql.SQLXML)
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateSQLXML(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateSQLXML(java.lang.String, java.sql.SQLXML)
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML arg) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateSQLXML(String,SQLXML)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNString(int)
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getNString(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNString(java.lang.String)
     */
    @Override
    public String getNString(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getNString(String)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNCharacterStream(int)
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("getNCharacterStream(int)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getNCharacterStream(java.lang.String)
     */
    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getNCharacterStream(String)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader arg, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNCharacterStream(int,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("updateNCharacterStream(String,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream, long)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        // The stream-based update overloads, with or without a length, are rejected like the other
        // updates.
        throw ExceptionUtil.notSupportedFeature("updateAsciiStream(int,InputStream,long)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream, long)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBinaryStream(int,InputStream,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader, long)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateCharacterStream(int,Reader,long)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream arg, long length) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("updateAsciiStream(String,InputStream,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream arg, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBinaryStream(String,InputStream,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateCharacterStream(String,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream, long)
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(int,InputStream,long)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream, long)
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(String,InputStream,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(int, java.io.Reader, long)
     */
    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(int,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(String,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(int, java.io.Reader, long)
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(int,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader, long)
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(String,Reader,long)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNCharacterStream(int, java.io.Reader)
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader arg) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNCharacterStream(int,Reader)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNCharacterStream(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNCharacterStream(String,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(int, java.io.InputStream)
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateAsciiStream(int,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(int, java.io.InputStream)
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("updateBinaryStream(int,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(int, java.io.Reader)
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {

        throw ExceptionUtil.notSupportedFeature("updateCharacterStream(int,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateAsciiStream(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateAsciiStream(String,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBinaryStream(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBinaryStream(String,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateCharacterStream(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateCharacterStream(String,Reader)");

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(int, java.io.InputStream)
     */
    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(int,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateBlob(java.lang.String, java.io.InputStream)
     */
    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateBlob(String,InputStream)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(int, java.io.Reader)
     */
    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(int,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateClob(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateClob(String,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(int, java.io.Reader)
     */
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(int,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#updateNClob(java.lang.String, java.io.Reader)
     */
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("updateNClob(String,Reader)");
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getStatement()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Statement getStatement() throws SQLException
    {
        // Returns the statement given to the constructor, typed as GaussStatementImpl.
        // checkStatementLangType reads the language type through this method.
        return this.gaussStatement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.ResultSet#getHoldability()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int getHoldability() throws SQLException 
    {
        // A fixed answer; no holdability setting is consulted.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /*
     * (non-Javadoc).
     * 
     * @see java.sql.ResultSet#isClosed()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public boolean isClosed() throws SQLException 
    {
        // Reports the flag alone, so an offline set answers true after close() even though
        // isClosedResult still lets its getters through.
        return this.isClosedFlag;
    }

    /**
     * throws if the result set is closed and not offline.
     * @throws SQLException  SQLException.
     */
    private void isClosedResult() throws SQLException {
        // Offline result sets skip the closed check entirely, so close() does not stop their
        // getters; it only clears rowsData and sets the flag.
        if ((!this.isOfflineResult) && this.isClosedFlag) {
            throw new SQLException("ResultSet operation not allowed after ResultSet closed.");
        }
    }

    @Override
    public void setRowsData(RowsData rowsData)
    {
        // Installs the rows and passes them the stored sql. The argument must be non-null, because
        // setSql is called on it straight away.
        this.rowsData = rowsData;
        this.rowsData.setSql(this.sql);
    }

    /**
     * get RowsData instance.
     * @return RowsData instance.
     */
    public RowsData getRowsData() {
        // Exposes the installed RowsData, which next() may have replaced with a newer batch since
        // it was first set.
        return this.rowsData;
    }

    public int getColumnCount() 
    {
        // These metadata accessors delegate to RowsData and fall back to defaults when none is
        // installed. Counts, widths, precision, scale and type give 0, the not-null flag gives
        // false, the name gives null and the type name gives "UNKNOWN".
        if(rowsData!=null)
        {
           return this.rowsData.getColumnCount();
        }
        
        return 0;
    }

    public boolean getIsNotNull(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getIsNotNullable(columnIndex);
        }
        
        return false;
    }

    public int getColumnWidth(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getColumnWidth(columnIndex);
        }
        
        return 0;
    }

    public String getColumnName(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getColumnName(columnIndex);
        }
        
        return null;
    }

    public int getPrecision(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getPrecision(columnIndex);
        }
        
        return 0;
    }

    public int getScale(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getScale(columnIndex);
        }
        
        return 0;
    }

	public int getColumnType(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           // Returns the java.sql.Types code of the column's FieldType, while getColumnTypeName
           // returns the FieldType's own name.
           return this.rowsData.getColumnType(columnIndex).getJdbcType();
        }
        
        return 0;
    }

    public String getColumnTypeName(int columnIndex) throws SQLException
    {
        if(rowsData!=null)
        {
           return this.rowsData.getColumnType(columnIndex).getName();
        }
        
        return "UNKNOWN";
    }

    private <V> V getValueByColumnIndex(int columnIndex, Class<V> desiredType, Object... args) throws SQLException
    {
        // Central read path for most typed getters. It checks the index against the column count,
        // takes an optional Calendar from args and asks RowsData to convert the column to
        // desiredType. Only after a successful read does it record columnIndex, so a failed read
        // leaves wasNull() reporting on the previous column.
        isValidIndexColumn(columnIndex, rowsData);
        Calendar cal = null;

        // args may be empty or hold exactly one Calendar, which may be null; any other argument
        // throws.
        if (args.length == 0) 
        {
            // getInt passes no extra argument and so gets a null calendar, while getDate(1, cal)
            // passes exactly one. Two arguments, or one that is not a Calendar, throw with the
            // arguments listed in the message.
            cal = null;
        }
        else if (args.length == 1 && (args[0] == null || args[0] instanceof Calendar)) 
        {
            cal = (Calendar) args[0];
        }
        else 
        {
            throw new SQLException("invalid parameter: " + Arrays.toString(args));
        }

        // RowsData.getValue performs the type conversion and receives cal for the date and time
        // targets.
        V value = rowsData.getValue(columnIndex, desiredType, cal);
        lastReadFieldIndex = columnIndex;
        return value;
    }
    
    

    /**
     * Temp method for offline result set.
     * 
     * @return GaussOfflineResultSet instance.
     * @throws SQLException
     *             SQLException occurs.
     */
    protected GaussOfflineResultSet offlineResultSet() throws SQLException {
        // Builds a GaussOfflineResultSet from this set. offlineResultSetForGetColumns does the
        // same but passes true as the extra constructor argument.
        return new GaussOfflineResultSet(this);
    }


    /**
     * Temp method for offline result set.
     * 
     * @return GaussOfflineResultSet instance.
     * @throws SQLException
     *             SQLException occurs.
     */
    protected GaussOfflineResultSet offlineResultSetForGetColumns() throws SQLException {
        return new GaussOfflineResultSet(this, true);
    }
    
    /**
     * check the column type when get lob value is range or not.
     * @param columnIndex columnIndex
     * @throws SQLException SQLException
     */
    protected void checkLobColumn(int columnIndex) throws SQLException {
        // When RowsData reports the column is not a LOB type, the error message carries the name
        // from getColumnName and the type name from getColumnTypeName. getBlob and getClob reach
        // this only for non-null values.
        if(!this.rowsData.checkLobType(columnIndex)){
            StringBuilder err = new StringBuilder();
            err.append("Get column [");
            err.append(
                this.getColumnName(columnIndex)
                );
            err.append("] value failed, cause data type is [");
            err.append(this.getColumnTypeName(columnIndex)).append("], ");
            err.append("but desired data type is Blob or Clob.");
            throw ExceptionUtil.illegalJDBCArgumentException(err.toString());
        }
    }

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Wrapper queries throw instead of answering, so unwrap and isWrapperFor give no answer
		// for any interface, this class's own included.
		throw ExceptionUtil.notSupportedFeature("unwrap(String,Class<T>)");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw ExceptionUtil.notSupportedFeature("isWrapperFor(Class<?>)");
	}
	
	private void isValidIndexColumn(int columnIndex, RowsData rowDatas) throws SQLException {
		// Indices are 1-based. With 5 columns, 0 and negative values throw the "larger than 0"
		// error, 6 throws the out-of-range error and 1 to 5 pass. rowDatas must be non-null once
		// the index is positive, because its column count is read.
		if (columnIndex <= 0) {
			throw ExceptionUtil.illegalJDBCArgumentException("Column index must larger than 0!");
		}

		if (columnIndex > rowDatas.getColumnCount()) {
			throw ExceptionUtil.illegalJDBCArgumentException("ResultSet Column Index out of range high!");
		}
	}

    /**
     * get sql.
     * @return sql
     */
    public String getSql() {
        // Returns the sql given to the constructor or to setSql.
        return this.sql;
    }

    /**
     * set sql.
     * @param sql sql
     */
    public void setSql(String sql) {
        // Changing sql here does not touch a RowsData that is already installed; the new value
        // only reaches RowsData at the next setRowsData call.
        this.sql = sql;
    }

    public String getServerInfo() {
        // serverInfo starts as an empty string and changes only through setServerInfo; no other
        // method of this class reads it.
        return this.serverInfo;
    }

	public void setServerInfo(String serInfo) {
		this.serverInfo = serInfo;
	}


    /**
     * get array value.
     * 
     * @param columnIndex columnIndex
     * @return Object object.
     * @throws SQLException .
     */
    private Object getArrayForObject(int columnIndex) throws SQLException {
        // Same decoding as getArray, but without a field definition or starting JDBC type. Only
        // the element values are returned, as the array built by GaussArrayImpl.getArray(), and a
        // null column gives null.
        GaussArrayImpl temp = new GaussArrayImpl();
        boolean isNull = this.getArrayValues(columnIndex, temp);
        if (isNull) {
            return null;
        }
        return  temp.getArray();
    }
}
