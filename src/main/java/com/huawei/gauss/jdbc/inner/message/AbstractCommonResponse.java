package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

public abstract class AbstractCommonResponse extends AbstractMessage {

    private String errorMsg = "";

    private int errCode = 0;

    public AbstractCommonResponse(GaussConnection conn, DefaultCHandlerContext<?> handlerContext) {
        super(conn, handlerContext);
    }

    public void decodeBody(ByteBuffer bodyBuf, GaussInfo gaussInfo) throws SQLException {
        if (bodyBuf.remaining() <= 0) {
            return;
        }

        if (isError()) {
            errCode = bodyBuf.getInt(); // 4 bytes error code

            // error line
            short errLine = bodyBuf.getShort(); // 2 bytes int16 next pos of parser and error position
            bodyBuf.getShort(); // neglect 2 bytes (align)

            // error column number
            short errColumn = bodyBuf.getShort(); // 2 bytes int16
            bodyBuf.getShort(); // neglect 2 bytes (align)

            int errMsgLen = -1;
            int version = ioClient.isAuth() ? ioClient.getCallVersion() : ioClient.getHandshakeVersion();

            byte[] errorMsgBytes;
            if (version < PacketVersion.CS_VERSION_23.getValue()) {
                errorMsgBytes = new byte[bodyBuf.remaining()];
                bodyBuf.get(errorMsgBytes);
                do {
                    errMsgLen++;
                } while(errMsgLen < errorMsgBytes.length && errorMsgBytes[errMsgLen] != '\u0000');
            } else {
                errMsgLen = bodyBuf.getInt(); // 4 bytes int32
                int align4BytesMsgLen = BytesUtil.align4BytesLength(errMsgLen);
                if (bodyBuf.remaining() < align4BytesMsgLen) {
                    throw new SQLException("error message len is invalid, remainLen=" + bodyBuf.remaining() + ", expectLen=" + align4BytesMsgLen);
                }
                errorMsgBytes = new byte[align4BytesMsgLen];
                bodyBuf.get(errorMsgBytes);
            }

            errorMsg = new String(errorMsgBytes, 0, errMsgLen, gaussInfo.getCharset());

            StringBuilder sb = new StringBuilder();
            sb.append("errLine = ").append(errLine);
            sb.append(", errColumn = ").append(errColumn);
            sb.append(", errMsg=").append(errorMsg);
            errorMsg = sb.toString();
        } else {
            decodeBodyMsg(bodyBuf, gaussInfo);
        }
    }

    abstract void decodeBodyMsg(ByteBuffer bodyBuf, GaussInfo gaussInfo) throws SQLException;

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    @Override
    protected void fixAndOptionHeadValue() {

    }

    @Override
    protected void encodeBody(DynamicByteBuffer bodyBuf) {

    }


}
