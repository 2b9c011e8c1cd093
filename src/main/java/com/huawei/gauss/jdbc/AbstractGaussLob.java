package com.huawei.gauss.jdbc;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.inner.message.PacketVersion;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;

/**
 * abstract gauss large object
 */
public abstract class AbstractGaussLob {
    /**
     * type index of lob locator
     */
    public static final int LOB_TYPE_IDX = 4;

    /**
     * out line index of lob locator
     */
    public static final int LOB_OUT_LINE_IDX = 8;

    /**
     * Size offset in handler that used to hold size.
     */
    public static final int SIZE_OFFSET_IN_HANDLER = 0;

    /**
     * Fetch size per time.
     */
    public static final int FETCH_SIZE_PER_TIME = 64512;

    /**
     * lob locator buffer size, lobHandler from database
     */
    public static final int LOB_LOCATOR_BUFFER_SIZE = 40;

    /**
     * lob var struct size, totalSize,lobType,entryVMID,lastVMID : 16
     */
    public static final int LOB_VAR_SIZE = 16;

    /**
     * Size of the locator head; inline data read by tryFetchDataDirect begins at this offset.
     */
    public static final int LOB_HEAD_SIZE = 12;

    /**
     * hasNextValue, value is 1
     */
    public static final int HAS_NEXT_VALUE = 1;

    public static final int MAX_DATA_LENGTH = 8192;

    /**
     * direct bind data to server max length
     */
    public static final int DIRECT_BIND_MAX_LEN = 4000;

    /**
     * current needed gauss statement.
     */
    protected GaussStatement gaussStatement;

    /**
     * current needed result set.
     */
    protected GaussResultSet gaussRes;
    protected boolean hasFree;
    protected int serverOffset;
    protected boolean hasNext;
    protected int length;

    /**
     * byte buffer used to save fetched data from DN.
     */
    protected ByteBuffer buffer;

    /**
     * lob total size.
     */
    protected int totalSize = 0;

    /**
     * lob type.
     */
    protected int lobType = 1;

    /**
     * entry vmid.
     */
    protected int entryVmid = -1;

    /**
     * last vmid.
     */
    protected int lastVmid = -1;

    /**
     * Locator bytes received from the server; null until set and again after resetParameter.
     */
    protected byte[] lobHandler = null;

    protected int posIndex = 1;

    protected int bindPos = 0;

    /**
     * constructs.
     */
    protected AbstractGaussLob() {
        // Same size as MAX_DATA_LENGTH.
        buffer = ByteBuffer.allocate(8192);
    }

    /**
     * hasNext starts true so that the first get() fetches from the server using this locator.
     */
    protected AbstractGaussLob(byte[] data, int size) {
        lobHandler = data;
        buffer = ByteBuffer.allocate(size);
        hasNext = true;
    }

    /**
     * Clears the sizes and the locator only; buffer, serverOffset, hasNext and lobType keep their
     * values.
     */
    public void resetParameter() {
        length = 0;
        entryVmid = -1;
        lastVmid = -1;
        totalSize = 0;

        lobHandler = null;
    }

    /**
     * set statement for lob
     *
     * @param gaussStatement statement
     */
    public void setStatement(GaussStatement gaussStatement) {
        this.gaussStatement = gaussStatement;
    }

    /**
     * get a byte from lob.
     *
     * @return byte
     * @throws SQLException sql exceptiohn
     */
    public byte get() throws SQLException {
        // A zero serverOffset means nothing has been fetched yet. The freshly allocated buffer
        // still reports remaining bytes, so this check forces the first call to go to the server.
        if (buffer.hasRemaining() && serverOffset != 0) {
            return buffer.get();
        }

        // Once the server has reported no further data, every call returns -1 without fetching.
        if (!hasNext) {
            return -1;
        }

        // Clearing first makes the fetch write from position 0. The position after the fetch is
        // then the number of bytes received, which is added to serverOffset before flip makes them
        // readable.
        buffer.clear();
        fetchDataFromServer();

        serverOffset += buffer.position();

        buffer.flip();

        return buffer.get();
    }

    /**
     * fetch data from DN.
     *
     * @throws SQLException sql Exception occurs.
     */
    protected abstract void fetchDataFromServer() throws SQLException;

    /**
     * save data to DN.
     *
     * @throws SQLException sql Exception occurs.
     */
    public abstract void flushAllDataToServer() throws SQLException;

