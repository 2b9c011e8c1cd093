/*
 * Keeps a JDBC Blob's bytes in memory in binaryData, and the reads (length, getBytes,
 * getBinaryStream) all work on that array. fetchAllDataFromServer fills the array from the server,
 * either through tryFetchDataDirect or by copying the inherited buffer byte by byte. Writes go
 * through the GaussBlobOutputStreamImpl that setBinaryStream returns, and its flush or close swaps
 * in a new array. setBytes builds on that stream and also re-appends the old tail.
 * flushAllDataToServer sends the whole array in one forced save, and saveDataToServer hands the
 * upload to GaussLobHelper. Position search, truncate and ranged streams throw not-supported
 * errors.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussBlob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.IOUtils;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.ZenithJDBCInterface.Description;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Define the GaussBlobImpl
 *
 */
public class GaussBlobImpl extends AbstractGaussLob implements GaussBlob {
    /**
     * The array every read and write uses. setBytes and the flush or close of a setBinaryStream
     * stream replace it whole, and free sets it to null.
     */
    private byte[] binaryData = null;

    /**
     * Constructor
     */
    GaussBlobImpl() {
        // Starting with an empty array makes length report 0, and getBytes then accepts only pos 1
        // with length 0, which returns an empty array.
        setBinaryData(new byte[0]);
    }

    /**
     * Constructor
     *
     * @param resBind lob data
     * @param length  lob length
     */
    GaussBlobImpl(byte[] resBind, int length) {
        super(resBind, length);
        this.length = length;
        // Sized to the lob length but not filled here; fetchAllDataFromServer writes the bytes
        // into it.
        this.binaryData = new byte[length];
    }

    /**
     * Set BinaryData to GaussBlob
     *
     * @param binaryData binary data
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    /**
     * Get  BinaryData form GaussBlob
     *
     * @return binary data
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * Fetch lob data
     *
     * @throws SQLException when become error
     */
    public void fetchAllDataFromServer() throws SQLException {
        hasFreed();
        // When tryFetchDataDirect returns true, the buffer copy below is skipped and binaryData
        // keeps whatever that call put in it.
        if (tryFetchDataDirect(binaryData)) {
            return;
        }
        try {
            this.buffer.mark();
            // Copying restarts at index 0 of the inherited buffer and takes exactly length bytes,
            // one get() per byte, so the array ends up holding the lob from its first byte.
            this.buffer.position(0);
            for (int i = 0; i < this.length; i++) {
                binaryData[i] = get();
            }
        } catch (RuntimeException exception) {
            // A RuntimeException from the copy is rethrown as a JDBCException with state 42S22 and
            // code 666. It carries the server URL and session id from the connection's IO client.
            IOClient ioClient = ((GaussConnection) this.gaussStatement.getConnection()).getIOClient();
            JDBCException exeception = ExceptionUtil.processJDBCException("Fetch lob data Failed, the reason is [" +
                exception.getMessage() + "]", "42S22", 666,
                exception);
            exeception.setZenithServerIp(ioClient.getZenithUrl());
            exeception.setSessionId(ioClient.getSessionId());
            throw exeception;
        }
    }

