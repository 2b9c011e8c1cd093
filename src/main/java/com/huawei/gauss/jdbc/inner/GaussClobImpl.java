/*
 * Keeps a JDBC Clob's text in two forms: charData, a String edited by the setters and writerFlush,
 * and charBuffer, which holds text decoded from server bytes by fetchAllDataFromServer. setString
 * and setCharacterStream set charBuffer to null. getContent and getLobString take that as the sign
 * that charData holds the content, and they skip the fetch. getLobString copies decoded text into
 * charData, which is the only field that length, getSubString and getCharacterStream read. For
 * upload, flushAllDataToServer passes charData to setChars. setChars stages 4000-char chunks in
 * charBuffer, and flushRestBuffer encodes each chunk with the connection charset and hands it to
 * save.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.AbstractGaussLob;
import com.huawei.gauss.jdbc.GaussClob;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.ZenithJDBCInterface;
import com.huawei.gauss.util.ZenithJDBCInterface.Description;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * To process GaussClob Message from server
 *
 */
public class GaussClobImpl extends AbstractGaussLob implements GaussClob {
    /**
     * After a fetch it holds the decoded text, with position 0 and limit at the end. setChars also
     * uses it as its staging chunk. It is null after a setter or free.
     */
    CharBuffer charBuffer;

    /**
     * Clob string data
     */
    private String charData;

    /**
     * True once the buffer path has fetched and decoded all data into charBuffer
     */
    private boolean fetchedByBuffer;

    /**
     * Constructor
     */
    GaussClobImpl() {
        this.charData = "";
        // The 4000-char size matches the chunk size setChars allocates.
        charBuffer = CharBuffer.allocate(4000);
    }

    /**
     * Constructor
     *
     * @param resbind  lob data
     * @param resFirst lob length
     */
    GaussClobImpl(byte[] resbind, int resFirst) {
        super(resbind, resFirst);
        // Sized in chars to the lob's byte length. Decoded text larger than this makes the put
        // throw a BufferOverflowException, which fetchAllDataFromServer wraps.
        charBuffer = CharBuffer.allocate(resFirst);
        this.length = resFirst;
        this.charData = "";
    }

    /**
     * @see Clob#length()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public long length() throws SQLException {
        // Counts only charData. For a clob built from server data it stays 0 until getLobString
        // copies the fetched text in.
        if (charData != null) {
            return charData.length();
        }
        return 0;
    }

    /**
     * @see Clob#getSubString(long, int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public String getSubString(long pos, int length) throws SQLException {
        validatePos((int) pos);
        if (length < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("Length is less than 0. Length value is [" + length + "].");
        }
        // With "abcdef", pos 2 and length 3 give indexes 1 to 4 and return "bcd". pos 5 with
        // length 3 fails because 7 > 6.
        int adjustedStartPos = (int) pos - 1;
        int adjustedEndIndex = adjustedStartPos + length;

        if (charData != null) {
            if (adjustedEndIndex <= charData.length()) {
                return charData.substring(adjustedStartPos, adjustedEndIndex);
            } else {
                throw ExceptionUtil.processJDBCException("The parameters is illegal,because [pos - 1]+ [length]"
                    + " > the lob'length.", "42S22", 666);
            }
        }
        // After free, charData is null and this returns null instead of throwing.
        return null;
    }

    /**
     * Decodes the whole lob into charBuffer, either from the bytes tryFetchDataDirect provides or
     * by pulling buffer chunks until hasNext is false. When neither applies, charBuffer is left as
     * it is.
     */
    public void fetchAllDataFromServer() throws SQLException {
        hasFreed();
        IOClient ioClient = ((GaussConnection) this.gaussStatement.getConnection()).getIOClient();
        // A decoder from newDecoder() reports malformed input, so bytes that are invalid in the
        // connection charset end in the CharacterCodingException branch.
        CharsetDecoder decoder = ioClient.getCharset().newDecoder();
        // All bytes are gathered before a single decode, so a multi-byte character split across
        // chunks still decodes. The buffer holds length bytes, and more than that overflows into
        // the RuntimeException branch.
        ByteBuffer allDataBuffer = ByteBuffer.allocate(length);
        byte[] binaryData = new byte[length];
        try {
            if (tryFetchDataDirect(binaryData)) {
                allDataBuffer.put(binaryData);
                // After the flip, the decoded text sits from position 0 to the limit, which is
                // what getContent and getLobString read.
                allDataBuffer.flip();
                this.charBuffer.put(decoder.decode(allDataBuffer).asReadOnlyBuffer());
                this.charBuffer.flip();
                return;
            }
            if (this.buffer != null) {
                // The flag lets later calls, such as getContent after getLobString, reuse the
                // decoded text instead of fetching again.
                if (fetchedByBuffer) {
                    return;
                }
                while (this.hasNext) {
                    // Each round clears the buffer, lets GaussLobHelper refill it, advances
                    // serverOffset by the bytes received and appends them.
                    this.buffer.clear();
                    GaussLobHelper.fetchDataFromServer(this.gaussRes, this);
                    serverOffset += this.buffer.position();
                    this.buffer.flip();
                    allDataBuffer.put(this.buffer);
                }
                allDataBuffer.flip();
                this.charBuffer.put(decoder.decode(allDataBuffer).asReadOnlyBuffer());
                this.charBuffer.flip();
                fetchedByBuffer = true;
            }
        } catch (CharacterCodingException e) {
            // The message names the connection charset the bytes failed to decode in.
            throw ExceptionUtil
                .processJDBCException("lob get String failed, it's not" + ioClient.getCharset().name() + " stream.",
                    "42S22", 666, e);
        } catch (RuntimeException exception) {
            throw ExceptionUtil.processJDBCException("lob get String failed.", "42S22",
                666, exception);
        }
    }