    protected abstract void flushRestBuffer(boolean isForce) throws SQLException;

    /**
     * save to dn.
     *
     * @param pos     pos
     * @param srcData src data.
     * @param isForce is force.
     * @throws SQLException sql Exception occurs.
     */
    protected void save(int pos, ByteBuffer srcData, boolean isForce) throws SQLException {
        // Copies srcData into the buffer starting at pos in chunks no larger than the free space.
        // saveDataToServer is called each time the buffer fills, and again at the end for a partly
        // filled buffer when isForce is set.
        try {
            this.buffer.mark();
            buffer.position(pos);

            int srcOriginLimit = srcData.limit();
            while (srcData.hasRemaining()) {
                int maxDstSize = buffer.remaining();
                int maxSrcSize = srcData.remaining();
                int minSize = maxDstSize > maxSrcSize ? maxSrcSize : maxDstSize;

                // put(ByteBuffer) throws BufferOverflowException if the source holds more than the
                // destination has room for. Narrowing the source limit makes it copy exactly
                // minSize, e.g. 8000 of 10000 bytes when 8000 are free, and the original limit is
                // restored right after.
                srcData.limit(srcData.position() + minSize);
                buffer.put(srcData);
                srcData.limit(srcOriginLimit);

                if (!buffer.hasRemaining()) {
                    saveDataToServer();
                }
            }

            if (isForce && buffer.position() != 0) {
                saveDataToServer();
            }
        } catch (Exception ex) {
            // SQLExceptions pass through unchanged; anything else is wrapped with the server
            // address and session id, so gaussStatement must already be set.
            if (ex instanceof SQLException) {
                throw (SQLException) ex;
            }

            IOClient ioClient = (((GaussConnection) gaussStatement.getConnection()).getIOClient());

            JDBCException jdbcException = ExceptionUtil.processJDBCException("Save lob error, the reason is [" + ex.getMessage() + "].", "42S22", 666, ex);
            jdbcException.setZenithServerIp(ioClient.getZenithUrl());
            jdbcException.setSessionId(ioClient.getSessionId());

            throw jdbcException;
        }
    }

    /**
     * save buffered data to DN.
     *
     * @throws SQLException sql Exception occurs.
     */
    public abstract void saveDataToServer() throws SQLException;

    /**
     * check this is free.
     *
     * @throws SQLException throw sql exception when it is used after free.
     */
    protected void hasFreed() throws SQLException {
        if (hasFree) {
            throw ExceptionUtil.processJDBCException("Invalid operation on closed LOB.");
        }
    }

    /**
     * try fetch data direct
     *
     * @param binaryData binaryData
     * @return true try direct.
     * @throws SQLException SQLException
     */
    protected boolean tryFetchDataDirect(byte[] binaryData)
            throws SQLException {
        boolean isDirect = false;

        IOClient ioClient = (((GaussConnection) gaussStatement.getConnection()).getIOClient());

        // Direct reads need call version 3 or later. Both locator fields are read in the server's
        // byte order; the data counts as inline only when bit 0 of the out-line field is clear and
        // the type is 0.
        if (ioClient.getCallVersion() >= PacketVersion.CS_VERSION_3.getValue()) {
            int outline = BytesUtil.toInt(lobHandler, LOB_OUT_LINE_IDX, ioClient.isBigEndian());
            int locatorType = BytesUtil.toInt(lobHandler, LOB_TYPE_IDX, ioClient.isBigEndian());

            isDirect = (outline & HAS_NEXT_VALUE) == 0 && locatorType == 0;
        }

        if (isDirect) {
            // Inline data starts after the 12-byte head. lobHandler must hold at least
            // LOB_HEAD_SIZE + length bytes, and binaryData at least length bytes.
            System.arraycopy(lobHandler, LOB_HEAD_SIZE, binaryData, 0, length);
        }

        return isDirect;
    }

    /**
     * get statement.
     *
     * @return statement.
     */
    public GaussStatement getStatement() {
        return this.gaussStatement;
    }