    /**
     * @see Blob#length()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public long length() throws SQLException {
        hasFreed();
        // Reports the current array's size rather than the length field, so after a write it gives
        // the new size.
        if (binaryData != null) {
            return binaryData.length;
        }
        return 0;
    }

    /**
     * @see Blob#getBytes(long, int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public byte[] getBytes(long pos, int length) throws SQLException {
        hasFreed();
        // pos is 1-based, as JDBC uses.
        if (pos < 1 || length < 0) {
            throw ExceptionUtil
                .processJDBCException(
                    "Position or lengh is illegal, position cannot be less than 1  and  length cannot be less than 0. Position value = ["
                        + pos + "], length value = [" + length + "].");
        }
        long innerPos = pos - 1;
        if (innerPos > binaryData.length) {
            throw ExceptionUtil
                .processJDBCException(
                    "Position parameter can not be larger than the BLOB's length. Position value = [" + innerPos + "].");
        }
        // For a 10-byte blob, pos 4 with length 3 gives innerPos 3 and copies indexes 3 to 5. pos
        // 11 with length 0 passes both checks and returns an empty array. pos 9 with length 3
        // fails here because 8 + 3 > 10.
        if (innerPos + length > binaryData.length) {
            throw ExceptionUtil
                .processJDBCException("[Position-1]+[length] parameter can not be larger than the BLOB's length. Position value = ["
                    + innerPos + "], length value = [" + length + "].");
        }
        byte[] newData = new byte[length];
        // The caller gets a copy, so changing it leaves the blob untouched.
        System.arraycopy(getBinaryData(), (int) innerPos, newData, 0, length);
        return newData;
    }

    /**
     * @see Blob#getBinaryStream()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public InputStream getBinaryStream() throws SQLException {
        hasFreed();
        // ByteArrayInputStream reads the current array without copying it. Each write assigns a
        // new array, so an open stream keeps the content it started with.
        return new ByteArrayInputStream(getBinaryData());
    }

    /**
     * @see Blob#position(byte[], long)
     */
    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("position(byte[],long)");
    }

    /**
     * @see Blob#position(Blob, long)
     */
    @Override
    public long position(Blob pattern, long start) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("position(Blob,long)");
    }

    /**
     * @see Blob#setBytes(long, byte[])
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        hasFreed();
        // Null bytes map to length 0, and the four-argument form returns 0 for null anyway.
        return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
    }

    /**
     * @see Blob#setBytes(long, byte[], int, int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        validatePos((int) pos);
        hasFreed();
        if (bytes == null) {
            return 0;
        }
        resetParameter();
        OutputStream bytesout = null;
        try {
            // The stream is prefilled with the first pos-1 existing bytes. The result is that
            // prefix, the written bytes, then any existing bytes after the written range, so 10
            // bytes with pos 4 and 3 written stays 10 bytes.
            bytesout = setBinaryStream(pos);
            bytesout.write(bytes, offset, len);
            // tailStart is the index just past the overwritten range in the old array. With 10
            // bytes, pos 4 and 3 written, it is 6, so old bytes 6 to 9 are appended.
            int tailStart = (int) pos - 1 + len;
            if (binaryData != null && tailStart < binaryData.length) {
                bytesout.write(binaryData, tailStart, binaryData.length - tailStart);
            }
            // The stream's whole content becomes the new array. The close in finally flushes that
            // same content into binaryData again through setBinaryData.
            this.binaryData = ((ByteArrayOutputStream) bytesout).toByteArray();
        } catch (Exception e) {
            JDBCException exception = ExceptionUtil.processJDBCException("Save bytes to database failed, the reason is ["
                + e.getMessage() + "]", "42S22", 666, e);
            throw exception;
        } finally {
            try {
                if (bytesout != null) {
                    bytesout.close();
                }
            } catch (IOException e) {
                // A close failure goes to handleUnThrowException and is not rethrown here, so the
                // new array and the return value stand.
                ExceptionUtil.handleUnThrowException("Exception occur when close binaryStream", e);
            }
        }
        // Returns the len that was asked for, not a count taken from the stream.
        return len;
    }

    /**
     * Flush all data to DB server
     *
     * @throws SQLException when become error
     */
    @Override
    public void flushAllDataToServer() throws SQLException {
        // The whole array goes in one save with the force flag set, at offset posIndex - 1.
        ByteBuffer dataBuffer = ByteBuffer.wrap(this.binaryData, 0, binaryData.length);
        save(posIndex - 1, dataBuffer, true);
    }

    /**
     * @see Blob#setBinaryStream(long)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public OutputStream setBinaryStream(long pos) throws SQLException {
        validatePos((int) pos);
        hasFreed();
        resetParameter();
        // The stream keeps this blob, and its flush or close replaces binaryData with exactly what
        // was written to it. Old bytes after the written ones are kept only if they are written
        // too, as setBytes does.
        OutputStream resOutputStream = new GaussBlobOutputStreamImpl(this);
        try {
            // With 10 bytes and pos 4, the first 3 bytes are prewritten, and pos 1 prewrites
            // nothing. A pos above length + 1 skips the prewrite, so the stream starts empty.
            if (binaryData != null && pos <= binaryData.length + 1) {
                resOutputStream.write(binaryData, 0, (int) (pos - 1));
            }
            return resOutputStream;
        } catch (Exception e) {
            // Closing the stream also flushes it, which sets binaryData to the bytes written so
            // far before the wrapped error is thrown.
            IOUtils.closeQuietly(resOutputStream);
            JDBCException exception = ExceptionUtil.processJDBCException(
                "Set binary stream to database failed, the reason is [" + e.getMessage() + "]",
                "42S22", 666, e);
            throw exception;
        }
    }

    /**
     * @see Blob#truncate(long)
     */
    @Override
    public void truncate(long len) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("truncate(long)");
    }

    /**
     * @see Blob#free()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void free() throws SQLException {
        // Methods that call hasFreed first see this flag; the array and buffer are released.
        hasFree = true;
        this.binaryData = null;
        this.buffer = null;
    }

    /**
     * @see Blob#getBinaryStream(long, long)
     */
    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getBinaryStream(long,long)");
    }

    /**
     * Fetch data from server
     */
    @Override
    protected void fetchDataFromServer() throws SQLException {
        // Reading is delegated to GaussLobHelper using gaussRes.
        GaussLobHelper.fetchDataFromServer(this.gaussRes, this);
    }

    /**
     * Flush buffer to GaussDB server
     *
     * @param isForce If true send the buffer to GaussDB server whatever it full or not
     * @throws SQLException when become error
     */
    @Override
    protected void flushRestBuffer(boolean isForce) throws SQLException {
        // Nothing to write for a blob
    }

    /**
     * Uploading is delegated to GaussLobHelper once the freed check passes.
     */
    @Override
    public void saveDataToServer() throws SQLException {
        hasFreed();
        GaussLobHelper.saveDataToServer(this);
    }
}