    /**
     * @see Clob#getCharacterStream()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Reader getCharacterStream() throws SQLException {
        if (charData != null) {
            // Each call gets a new reader over the current string. Since strings are immutable,
            // later setters don't change an open reader.
            return new StringReader(charData);
        }
        return null;
    }

    /**
     * @see Clob#getAsciiStream()
     */
    @Override
    public InputStream getAsciiStream() throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getAsciiStream()");
    }

    /**
     * @see Clob#position(String, long)
     */
    @Override
    public long position(String searchstr, long start) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("position(String,long)");
    }

    /**
     * @see Clob#position(Clob, long)
     */
    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("position(Clob,long)");
    }

    /**
     * @see Clob#setString(long, String)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int setString(long pos, String str) throws SQLException {
        if (str == null) {
            // Null returns 0 before pos is validated or the freed state is checked.
            return 0;
        }
        validatePos((int) pos);
        hasFreed();
        resetParameter();
        // Dropping charBuffer tells getContent and getLobString that charData now holds the
        // content.
        charBuffer = null;
        buffer.clear();

        StringBuilder charBuf = new StringBuilder(charData);
        long innerPos = pos - 1;

        int strLength = str.length();
        // StringBuilder.replace clamps the end to the current length, so writing past the end
        // extends the text. "abcdef" with pos 3 and "XY" gives "abXYef", and pos 6 with "XYZ"
        // gives "abcdeXYZ". A pos above length + 1 makes replace throw
        // StringIndexOutOfBoundsException, which is not wrapped here.
        charBuf.replace((int) innerPos, (int) (innerPos + strLength), str);
        charData = charBuf.toString();
        return strLength;
    }

    /**
     * @see Clob#setString(long, String, int, int)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        if (str == null) {
            return 0;
        }
        validatePos((int) pos);
        validateOffset(offset);
        validateLength(str, offset, len);
        // The limit is length + 1, so for "abc" pos 4 appends and pos 5 is rejected, all before
        // any state changes.
        if (pos > charData.length() + 1) {
            JDBCException exception = ExceptionUtil.illegalJDBCArgumentException("Position is illegal,"
                + " because it is large than lob data length, position value is [" + pos + "].");
            throw exception;
        }
        hasFreed();
        resetParameter();
        this.charBuffer = null;
        this.buffer.clear();

        StringBuilder charBuf = new StringBuilder(charData);
        long innerPos = pos - 1;
        // Only str from offset to offset + len is written, over the same number of existing
        // characters.
        String replaceString = str.substring(offset, offset + len);
        charBuf.replace((int) innerPos, (int) (innerPos + replaceString.length()), replaceString);
        this.charData = charBuf.toString();
        return len;
    }

    /**
     * Flush all data to DB server
     *
     * @throws SQLException when become error
     */
    @Override
    public void flushAllDataToServer() throws SQLException {
        // Re-encodes the full current text. setChars allocates a new charBuffer, since the setters
        // leave it null.
        setChars(charData.toCharArray(), 0, charData.length());
    }

    /**
     * @see Clob#setAsciiStream(long)
     */
    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("setAsciiStream(long)");
    }

    /**
     * Replace the leading clob content with the content written to the writer
     */
    public void writerFlush(GaussClobWriterImpl writer) {
        String replaceStr = writer.toString();
        StringBuilder sb = new StringBuilder(charData);
        // The writer's text already begins with the prefix setCharacterStream wrote, so replacing
        // from index 0 puts the new text at pos. With "abcdef" and pos 3, writing "XY" makes the
        // writer hold "abXY", and the result is "abXYef".
        sb.replace(0, replaceStr.length(), replaceStr);
        this.charData = sb.toString();
    }

    /**
     * @see Clob#setCharacterStream(long)
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public Writer setCharacterStream(long pos) throws SQLException {
        validatePos((int) pos);
        hasFreed();
        // Unlike setString, resetParameter is not called here.
        charBuffer = null;
        buffer.clear();
        GaussClobWriterImpl writer = new GaussClobWriterImpl(this);
        try {
            // Same length + 1 limit as setString(long, String, int, int). It is thrown as a
            // JDBCException, not through the IOException branch.
            if (pos > charData.length() + 1) {
                JDBCException exception = ExceptionUtil.illegalJDBCArgumentException("Position is illegal, because it "
                    + "is large than clob length, position value is [" + pos + "].");
                throw exception;
            }
            // Prewrites the first pos - 1 characters so that writerFlush can replace from index 0.
            writer.write(charData.substring(0, (int) (pos - 1)));
            return writer;
        } catch (IOException e) {
            writer.close();
            throw new SQLException("setCharacterStream build Writer failed ", e);
        }
    }

    /**
     * @see Clob#truncate(long)
     */
    @Override
    public void truncate(long len) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("truncate(long)");
    }

    /**
     * @see Clob#free()
     */
    @Override
    @ZenithJDBCInterface(description = Description.FULL_SUPPORT)
    public void free() throws SQLException {
        hasFree = true;
        buffer = null;
        charBuffer = null;
        charData = null;
    }

    /**
     * @see Clob#getCharacterStream(long, long)
     */
    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw ExceptionUtil.notSupportedFeature("getCharacterStream(long,long)");
    }

    /**
     * Fetch lob data from server
     *
     * @throws SQLException when become error
     */
    @Override
    protected void fetchDataFromServer() throws SQLException {
        hasFreed();
        GaussLobHelper.fetchDataFromServer(this.gaussRes, this);
    }

    /**
     * @see GaussClob#setChars(char[], int, int)
     */
    @Override
    public int setChars(char[] src, int offset, int length) throws SQLException {
        // The count is capped at what src holds after offset. A src of 10 chars with offset 4 and
        // length 100 writes 6 and returns 6.
        int realLen = src.length - offset;
        int writenLen = length > realLen ? realLen : length;
        int writenOffset = offset;
        int restLen = writenLen;
        if (charBuffer == null) {
            charBuffer = CharBuffer.allocate(4000);
        }
        // 9000 chars give two unforced flushes of 4000 each, then a forced flush of the last 1000.
        // With exactly 8000, the forced flush after the loop encodes an empty chunk.
        while (restLen > 0) {
            int remaining = charBuffer.remaining();
            int putLen = (remaining > restLen) ? restLen : remaining;
            charBuffer.put(src, writenOffset, putLen);
            writenOffset += putLen;
            restLen -= putLen;

            if (!charBuffer.hasRemaining()) {
                flushRestBuffer(false);
            }
        }

        flushRestBuffer(true);
        return writenLen;
    }

    /**
     * Flush buffer to GaussDB server
     *
     * @param isForce If true send the buffer to GaussDB server whatever it full or not
     * @throws SQLException when become error
     */
    @Override
    protected void flushRestBuffer(boolean isForce) throws SQLException {
        // Flipping makes the chunk's filled part the input. Charset.encode replaces unmappable
        // characters instead of throwing.
        charBuffer.flip();
        IOClient ioClient = ((GaussConnection) this.gaussStatement.getConnection()).getIOClient();
        ByteBuffer byteBuffer = ioClient.getCharset().encode(charBuffer);
        // The offset passed to save is the current position of the inherited byte buffer.
        save(this.buffer.position(), byteBuffer, isForce);
        // Clearing readies charBuffer for the next chunk.
        charBuffer.clear();
    }

    /**
     * Save large data to DB server
     *
     * @throws SQLException when become error
     */
    @Override
    public void saveDataToServer() throws SQLException {
        GaussLobHelper.saveDataToServer(this);
    }

    /**
     * GaussClob function for get Clob
     *
     * @return Clob content String
     */
    @Override
    public String getContent() throws SQLException {
        // Text set through the setters is returned as it is. Otherwise the data is fetched, over the
        // buffer path only once; after the flip, toString returns the whole decoded text.
        if (charBuffer == null && charData != null) {
            return charData;
        }
        fetchAllDataFromServer();
        return charBuffer.toString();
    }

    /**
     * Copies the decoded server text into charData so that length, getSubString and
     * getCharacterStream see it. It is skipped when a setter already supplied the text. charBuffer
     * stays non-null, so later getContent calls still go through fetchAllDataFromServer.
     */
    public void getLobString() throws SQLException {
        try {
            if (charBuffer == null && charData != null) {
                return;
            }
            fetchAllDataFromServer();
            this.charData = charBuffer.toString();
        } catch (SQLException ex) {
            throw ex;
        }
    }

}