    /**
     * get save data.
     *
     * @param needSize need size
     * @return data.
     */
    public byte[] getSaveData(int needSize) {
        // Takes at most needSize bytes from the front of the buffer and moves the rest to the
        // front. For example, with position 100 and needSize 30, the first 30 bytes are returned
        // and the other 70 end at positions 0 to 69 with position 70.
        int size = needSize > buffer.position() ? buffer.position() : needSize;

        byte[] data = new byte[size];
        buffer.flip();

        // Both counters advance by the bytes handed out, not by needSize.
        length += data.length;
        serverOffset += data.length;

        buffer.get(data);

        byte[] tmpArr;

        /* deal with the rest data in buffer*/
        if (buffer.hasRemaining()) {
            tmpArr = new byte[buffer.remaining()];
            buffer.get(tmpArr);
        } else {
            tmpArr = BytesUtil.EMPTY;
        }

        buffer.clear();
        buffer.put(tmpArr);

        return data;
    }

    /**
     * get lob var.
     *
     * @param isBigEndian isBigEndian
     * @return var data
     */
    public byte[] getLobVar(boolean isBigEndian) {
        // Packs totalSize, lobType, entryVmid and lastVmid as four 4-byte values into 16 bytes.
        // The byte order comes from BytesUtil.getBytes, since a ByteBuffer's order does not affect
        // put(byte[]).
        ByteBuffer ba = ByteBuffer.allocate(LOB_VAR_SIZE);
        if (isBigEndian) {
            ba.order(ByteOrder.BIG_ENDIAN);
        } else {
            ba.order(ByteOrder.LITTLE_ENDIAN);
        }

        ba.put(BytesUtil.getBytes(totalSize, isBigEndian));
        ba.put(BytesUtil.getBytes(lobType, isBigEndian));
        ba.put(BytesUtil.getBytes(entryVmid, isBigEndian));
        ba.put(BytesUtil.getBytes(lastVmid, isBigEndian));

        return ba.array();
    }

    /**
     * @param resultSet the resultSet to set
     */
    public void setResultSet(GaussResultSet resultSet) throws SQLException {
        this.gaussRes = resultSet;
        this.gaussStatement = (GaussStatement) gaussRes.getStatement();
    }

    /**
     * @return the serverOffset
     */
    public int getServerOffset() {
        return serverOffset;
    }

    /**
     * @param hasNext the hasNext to set
     */
    public void setHasNext(int hasNext) {
        // Any value other than 1 means the server has no further data.
        this.hasNext = hasNext == HAS_NEXT_VALUE;
    }

    /**
     * @return the recByteBuffer
     */
    public ByteBuffer getReceiveBuffer() {
        return buffer;
    }

    /**
     * check parameter position to make sure it is legal.
     *
     * @param pos position
     * @throws SQLException sql exception
     */
    protected void validatePos(int pos)
            throws SQLException {
        // Positions are 1-based, as in JDBC.
        if (pos < 1) {
            JDBCException jdcException =
                    ExceptionUtil.illegalJDBCArgumentException("Position parameter is illegal, it's value must be not less than 1, Position value is [" + pos + "].");
            throw jdcException;
        }
    }

    /**
     * get Lob handler.
     *
     * @return lob handler
     */
    public byte[] getLobHandler() {
        return lobHandler;
    }

    /**
     * set bind pos.
     *
     * @param pos bind pos
     */
    public void setBindPos(int pos) {
        this.bindPos = pos;
    }

    /**
     * get bind pos.
     *
     * @return pos
     */
    public int getBindPos() {
        return bindPos;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getLobType() {
        return lobType;
    }

    public int getEntryVMID() {
        return entryVmid;
    }

    public int getLastVMID() {
        return lastVmid;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setLobType(int lobType) {
        this.lobType = lobType;
    }

    public void setEntryVMID(int entryVmid) {
        this.entryVmid = entryVmid;
    }

    public void setLastVMID(int lastVmid) {
        this.lastVmid = lastVmid;
    }

    protected void validateOffset(int offset) throws SQLException {
        if (offset < 0) {
            JDBCException jdcException = ExceptionUtil.illegalJDBCArgumentException("\'offset\' should not be less than 0.");
            throw jdcException;
        }
    }

    protected void validateLength(String str, int offset, int len) throws SQLException {
        if (len < 0) {
            JDBCException jdcException = ExceptionUtil.illegalJDBCArgumentException("length should not be less than 0.");
            throw jdcException;
        }

        // The sum is taken as a long so that large values cannot wrap negative and pass the check,
        // e.g. offset 2147483647 plus len 1.
        long lobLen = ((long) offset) + len;
        if (lobLen > str.length()) {
            JDBCException jdcException = ExceptionUtil.illegalJDBCArgumentException(" 'offset + len' should not be exceed string length. ");
            throw jdcException;
        }
    }
}
