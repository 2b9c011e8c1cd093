/*
 * Common base for response messages: decodeBody reads an error report, or on success hands the
 * body to the subclass's decodeGmdbBodyMsg. isError depends on the resultCode that decodeFixHeader
 * stored, so the header must be decoded before the body. Both encode hooks are empty.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public abstract class AbstractCommonResponse extends AbstractMessage {
    /**
     * 错误提示信息
     */
    protected String errorMsg = "";

    /**
     * 错误代码
     */
    protected int errCode = 0;

    /**
     * {@inheritDoc}
     */
    public AbstractCommonResponse(GaussConnection gaussConnection,
            DefaultCHandlerContext<?> context) {
        super(gaussConnection, context);
    }

    /**
     * 解码消息体，错误响应时解析错误信息
     *
     * @param buffer
     *            消息体buffer
     * @param gaussInfo
     *            连接信息
     * @throws SQLException
     *             解码异常
     */
    public void decodeBody(ByteBuffer buffer, GaussInfo gaussInfo)
            throws SQLException {
        // An empty body returns at once. errCode then stays 0 and errorMsg stays empty, even when
        // the header reported an error.
        if (buffer.remaining() <= 0) {
            return;
        }

        if (isError()) {
            errCode = buffer.getInt();
            // Error layout: int code, short line, an ignored short, short column, another ignored
            // short, then the message bytes.
            short errLine = buffer.getShort();
            buffer.getShort();
            short errColumn = buffer.getShort();
            buffer.getShort();

            // 错误信息以0结尾
            byte[] errorMsgBytes = new byte[buffer.remaining()];
            buffer.get(errorMsgBytes);
            // Scans for the first zero byte, so errLen ends at its index or at the array length;
            // for example, bytes a, b, 0, x give 2 and the text "ab".
            int errLen = -1;
            do {
                errLen++;
            } while ((errLen < errorMsgBytes.length)
                    && errorMsgBytes[errLen] != 0);

            errorMsg = new String(errorMsgBytes, 0, errLen,
                    gaussInfo.getCharset());
            // errorMsg is replaced by a composite such as "errLine = 3, errColumn = 7,
            // errMsg=...", which is what getErrorMsg returns.
            StringBuilder sb = new StringBuilder();
            sb.append("errLine = ").append(errLine);
            sb.append(", errColumn = ").append(errColumn);
            sb.append(", errMsg=").append(errorMsg);
            errorMsg = sb.toString();
        } else {
            decodeGmdbBodyMsg(buffer, gaussInfo);
        }
    }

    abstract void decodeGmdbBodyMsg(ByteBuffer buffer, GaussInfo gaussInfo)
            throws SQLException;

    /**
     * @return 错误提示信息
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @return 错误代码
     */
    public int getErrCode() {
        return errCode;
    }

    @Override
    protected void fixAndOptionHeadValue() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void encodeBody(DynamicByteBuffer buffer) {

    }
}
