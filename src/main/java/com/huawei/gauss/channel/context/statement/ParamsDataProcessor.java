/*
 * Turns the cached rows of bound parameters in a ParamsData into wire bytes, one row per call,
 * with a layout chosen by the call version. Below CS_VERSION_7, each parameter carries its own
 * size, type and flag header. From that version on, a type list precedes the first row of a run
 * and each row carries a flag list. hasNextParam drives the walk: it encodes the row at
 * currentIndex into encodeCache, copies the finished row into lastEncodeParamData, and advances
 * currentIndex and paramsData.position. A row whose parameter types differ from headData ends the
 * run: it becomes the new headData and false is returned without advancing, so the next call
 * encodes that row as the start of a new run.
 */
package com.huawei.gauss.channel.context.statement;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.inner.message.PacketVersion;
import com.huawei.gauss.util.BytesUtil;
import com.huawei.gauss.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ParamsDataProcessor extends BytesUtil {
    /**
     * Holds the parameter rows and settings (call version, byte order, charset) that every encode
     * step reads; its position is bumped once per encoded row.
     */
    final ParamsData paramsData;
    
    /**
     * Index into paramsData.paramsCache of the next row to encode; it advances only when a row is
     * encoded, not when a type change ends a run.
     */
    int currentIndex;
    
    /**
     * Scratch buffer for the encoded parameters of the row being built; it is reset after each
     * successful row so rows never share bytes.
     */
    ByteArrayOutputStream encodeCache = new ByteArrayOutputStream();
    
    /**
     * Bytes of the most recently encoded row; null before the first row and after reset, which is
     * what isEnd tests.
     */
    byte[] lastEncodeParamData;

    /**
     * Row whose parameter types define the current run; each row is compared against it position
     * by position, and a mismatch replaces it.
     */
    ParamsData.ParamData headData;
    
    /**
     * Version 7 type codes, one byte per slot of the aligned parameter count; slots past the real
     * parameters stay zero.
     */
    byte[] typeList;
    
    /**
     * True while the next version 7 row must be prefixed with typeList; it is cleared after that
     * row and set again by resetTypeList.
     */
    boolean isFirstRow;
    
    /**
     * Version 7 per-row flags, each the null bit ORed with the parameter's inOutType, sized to the
     * aligned parameter count.
     */
    byte[] flagsList;
    
    /**
     * Parameter data processor constructor.
     * 
     * @param paramsData paramsData
     */
    protected ParamsDataProcessor(ParamsData paramsData) {
        this.paramsData = paramsData;
        // With an empty cache, headData stays null and hasNextParam returns false at once.
        this.headData = paramsData.paramsCache.size() > 0 ? paramsData.paramsCache.get(0) : null;
        this.isFirstRow = true;
        this.typeList = null;
        this.flagsList = null;
    }

    /**
     * Prepends typeList to the last encoded row for version 7 and later, but only when a row is
     * present and currentIndex is above 1; the first row already carries the type list from
     * encodeOneRowCoreV7.
     */
    public void addTypelistToEncodeData() {
        if (isEnd() || currentIndex <= 1) {
            return;
        }
        
        if (paramsData.callVersion < PacketVersion.CS_VERSION_7.getValue()) {
            return;
        }
        
        int size = lastEncodeParamData.length;
        size += typeList.length;
        
        // The new layout is typeList followed by the old row bytes; for example, a 4-byte type
        // list and a 24-byte row give 28 bytes.
        byte[] newEncodeParamData = new byte[size];
        System.arraycopy(typeList, 0, newEncodeParamData, 0, typeList.length);
        System.arraycopy(lastEncodeParamData, 0, newEncodeParamData, typeList.length, lastEncodeParamData.length);
        
        lastEncodeParamData = newEncodeParamData;
    }
    
    /**
     * Passes every cached row to ParamAlignHelper along with the parameter infos and count; it
     * touches neither currentIndex nor the encoded bytes.
     */
    public void reBindData() throws SQLException {
        for (ParamsData.ParamData data : paramsData.paramsCache) {
            ParamAlignHelper.alignData(data.params, paramsData.paramInfos, paramsData.paramCount);
        }
    }
    
    /**
     * Encodes one row in the version 6 layout: each parameter goes through encodeOneParamV6 into
     * encodeCache, then a 4-byte row length is placed in front. It requires a non-null headData,
     * which hasNextParam checks.
     */
    public boolean encodeOneRowV6(ParamsData.ParamData param) throws SQLException {
        // if param data type not same, encode fail
        for (int i = 0; i < param.params.length; i++) {
            // A differing type at any position starts a new run: the row becomes headData and
            // false is returned before anything is written, so currentIndex stays put and the next
            // call encodes this same row.
            if (headData.params[i].dataType != param.params[i].dataType) {
                headData = param;
                return false;
            }
        }
        
        try {
            for (ParamsData.Param param2 : param.params) {
                encodeOneParamV6(param2);
            }

            byte[] tempBA = encodeCache.toByteArray();

            int totalSize = encodeCache.size();
            // The row length counts itself: parameters encoding to 20 bytes give a length of 24
            // and a 24-byte array.
            totalSize += 4; // reserve 4 bytes for row length;
            byte[] totalSizeBA = getBytes(totalSize, paramsData.isBigEndianess);

            lastEncodeParamData = new byte[tempBA.length + 4];
            // Values go after the 4-byte slot, then the length is copied into bytes 0 to 3.
            System.arraycopy(tempBA, 0, lastEncodeParamData, 4, tempBA.length);
            System.arraycopy(totalSizeBA, 0, lastEncodeParamData, 0, 4);
            paramsData.position++;

            // Clearing the buffer keeps the next row from carrying these bytes.
            encodeCache.reset();
            currentIndex++;
            
            return true;

        } catch (SQLException exception) {
            // SQLExceptions pass through unchanged; any other failure, such as an IOException from
            // the buffer or a failed cast of a value, is wrapped as an illegal JDBC argument.
            throw exception;
        } catch (Exception e) {
            throw ExceptionUtil.illegalJDBCArgumentException("Param encode failed.", e);
        }
    }
    
    /**
     * Encodes the row at currentIndex with the layout for paramsData.callVersion and reports
     * whether a row was produced; false means either no rows remain or a type change ended the
     * run. paramCount sizes the version 7 type and flag lists.
     */
    public boolean hasNextParam(int paramCount) throws SQLException {
    	if (currentIndex < paramsData.paramsCache.size() && headData != null) {
            ParamsData.ParamData param = paramsData.paramsCache.get(currentIndex);
            if (paramsData.callVersion < PacketVersion.CS_VERSION_7.getValue()) {
            	return encodeOneRowV6(param);
            }
            return encodeOneRowV7(param, paramCount);
        }
        return false;
    }

    public boolean hasNextParam() throws SQLException {
        // The count goes through align4BytesLength, so the version 7 lists take that aligned size
        // rather than the raw parameter count.
        int paramCount = BytesUtil.align4BytesLength(paramsData.getParamCount());
    	return hasNextParam(paramCount);
    }
    
    /**
     * encode one row for the version greater than 6.
     */
    public boolean encodeOneRowV7(ParamsData.ParamData param, int paramCount) throws SQLException {
    	// The first row of a run gets a fresh typeList of paramCount bytes; later rows reuse it.
    	if (isFirstRow) {
    		typeList = new byte[paramCount];
    	}
    	int i = 0;
    	
    	for (ParamsData.Param par : param.params) {
            // On a mismatch, as in version 6, the row becomes headData, and resetTypeList also
            // runs so the new run builds its own type list and its first row carries it.
            if (headData.params[i].dataType != par.dataType) {
                headData = param;
                resetTypeList();
                return false;
            }

            if (isFirstRow) {
                // TIME is sent with type code 7 in the type list, matching the version 6 header;
                // other types use their getGaussType value.
                if (headData.params[i].dataType == FieldType.TIME) {
                    typeList[i] = 7;
                } else {
                    typeList[i] = (byte) headData.params[i].dataType.getGaussType();
                }
            }

            i++;
        }
    	
    	// Types are only checked above; the bytes themselves come from encodeOneRowCoreV7.
    	encodeOneRowCoreV7(param, paramCount);
        
        return true;
    }
    
    /**
     * Collects the CLOB, BLOB and IMAGE objects from every cached row, stamping each with its
     * 1-based position in its row; for example, a BLOB as the third parameter gets bindPos 3. Null
     * LOB values are skipped but still count toward the position.
     */
    public List<AbstractGaussLob> getAllLob() {
        List<AbstractGaussLob> allLobs = new ArrayList<AbstractGaussLob>();
        for (ParamsData.ParamData paramData : paramsData.paramsCache) {
            int bindPos = 0;
            for (ParamsData.Param param : paramData.params) {
                bindPos++;
                if (param.dataType == FieldType.CLOB
                        || param.dataType == FieldType.BLOB
                        || param.dataType == FieldType.IMAGE) {
                    if (param.value != null) {
                        AbstractGaussLob lob = (AbstractGaussLob) param.value;
                        lob.setBindPos(bindPos);
                        allLobs.add(lob);
                    }
                }
            }
        }
        return allLobs;
    }
    
    /**
     * encode one param for the version 6.
     */
    protected void encodeOneParamV6(ParamsData.Param param) throws IOException, SQLException {
        FieldType type = param.dataType;

        byte[] value = EMPTY;
        
        // totalSize starts at 4 for the 2-byte size, 1-byte type and 1-byte flag header; a
        // non-null INTEGER gives 8, and a null of any type stays at 4.
        int totalSize = 4;
        int gsType = type.getGaussType();

        if (param.value != null) {
            switch (type) {
            case INTEGER:
                value = getBytes((Integer) param.value, paramsData.isBigEndianess);
                totalSize += 4;
                break;
            case BIGINT:
                value = getBytes((Long) param.value, paramsData.isBigEndianess);
                totalSize += 8;
                break;
            case REAL:
                value = getBytes((Double) param.value);
                totalSize += 8;
                break;
            case TIME:
                long temp = TimeUtil.encodeDate(( (java.sql.Time) param.value).getTime(), FieldType.TIME,
                        param.calendar);
                value = getBytes(temp, paramsData.isBigEndianess);
                totalSize += 8;
                // TIME is sent with type code 7
                gsType = 7;
                break;
            case DATE:
                long temp1 = TimeUtil.encodeDate(( (java.sql.Date) param.value).getTime(), FieldType.DATE,
                        param.calendar);
                value = getBytes(temp1, paramsData.isBigEndianess);
                totalSize += 8;
                break;
            case TIMESTAMP:
            case TIMESTAMP_TZ_FAKE:
            case TIMESTAMP_LTZ:
                long timeMs = TimeUtil.encodeDate(( (Timestamp) param.value).getTime(), FieldType.TIMESTAMP,
                        param.calendar);
                // Only the microseconds beyond the millisecond are added: 123456789 nanos gives
                // 123456, then 456.
                int timeUs = ( (Timestamp) param.value).getNanos() / 1000 % 1000;
                value = getBytes(timeMs + timeUs, paramsData.isBigEndianess);
                totalSize += 8;
                break;
            case NUMERIC:
            case DECIMAL:
            case CHAR:
            case VARCHAR:
            case STRING:
                // String-like types, including NUMERIC and DECIMAL, are encoded as text in the
                // connection charset.
                value = getBytes((String) param.value, paramsData.getCharset());
                // extra 4bytes to record bytes length;
                totalSize += 4 + align4BytesLength(value.length);
                break;
            case VARBINARY:
            case BINARY:
            case RAW:
                value = (byte[]) param.value;
                totalSize += 4 + align4BytesLength(value.length);
                break;
            case BLOB:
            case CLOB:
            case IMAGE:
                // LOBs write whatever getLobVar returns as it is, with no length prefix or padding
                // added here.
                value = ((AbstractGaussLob) param.value).getLobVar(paramsData.isBigEndianess);
                totalSize += value.length;
                break;
            default:
                throw ExceptionUtil.illegalJDBCArgumentException("Type is illegal, type is [" + type.getName() + ".");
            }
        }

        // write total size to arrayoutputstream
        encodeCache.write(getBytes((short) totalSize, paramsData.isBigEndianess));

        // ByteArrayOutputStream.write(int) keeps only the low byte, so the type code takes one
        // byte.
        encodeCache.write(gsType);

        // Flag byte: bit 0 marks a null value, and inOutType is ORed into it.
        int isNull = (param.value == null ? 1 : 0);
        isNull |= param.inOutType;
        encodeCache.write(isNull);
        
        // param value not null, write value into arrayoutputstream
        if (param.value != null) {
            // Variable-length values get a 4-byte byte count followed by the data padded by
            // align4BytesArray; fixed-size values and LOBs are written raw.
            switch (type) {
            case NUMERIC:
            case DECIMAL:
            case CHAR:
            case VARCHAR:
            case STRING:
            case VARBINARY:
            case BINARY:
            case RAW:
                encodeCache.write(getBytes(value.length, paramsData.isBigEndianess));
                encodeCache.write(align4BytesArray(value));
                break;
            default:
                encodeCache.write(value);
                break;
            }
        }
    }
    
    
    /**
     * encode one param for the version greater than 6.
     */
    protected void encodeOneParamV7(ParamsData.Param param) throws IOException, SQLException {
        FieldType type = param.dataType;

        // Unlike version 6, no per-parameter size, type or flag header is written: types live in
        // typeList and flags in flagsList. Only the value bytes go to encodeCache, and a null
        // writes nothing.
        byte[] value = EMPTY;
        
        if (param.value != null) {
            switch (type) {
            case INTEGER:
                value = getBytes((Integer) param.value, paramsData.isBigEndianess);
                break;
            case BIGINT:
                value = getBytes((Long) param.value, paramsData.isBigEndianess);
                break;
            case REAL:
                value = getBytes((Double) param.value);
                break;
            case TIME:
                long temp = TimeUtil.encodeDate(( (java.sql.Time) param.value).getTime(), FieldType.TIME,
                        param.calendar);
                value = getBytes(temp, paramsData.isBigEndianess);
                break;
            case DATE:
                long temp1 = TimeUtil.encodeDate(( (java.sql.Date) param.value).getTime(), FieldType.DATE,
                        param.calendar);
                value = getBytes(temp1, paramsData.isBigEndianess);
                break;
            case TIMESTAMP:
            case TIMESTAMP_TZ_FAKE:
            case TIMESTAMP_LTZ:
                long timeMs = TimeUtil.encodeDate(( (Timestamp) param.value).getTime(), FieldType.TIMESTAMP,
                        param.calendar);
                // Same microsecond carry as version 6: only the sub-millisecond part of the nanos
                // is added.
                int timeUs = ( (Timestamp) param.value).getNanos() / 1000 % 1000;
                value = getBytes(timeMs + timeUs, paramsData.isBigEndianess);
                break;
            case NUMERIC:
            case DECIMAL:
            case CHAR:
            case VARCHAR:
            case STRING:
                value = getBytes((String) param.value, paramsData.getCharset());
                break;
            case VARBINARY:
            case BINARY:
            case RAW:
                value = (byte[]) param.value;
                break;
            case BLOB:
            case CLOB:
            case IMAGE:
                value = ((AbstractGaussLob) param.value).getLobVar(paramsData.isBigEndianess);
                break;
            default:
                throw ExceptionUtil.illegalJDBCArgumentException("Type is illegal, type is [" + type.getName() + ".");
            }
        }

        // param value not null, write value into arrayoutputstream
        if (param.value != null) {
            switch (type) {
            case NUMERIC:
            case DECIMAL:
            case CHAR:
            case VARCHAR:
            case STRING:
            case VARBINARY:
            case BINARY:
            case RAW:
                encodeCache.write(getBytes(value.length, paramsData.isBigEndianess));
                encodeCache.write(align4BytesArray(value));
                break;
            default:
                encodeCache.write(value);
                break;
            }
        }
    }

    public byte[] getParamEncodeValue() {
        // Returns the array itself, not a copy.
        return lastEncodeParamData;
    }

    public void reset() {
        // After this, isEnd reports true and addTypelistToEncodeData does nothing until another
        // row is encoded.
        lastEncodeParamData = null;
    }
    
    public void resetTypeList() {
    	// The next version 7 row builds a new type list and is prefixed with it.
    	typeList = null;
    	isFirstRow = true;
    }

    public boolean isEnd() {
        return lastEncodeParamData == null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ParamsData getParamsData() {
        return paramsData;
    }
    
    /**
     * Builds a version 7 row: flags are computed while each parameter's value is written to
     * encodeCache, then the row is assembled as an optional type list, a 4-byte length, the flag
     * list and the values.
     */
    private void encodeOneRowCoreV7(ParamsData.ParamData param, int paramCount) throws SQLException {
        try {
            // A fresh array per row keeps flags from an earlier row from leaking; slots past the
            // real parameters stay zero.
            flagsList = new byte[paramCount];
            
            int index = 0;

            for (ParamsData.Param par : param.params) {
            	int isNull = (par.value == null ? 1 : 0);
                isNull |= par.inOutType;
                flagsList[index] = (byte) isNull;
                encodeOneParamV7(par);

                index++;
            }

            int totalSize = encodeCache.size();
            // The length covers itself, the flag list and the values, but not the type list: 3
            // params with paramCount 4 and 12 value bytes give 20.
            totalSize += 4 + paramCount;
            
            byte[] totalSizeBA = getBytes(totalSize, paramsData.isBigEndianess);

            // the first row is prefixed with the type list
            int usedLength = 0;
            
            if (isFirstRow) {
                // The first row of a run gets paramCount extra bytes in front for the type list,
                // so the example above becomes 24 bytes: 4 type, 4 length, 4 flags and 12 values.
                lastEncodeParamData = new byte[totalSize + paramCount];
                
                System.arraycopy(typeList, 0, lastEncodeParamData, 0, paramCount);
                usedLength += paramCount;
                // Cleared here so later rows in the run omit the type list.
                isFirstRow = false;
            } else {
                lastEncodeParamData = new byte[totalSize];
            }
            // 4 bytes of row length
            System.arraycopy(totalSizeBA, 0, lastEncodeParamData, usedLength, 4);
            usedLength += 4;
          
            // null/in-out flags, one byte per param
            System.arraycopy(flagsList, 0, lastEncodeParamData, usedLength, paramCount);
            usedLength += paramCount;
        
            // encoded param values
            byte[] tempBA = encodeCache.toByteArray();
            System.arraycopy(tempBA, 0, lastEncodeParamData, usedLength, tempBA.length);

            // Counts encoded rows in the shared ParamsData, as the version 6 path does.
            paramsData.position++;

            encodeCache.reset();
            currentIndex++;

        } catch (SQLException exception) {
            // Same exception handling as version 6: SQLExceptions pass through and anything else
            // is wrapped.
            throw exception;
        } catch (Exception e) {
            throw ExceptionUtil.illegalJDBCArgumentException("Param encode failed.", e);
        }
    }
}
